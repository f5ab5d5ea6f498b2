/*
 * Prepares the offline view for one word. After a 400 ms delay it resets the activity's data type
 * and score data using a key chosen by mode, and appends an item to offlineDataItems. It then
 * makes sure the current page has a background before calling endCache. Young-cohesion mode loads
 * the background asynchronously from a URL through BackgroundBitmapCallback, which ends the cache
 * itself. The other modes decode a bundled drawable synchronously.
 */
package com.fennevex.valreto.ui.activity

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import app.util.ImageLoader
import com.weldadex.lib.pen.ui.view.StrokeView
import com.fennevex.valreto.R
import com.fennevex.valreto.model.HomeworkDetailBean
import com.fennevex.valreto.model.OfflineDataItemBean
import com.fennevex.valreto.model.OfflineWordBean
import kotlinx.coroutines.delay

/**
 * 离线数据加载协程：延迟 400ms → 处理当前字的数据 → 添加到列表 → 加载背景图（幼小衔接 / 一字练习 / 普通分支）
 */
internal suspend fun LoadOfflineDataCoroutine(
    activity: OfflineDataActivity,
    isYoungCohesion: Boolean,
    homeworkDetailBean: HomeworkDetailBean,
    isOneWordPractice: Boolean,
    offlineBean: OfflineWordBean,
    strokeView: StrokeView
) {
    delay(400)
    // The key is textId with a prefix for young cohesion, pageId with a prefix for one-word
    // practice, and charId otherwise; loadScoreData receives the same choice.
    activity.resetOfflineDataType(if (isYoungCohesion) "0000" + homeworkDetailBean.textId
                    else if (isOneWordPractice) "000003" + homeworkDetailBean.pageId
                    else homeworkDetailBean.charId, offlineBean.rectIdList)
    activity.loadScoreData(isOneWordPractice, isYoungCohesion,
        if (isYoungCohesion) "0000" + homeworkDetailBean.textId
        else if (isOneWordPractice) "000003" + homeworkDetailBean.pageId
        else homeworkDetailBean.charId, true)
    val courseName = if (isOneWordPractice) activity.getString(R.string.one_word_practice)
                     else homeworkDetailBean.courseName
    // In young cohesion the item key uses a "text-" prefix instead, and the last argument is 1
    // only for one-word practice.
    activity.offlineDataItems.add(OfflineDataItemBean(courseName, "", offlineBean.bookId, offlineBean.pageId, offlineBean.patterId,
        if (isYoungCohesion) "text-" + homeworkDetailBean.textId
        else if (isOneWordPractice) "000003" + homeworkDetailBean.pageId
        else homeworkDetailBean.charId, "", if (isOneWordPractice) 1 else 0))

    if (isYoungCohesion) {
        if (strokeView.currentPageView?.bgWrite == null) {
            val url = homeworkDetailBean.ailPrefix + "valreto-bg/youngcohesion/" + homeworkDetailBean.pageId + ".jpg"
            // endCache is called by the callback once the image arrives.
            ImageLoader.instance.loadBitmap(activity, url, BackgroundBitmapCallback(strokeView))
        } else { strokeView.endCache() }
        return
    }

    var bitmap: Bitmap
    if (strokeView.currentPageView?.bgWrite == null) {
        bitmap = BitmapFactory.decodeResource(activity.resources,
            if (isOneWordPractice) R.drawable.one_word_practice_draw_bg else R.drawable.word_draw_bg)
        // Copies the bitmap to a mutable ARGB_8888 bitmap before scaling it to the StrokeView
        // size.
        bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true).also { bmp ->
        strokeView.currentPageView?.let {
            it.bgWrite = Bitmap.createScaledBitmap(bmp, strokeView.getWidth(), strokeView.getHeight(), true)
        }}
        strokeView.endCache()
    } else { strokeView.endCache() }
}

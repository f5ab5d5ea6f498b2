/*
 * Starts the offline word comparison without passing the third argument, so its default value
 * applies. SaveResultCallback relays the result to onCompareDone, and activity is public so that
 * callback can reach it.
 */
package com.fennevex.valreto.ui.activity

import com.fennevex.valreto.model.HomeworkDetailBean
import com.fennevex.valreto.model.OfflineWordBean

/**
 * 以默认的第三个参数调用 activity.compareOfflineWord，
 * 结果经 SaveResultCallback 转发回 activity
 */
internal class SaveWithoutCallbackAction(
    val activity: OfflineDataActivity,
    private val homeworkDetail: HomeworkDetailBean,
    private val offlineBean: OfflineWordBean
) : Function0<Unit> {
    override fun invoke() { activity.compareOfflineWord(homeworkDetail, offlineBean, doneCallback = SaveResultCallback(this)) }
}

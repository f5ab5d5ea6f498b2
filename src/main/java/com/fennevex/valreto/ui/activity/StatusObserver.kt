/*
 * Reacts to pen cache status changes for OneWordPracticeActivity, but only once the cache reports
 * FINISHED. It then picks one outcome by checking the activity's flags in order: restored view,
 * completed, clean data, dirty data. A restored view reloads practice for the current pen dot's
 * page and clears the cache. A completed activity resets its flag and posts a refresh event. Clean
 * data clears the cache, finishes the activity and posts a refresh unless it is a test page. Dirty
 * data fetches copybook data for the lowest-scoring rect, fills the homework commit's storage
 * paths and then shows the quick punch result.
 */
package com.fennevex.valreto.ui.activity

import androidx.lifecycle.Observer
import app.ble.gatt.Dot
import app.cache.store.CacheState
import app.cache.store.PenCacheStatusModel
import app.cache.store.PenCacheManager
import com.hwangjr.rxbus.RxBus
import com.fennevex.valreto.oss.OSSConfig
import com.fennevex.valreto.ui.activity.OneWordPracticeActivity.Companion.getCharId3
import com.fennevex.valreto.ui.activity.OneWordPracticeActivity.Companion.getCurrentPenDot
import com.fennevex.valreto.ui.activity.OneWordPracticeActivity.Companion.getHomeworkCommit
import com.fennevex.valreto.ui.activity.OneWordPracticeActivity.Companion.getUserId
import com.fennevex.valreto.ui.activity.OneWordPracticeActivity.Companion.isCompleted
import com.fennevex.valreto.ui.activity.OneWordPracticeActivity.Companion.isDataDirty
import com.fennevex.valreto.ui.activity.OneWordPracticeActivity.Companion.isTestPage
import com.fennevex.valreto.ui.activity.OneWordPracticeActivity.Companion.isViewRestored
import com.fennevex.valreto.ui.activity.OneWordPracticeActivity.Companion.launchPracticeForChar
import com.fennevex.valreto.ui.activity.OneWordPracticeActivity.Companion.setBookId
import com.fennevex.valreto.ui.activity.OneWordPracticeActivity.Companion.setCompleted
import com.fennevex.valreto.ui.activity.OneWordPracticeActivity.Companion.setDataDirty
import com.fennevex.valreto.ui.activity.OneWordPracticeActivity.Companion.setPageId
import com.fennevex.valreto.ui.activity.OneWordPracticeActivity.Companion.setStrokeDataLoaded
import com.fennevex.valreto.ui.activity.OneWordPracticeActivity.Companion.showQuickPunchResult

class StatusObserver(private val activity: OneWordPracticeActivity) :
    Observer<PenCacheStatusModel?> {
    override fun onChanged(cacheStatusModel: PenCacheStatusModel?) {
        if (cacheStatusModel == null) {
            return
        }
        val statusModel = cacheStatusModel.status
        // The enum is compared by identity, so every state other than FINISHED returns here.
        if (statusModel !== CacheState.FINISHED) {
            return
        }
        if (isViewRestored(activity)) {
            val currentPenDot = getCurrentPenDot(activity)
            if (currentPenDot != null) {
                launchPracticeForChar(activity, currentPenDot.pageId)
                setBookId(activity, currentPenDot.bookId)
                setPageId(activity, currentPenDot.pageId)
                // Only a pen-up dot resets the stroke-loaded flag; other action types leave it as
                // it is.
                if (currentPenDot.type === Dot.ActionType.PEN_UP) {
                    setStrokeDataLoaded(activity, false)
                }
                // The cache is cleared only when a current dot exists.
                val currentCache = PenCacheManager.getManager().currentCache
                if (currentCache != null) {
                    currentCache.clearCache()
                }
            }
            // Returns even when there is no current dot, so the later branches never run while the
            // view is restored.
            return
        }
        // Completion takes priority over the dirty-data check, and the flag is reset so the next
        // FINISHED status goes on to the later branches.
        if (isCompleted(activity)) {
            setCompleted(activity, false)
            RxBus.get().post("refresh_ui_of_history_homework", activity)
            return
        }
        if (!isDataDirty(activity)) {
            val currentCache2 = PenCacheManager.getManager().currentCache
            if (currentCache2 != null) {
                currentCache2.clearCache()
            }
            activity.finish()
            val mActivity = activity
            // The activity is already finishing here; the test page only skips the refresh event.
            if (isTestPage(mActivity)) {
                return
            }
            RxBus.get().post("refresh_ui_of_history_homework", activity)
            return
        }
        // Reset before the server request, so the next FINISHED status takes the clean-data branch
        // unless something sets the flag again.
        setDataDirty(activity, false)
        val activity2 = activity
        val lowestScoreRectId = getHomeworkCommit(activity2).lowestScoreRectId
        activity2.loadCopyBookFromServer(lowestScoreRectId) { map: Map<String, String> ->
            var sb: String = getCharId3(activity)
            var substring = sb
            // Example: a char id of "12+" becomes "12"; only one trailing plus is removed.
            if (sb.endsWith("+")) {
                substring = sb.substring(0, sb.length - 1)
            }
            // Each path is built as base path + user id + "/" + trimmed char id + "/" + file name
            // from the server map; a missing key adds the text "null" through string
            // concatenation.
            getHomeworkCommit(activity).wholeWordImgPath =
                OSSConfig.workImgPath + getUserId(activity) + "/" + substring + "/" + map.get(
                    "wholePageImg"
                )
            getHomeworkCommit(activity).wholeWordDotFilePath =
                OSSConfig.workPointsPath + getUserId(activity) + "/" + substring + "/" + map.get(
                    "wholePageDots"
                )
            // The single-word image path is set to empty, while the other three paths come from
            // the map.
            getHomeworkCommit(activity).singleWordImgPath = ""
            getHomeworkCommit(activity).singleWordDotFilePath =
                OSSConfig.gridPointsPath + getUserId(activity) + "/" + substring + "/" + map.get("singleGridDots")
            // Called inside the server callback, so the result is shown only after the paths are
            // filled.
            showQuickPunchResult(activity)
            Unit
        }
    }

    }

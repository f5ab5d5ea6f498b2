/*
 * Reacts to pen cache status changes only when the status is FINISHED, taking the first matching
 * path. A pending demonstration posts a history refresh event. A committed task uploads pages and
 * fills the commit data's paths before showing the quick punch result. Otherwise the current cache
 * is cleared and the activity finishes. Each flag is reset before its work, so a later FINISHED
 * falls through to the next path.
 */
package com.fennevex.valreto.ui.activity

import androidx.lifecycle.Observer
import app.cache.store.CacheState
import app.cache.store.PenCacheStatusModel
import app.cache.store.PenCacheManager
import com.hwangjr.rxbus.RxBus
import com.fennevex.valreto.oss.OSSConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class TaskStateObserver(
    private val activity: CopyBookYoungCohesionActivity
) : Observer<PenCacheStatusModel> {

    override fun onChanged(model: PenCacheStatusModel?) {
        // A null model also returns here, because its status reads as null.
        if (model?.status != CacheState.FINISHED) {
            return
        }

        if (activity.isDemonstrationPending) {
            activity.isDemonstrationPending = false
            RxBus.get().post(
                "refresh_ui_of_history_homework",
                activity
            )
            return
        }

        if (activity.isCommitted) {
            activity.isCommitted = false
            // The upload uses the lowest-score rect id. Its callback builds paths from the OSS
            // prefixes, the user id and the wholePageImg, wholePageDots and singleGridDots entries
            // of the returned map. The single-grid path also includes the current character id.
            GlobalScope.launch(Dispatchers.Main) { activity.uploadPages(activity.mHomeworkCommitData.lowestScoreRectId) { data ->
                activity.mHomeworkCommitData.wholeWordImgPath =
                    OSSConfig.workImgPath + activity.mUserId + "/text/" + data["wholePageImg"]
                activity.mHomeworkCommitData.wholeWordDotFilePath =
                    OSSConfig.workPointsPath + activity.mUserId + "/text/" + data["wholePageDots"]
                activity.mHomeworkCommitData.singleWordImgPath = ""
                activity.mHomeworkCommitData.singleWordDotFilePath =
                    OSSConfig.gridPointsPath + activity.mUserId + "/" + activity.currentCharId + "/" + data["singleGridDots"]
                activity.showQuickPunchResult()
            } }
            return
        }

        val cache = PenCacheManager.getManager().currentCache
        cache?.clearCache()
        activity.finish()
        // Test pages finish without posting the refresh event.
        if (!activity.isTestPage) {
            RxBus.get().post(
                "refresh_ui_of_history_homework",
                activity
            )
        }
    }
}

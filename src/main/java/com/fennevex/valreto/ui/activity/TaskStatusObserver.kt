/*
 * Observes pen cache status and reacts only when the status is FINISHED. If a task was running, it
 * just clears that flag. Otherwise it loads whole page 0 and shows its image from a path built
 * from the work image path, user id, book id and file name.
 */
package com.fennevex.valreto.ui.activity

import androidx.lifecycle.Observer
import app.cache.store.CacheState
import app.cache.store.PenCacheStatusModel
import com.fennevex.valreto.oss.OSSConfig

class TaskStatusObserver(
    private val activity: SmallWordFunActivity
) : Observer<PenCacheStatusModel> {

    override fun onChanged(statusModel: PenCacheStatusModel?) {
        // A null model or any status other than FINISHED is ignored.
        if (statusModel != null && statusModel.status == CacheState.FINISHED) {
            if (SmallWordFunActivity.isTaskRunning(activity)) {
                SmallWordFunActivity.setTaskRunning(activity, false)
            } else {
                SmallWordFunActivity.loadWholePage(activity, 0) { data ->
                    val bookId = SmallWordFunActivity.getBookId(activity)
                    val fileName = data["wholePageImg"]
                    // For example, if userId is 7, bookId is 3 and the name is a.png, the path is
                    // workImgPath + "7/3/a.png".
                    val filePath = OSSConfig.workImgPath +
                            SmallWordFunActivity.getUserId(activity) + "/" + bookId + "/" + fileName

                    SmallWordFunActivity.showWholePageImage(
                        activity,
                        SmallWordFunActivity.getHomeworkId(activity),
                        SmallWordFunActivity.getClassId(activity),
                        filePath
                    )
                }
            }
        }
    }
}

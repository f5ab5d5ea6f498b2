/*
 * Reacts to pen cache status changes. It acts only on FINISHED and ignores null models and all
 * other states. The branch is chosen by the activity's flags in order: previewing, then a written
 * stroke, then a plain exit. The first two flags are reset before their work, so a later FINISHED
 * falls through to the next case.
 */
package com.fennevex.valreto.ui.activity

import app.cache.store.CacheState
import app.cache.store.PenCacheStatusModel
import app.cache.store.PenCacheManager
import com.hwangjr.rxbus.RxBus
import com.fennevex.valreto.oss.OSSConfig
import androidx.lifecycle.Observer

internal class CopyBookStatusObserver(private val activity: CopyBookActivity) : Observer<PenCacheStatusModel> {

    override fun onChanged(statusModel: PenCacheStatusModel?) {
        statusModel?.apply {

            when (status) {
                CacheState.FINISHED -> {
                    if (activity.isPreviewing) {
                        activity.isPreviewing = false
                        RxBus.get().post("refresh_ui_of_history_homework", activity)

                    } else if (activity.isStrokeWrote) {
                        activity.isStrokeWrote = false
                        // Uploads the stroke files for the lowest-scoring rect. The commit bean's
                        // paths are then built from names looked up in the callback result, each
                        // as base path + userId + "/" + wordId + "/" + name. For example, user 7
                        // and word 3 give workImgPath + "7/3/" + the image name.
                        activity.uploadStrokeFiles(activity.commitBean.lowestScoreRectId) {
                            activity.commitBean.wholeWordImgPath = OSSConfig.workImgPath + activity.userId + "/${
                                activity.wordId
                            }/" + it["wholePageImg"]

                            activity.commitBean.wholeWordDotFilePath =
                                OSSConfig.workPointsPath + activity.userId + "/${
                                    activity.wordId
                                }/" + it["wholePageDots"]

                            // The single-grid image path is left empty; only its dot file path is
                            // set.
                            activity.commitBean.singleWordImgPath = ""

                            activity.commitBean.singleWordDotFilePath =
                                OSSConfig.gridPointsPath + activity.userId + "/${
                                    activity.wordId
                                }/" + it["singleGridDots"]

                            activity.showQuickPunchResultDialog()
                        }

                    } else {
                        // The current cache is cleared if present and the activity closes. History
                        // refresh is posted only outside demonstration mode.
                        PenCacheManager.getManager().currentCache?.clearCache()
                        activity.finish()
                        if (!activity.isDemonstration) RxBus.get().post("refresh_ui_of_history_homework", activity)
                    }
                }
                else -> {
                }
            }
        }
    }
}

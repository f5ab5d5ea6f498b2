package com.fennevex.valreto.ui.activity

import app.cache.store.CacheState
import app.cache.store.PenCacheStatusModel
import app.cache.store.PenCacheManager
import com.hwangjr.rxbus.RxBus
import com.fennevex.valreto.oss.OSSConfig
import androidx.lifecycle.Observer

/**
 * Acts only on FINISHED; other states and a null model are ignored.
 */
internal class CopyBookStatusObserver(private val activity: CopyBookActivity) : Observer<PenCacheStatusModel> {

    override fun onChanged(statusModel: PenCacheStatusModel?) {
        statusModel?.apply {

            when (status) {
                CacheState.FINISHED -> {
                    // Only one branch runs per finish, checked in this order: preview, then last
                    // word, then leaving the screen. Each flag is reset before its work.
                    if (isPreviewing(activity)) {
                        setPreviewing(activity, false)
                        RxBus.get().post("refresh_ui_of_history_homework", activity)

                    } else if (isLastWord(activity)) {
                        setLastWord(activity, false)
                        // Paths use the lowest-scoring cell's stroke data, built as base path +
                        // user id + "/" + char id + "/" + file name.
                        fetchStrokeDataOf(activity, getCommitData(activity).lowestScoreRectId) {
                            getCommitData(activity).wholeWordImgPath = OSSConfig.workImgPath + getUserId(activity) + "/${
                                getCharId2(activity)
                            }/" + it["wholePageImg"]

                            getCommitData(activity).wholeWordDotFilePath =
                                OSSConfig.workPointsPath + getUserId(activity) + "/${
                                    getCharId2(activity)
                                }/" + it["wholePageDots"]

                            // The single-word image path is always left empty here.
                            getCommitData(activity).singleWordImgPath = ""

                            getCommitData(activity).singleWordDotFilePath =
                                OSSConfig.gridPointsPath + getUserId(activity) + "/${
                                    getCharId2(activity)
                                }/" + it["singleGridDots"]

                            showQuickPunchResultOf(activity)
                        }

                    } else {
                        // Strokes are cleared before finishing; test pages post no history
                        // refresh.
                        PenCacheManager.getManager().currentCache?.clearCache()
                        activity.finish()
                        if (!isTestPage(activity)) RxBus.get().post("refresh_ui_of_history_homework", activity)
                    }
                }
                else -> {
                }
            }
        }
    }
}

/*
 * Progress listener that ignores intermediate progress. Once isCompleted is true, it starts the
 * offline word comparison with true as the third argument and routes the result through
 * DownloadSaveCallback to onCompareDone.
 */
package com.fennevex.valreto.ui.activity

import com.fennevex.valreto.model.DownloadTask
import com.fennevex.valreto.model.HomeworkDetailBean
import com.fennevex.valreto.model.OfflineWordBean

/**
 * 下载进度回调：下载完成时调用 activity.compareOfflineWord
 * 并注入 DownloadSaveCallback 接收结果
 */
internal class DownloadProgressListener(
    val activity: OfflineDataActivity,
    private val homeworkDetail: HomeworkDetailBean,
    private val offlineBean: OfflineWordBean
) : Function3<DownloadTask?, Float, Boolean, Unit> {
    override fun invoke(task: DownloadTask?, progress: Float, isCompleted: Boolean) {
        if (isCompleted) {
            activity.compareOfflineWord(homeworkDetail, offlineBean, true, DownloadSaveCallback(this))
        }
    }
}

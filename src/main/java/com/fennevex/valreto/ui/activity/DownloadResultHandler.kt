/*
 * Turns a three-argument download listener into a plain callback that fires only when a download
 * reports success, ignoring the task and the progress value.
 */
package com.fennevex.valreto.ui.activity

import com.fennevex.valreto.model.DownloadTask

/**
 * 下载结果处理
 */
class DownloadResultHandler(private val downLoadSucceedCallback: () -> Unit) :
    (DownloadTask, Float, Boolean) -> Unit {

    override operator fun invoke(task: DownloadTask, progress: Float, success: Boolean) {
        if (success) {
            downLoadSucceedCallback()
        }
    }

}

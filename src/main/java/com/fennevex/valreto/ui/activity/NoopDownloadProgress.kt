/*
 * Download callback that does nothing with the task, progress or success value it receives.
 */
package com.fennevex.valreto.ui.activity

import com.fennevex.valreto.model.DownloadTask

object NoopDownloadProgress : (DownloadTask, Float, Boolean) -> Unit {

    override fun invoke(task: DownloadTask, progress: Float, success: Boolean) {
    }
}

/*
 * Download callback that logs a message only when success is true; the task and progress are
 * ignored.
 */
package com.fennevex.valreto.ui.activity

import app.util.Logger
import com.fennevex.valreto.model.DownloadTask

object DownloadLogCallback : (DownloadTask, Float, Boolean) -> Unit {

    override fun invoke(task: DownloadTask, progress: Float, success: Boolean) {
        if (success) {
            Logger.logError("Tobin", "Download ai strokes file and words file succeed.")
        }
    }
}

/*
 * A download callback that ignores the task and progress and writes a single log line only when
 * the download succeeded.
 */
package com.fennevex.valreto.ui.activity

import app.util.Logger
import com.fennevex.valreto.model.DownloadTask

object DownloadResultLogger : (DownloadTask, Float, Boolean) -> Unit {
    override fun invoke(
        task: DownloadTask,
        progress: Float,
        succeeded: Boolean,
    ) {
        if (succeeded) Logger.logError("Riley", "Download ai strokes file and words file succeed.")
    }
}

/*
 * Download listener for one standard file: when the task finishes, it runs the optional done
 * callback and then logs the file's name.
 */
package com.fennevex.valreto.ui.activity

import app.util.Logger
import com.fennevex.valreto.model.DownloadTask
import java.io.File

class DownloadStandardCallback(val doneCallback: (() -> Unit)?, val standardFile: File) : Function3<DownloadTask, Float, Boolean, Unit> {
    override fun invoke(task: DownloadTask, progress: Float, finished: Boolean) {
        if (finished) {
            // A null doneCallback is skipped, and the log line is still written.
            doneCallback?.let { it() }
            Logger.logError("Robin", "Download standard file:" + standardFile.getName() + " succeed.")
        }
    }

    }

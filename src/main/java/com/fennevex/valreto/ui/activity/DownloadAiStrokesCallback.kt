/*
 * Download progress listener that ignores progress updates and acts only when a task reports it
 * has finished.
 */
package com.fennevex.valreto.ui.activity

import app.util.Logger
import com.fennevex.valreto.model.DownloadTask

object DownloadAiStrokesCallback : Function3<DownloadTask, Float, Boolean, Unit> {
    override fun invoke(task: DownloadTask, progress: Float, finished: Boolean) {
        // The task and progress values are unused; only the finished flag triggers the log.
        if (finished) Logger.logError("Robin", "Download ai strokes file and words file succeed.")
    }

    }

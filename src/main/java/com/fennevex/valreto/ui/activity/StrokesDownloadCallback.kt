/*
 * Single stateless download callback for the strokes and words scoring files that logs only on
 * success.
 */
package com.fennevex.valreto.ui.activity

import app.util.Logger
import com.fennevex.valreto.model.DownloadTask

object StrokesDownloadCallback : (DownloadTask, Float, Boolean) -> Unit {
    override fun invoke(task: DownloadTask, progress: Float, succeed: Boolean) {
        if (succeed) Logger.logError("Jordan", "Download ai strokes file and words file succeed.")
    }
}

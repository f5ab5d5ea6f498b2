/*
 * Download callback for one standard reference file that ignores task and progress and logs the
 * file's name only on success.
 */
package com.fennevex.valreto.ui.activity

import app.util.Logger
import com.fennevex.valreto.model.DownloadTask
import java.io.File

class StandardDownloadCallback(
    private val standardFile: File
) : (DownloadTask, Float, Boolean) -> Unit {
    override fun invoke(task: DownloadTask, progress: Float, succeed: Boolean) {
        if (succeed) Logger.logError("Jordan", "Download standard file:${standardFile.name} succeed.")
    }
}

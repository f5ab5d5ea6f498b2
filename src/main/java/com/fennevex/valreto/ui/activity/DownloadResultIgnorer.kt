/*
 * A download callback that accepts a task, its progress and a success flag, and discards all
 * three.
 */
package com.fennevex.valreto.ui.activity

import com.fennevex.valreto.model.DownloadTask

object DownloadResultIgnorer : (DownloadTask, Float, Boolean) -> Unit {
    override fun invoke(
        task: DownloadTask,
        progress: Float,
        succeeded: Boolean,
    ) = Unit
}

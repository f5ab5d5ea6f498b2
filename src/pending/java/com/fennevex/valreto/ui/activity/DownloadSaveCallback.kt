/*
 * Forwards the comparison result from a completed download to the activity's onCompareDone.
 */
package com.fennevex.valreto.ui.activity

/**
 * 下载完成后的结果回调：将布尔结果转发给 activity.onCompareDone
 */
internal class DownloadSaveCallback(
    private val listener: DownloadProgressListener
) : Function1<Boolean, Unit> {
    override fun invoke(saveSuccess: Boolean) { listener.activity.onCompareDone(saveSuccess) }
}

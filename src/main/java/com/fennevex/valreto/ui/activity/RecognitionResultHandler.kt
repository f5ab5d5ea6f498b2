/*
 * Receives a recognition result from the caller's thread and hands it to a runnable posted on the
 * activity's UI thread. The runnable also gets this handler, so it can reach the action, the
 * shared result reference and both files.
 */
package com.fennevex.valreto.ui.activity

import java.io.File
import kotlin.jvm.internal.Ref
import ry.write.score.RecognitionResultBean

internal class RecognitionResultHandler(
    val action: ScoreAndSaveAction,
    val recognitionResultBean: Ref.ObjectRef<RecognitionResultBean>,
    val standardFile: File,
    val compareFile: File
) : Function1<RecognitionResultBean, Unit> {

    override fun invoke(bean: RecognitionResultBean) {
        val action = this.action
        // The post returns at once, so invoke never waits for the runnable to finish.
        action.activity.runOnUiThread(RecognitionResultRunnable(this, bean))
    }
}

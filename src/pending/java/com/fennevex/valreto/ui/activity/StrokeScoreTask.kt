/*
 * Scores one saved word. It locates the word's compare stroke file and the standard scoring
 * resources under the app's external files directory, then passes all of their paths to WordScore.
 * A missing input ends the task early, and completeCallback is still invoked. A missing or empty
 * compare file is only logged, while missing standard files show a toast. The result goes to a
 * RecognitionResultHandler that shares a holder with this task.
 */
package com.fennevex.valreto.ui.activity

import app.util.Logger
import app.util.ToastHelper
import app.ink.model.CoordinateBean
import app.util.AppHelper
import com.fennevex.valreto.R
import java.io.File
import kotlin.jvm.internal.Ref
import ry.write.score.WordScore

class StrokeScoreTask(
    val activity: GongLiXiaoActivity,
    val saveStrokeCoordinate: CoordinateBean,
    val completeCallback: (() -> Unit)?,
    val showScoreDialog: Boolean
) : () -> Unit {
    override fun invoke() {
        val rootDir = activity.getExternalFilesDir(null)!!.absolutePath
        val copyBookDir = File(
            rootDir,
            AppHelper.getHomeWorks(
                getCourseCode(activity),
                getBookVersion(activity)
            )
        )
        // The compare file name joins the book version and the rect id; for example, version v2
        // and rect 15 give v2-15.txt.
        val compareFile = File(
            copyBookDir,
            "${getBookVersion(activity)}-${saveStrokeCoordinate.rectId}.txt"
        )
        if (!compareFile.exists() || compareFile.length() == 0L) {
            Logger.logError("Morgan", "compare file is non-compliant")
            completeCallback?.invoke()
            return
        }
        // The standard file is named after the saved word, while the strokes, words and model
        // files share fixed names in the same standard folder.
        val standardFile = File(File(rootDir, "standard"), "${saveStrokeCoordinate.word}.txt")
        if (!standardFile.exists()) {
            ToastHelper.showResource(R.string.copy_book_can_not_score)
            completeCallback?.invoke()
            return
        }
        val strokesFile = File(File(rootDir, "standard"), "strokes.txt")
        if (!strokesFile.exists()) {
            ToastHelper.showResource(R.string.copy_book_lack_score_files)
            completeCallback?.invoke()
            return
        }
        val wordsFile = File(File(rootDir, "standard"), "words.txt")
        if (!wordsFile.exists()) {
            ToastHelper.showResource(R.string.copy_book_lack_score_files)
            completeCallback?.invoke()
            return
        }
        val modelFile = File(File(rootDir, "standard"), "model.pt")
        if (!modelFile.exists()) {
            ToastHelper.showResource(R.string.copy_book_lack_score_files)
            completeCallback?.invoke()
            return
        }
        // Holder shared with the result handler
        val resultRef = Ref.ObjectRef<Any?>()
        val wordScore = WordScore()
        // The handler gets this task, whose public fields include completeCallback and
        // showScoreDialog, along with the standard and compare files.
        val callbackHandler = RecognitionResultHandler(
            this,
            resultRef,
            standardFile,
            compareFile
        )
        wordScore.run(
            standardFile.absolutePath,
            compareFile.absolutePath,
            wordsFile.absolutePath,
            strokesFile.absolutePath,
            modelFile.absolutePath,
            1,
            callbackHandler
        )
    }
}

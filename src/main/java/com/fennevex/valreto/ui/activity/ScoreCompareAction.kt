/*
 * Checks that the written stroke file and every standard scoring file exist, then runs WordScore
 * on their paths with a callback that gets a shared result slot. Each early exit calls
 * completeCallback if it is set, so the caller is not left waiting; a missing standard file also
 * shows a toast, while a missing or empty stroke file is only logged.
 */
package com.fennevex.valreto.ui.activity

import app.pen.note.core.store.AppSession
import app.ink.model.CoordinateBean
import app.util.Logger
import app.util.ToastHelper
import com.fennevex.valreto.R
import kotlin.jvm.internal.Ref
import ry.write.score.RecognitionResultBean
import ry.write.score.WordScore

class ScoreCompareAction(
    val activity: SmallWordFunActivity,
    val saveStrokeCoordinate: CoordinateBean,
    val completeCallback: (() -> Unit)?,
    val showScoreDialog: Boolean
) : () -> Unit {
    override fun invoke() {
        // The !! throws if external storage is unavailable and the directory comes back null.
        val appFileDir = activity.getExternalFilesDir(null)!!.absolutePath
        val root = java.io.File(appFileDir, AppSession.joinWithDash(activity.getBookType(), activity.getBookName()))
        // For example, book name B and rectId 7 give B-7.txt inside the book's folder.
        val strokeFile = java.io.File(root, "${activity.getBookName()}-${saveStrokeCoordinate.rectId}.txt")
        // An empty file counts as missing, since there is nothing to compare.
        if (!strokeFile.exists() || strokeFile.length() == 0L) {
            Logger.logError("Robin", "compare file is non-compliant")
            completeCallback?.invoke()
            return
        }
        val standardDir = java.io.File(appFileDir, "standard")
        // Each word has its own reference file, named after the word.
        val shapeText = java.io.File(standardDir, "${saveStrokeCoordinate.word}.txt")
        if (!shapeText.exists()) {
            ToastHelper.showResource(R.string.copy_book_can_not_score)
            completeCallback?.invoke()
            return
        }
        val words = java.io.File(standardDir, "words.txt")
        if (!words.exists()) {
            ToastHelper.showResource(R.string.copy_book_lack_score_files)
            completeCallback?.invoke()
            return
        }
        val radical = java.io.File(standardDir, "strokes.txt")
        if (!radical.exists()) {
            ToastHelper.showResource(R.string.copy_book_lack_score_files)
            completeCallback?.invoke()
            return
        }
        val models = java.io.File(standardDir, "model.pt")
        if (!models.exists()) {
            ToastHelper.showResource(R.string.copy_book_lack_score_files)
            completeCallback?.invoke()
            return
        }
        val absolutePath = shapeText.absolutePath
        val absolutePath2 = strokeFile.absolutePath
        val absolutePath3 = words.absolutePath
        val absolutePath4 = radical.absolutePath
        val absolutePath5 = models.absolutePath
        // holder shared with the score callback, starts empty
        val resultRef = Ref.ObjectRef<RecognitionResultBean?>()
        resultRef.element = null
        // The argument order is reference, stroke, words, strokes and model paths, then the fixed
        // 1; the callback also gets both files.
        WordScore().run(
            absolutePath, absolutePath2, absolutePath3, absolutePath4, absolutePath5, 1,
            RecognitionResultCallback(this, resultRef, shapeText, strokeFile)
        )
    }
}

/*
 * Finds the saved stroke file for one cell and scores it. For the generic practice title it uses
 * regonize; for other titles it uses run with the standard reference, word, stroke and model
 * files. Every early exit invokes completeCallback so the caller can continue. On the two scoring
 * paths, the result goes to ScoreResultPoster or RecognitionResultHandler instead.
 */
package com.fennevex.valreto.ui.activity

import app.util.AppHelper
import app.util.Logger
import app.util.ToastHelper
import app.ink.model.CoordinateBean
import app.pen.note.core.store.AppSession
import com.fennevex.valreto.R
import kotlin.jvm.internal.Ref
import ry.write.score.RecognitionResultBean
import ry.write.score.WordScore
import java.io.File

/**
 * Scores the stroke file saved for [saveStrokeCoordinate].
 * When the stroke file or the standard scoring files are missing, [completeCallback] is called right away.
 */
internal class ScoreAndSaveAction(
    val activity: OneWordPracticeActivity,
    val saveStrokeCoordinate: CoordinateBean,
    val completeCallback: (() -> Unit)?,
    val showScoreDialog: Boolean,
) : () -> Unit {

    override fun invoke() {
        // Throws when external storage is unavailable, because the directory is forced non-null.
        val tempFilePath = activity.getExternalFilesDir(null)!!.absolutePath
        val strokeFile = File(
            tempFilePath,
            AppSession.joinWithDash(
                OneWordPracticeActivity.getUserId(activity),
                OneWordPracticeActivity.getCharId(activity)
            )
        )
        // A per-user, per-char folder holds one file per cell; for example, char "c7" and cell 4
        // give c7-4.txt.
        val tempFile = File(
            strokeFile,
            OneWordPracticeActivity.getCharId(activity) + "-" + saveStrokeCoordinate.rectId + ".txt"
        )
        // A missing or empty stroke file counts as nothing to score and goes straight to
        // completeCallback.
        if (tempFile.exists() && tempFile.length() != 0L) {
            if (OneWordPracticeActivity.getWordTitle(activity) == "OneWordPractice") {
                WordScore().regonize(
                    tempFile.absolutePath,
                    ScoreResultPoster(this, tempFilePath, tempFile)
                )
            } else {
                // The reference file is named after the word title; without it scoring cannot run,
                // and its toast differs from the one for the shared files below.
                val standardPath = File(File(tempFilePath, "standard"), OneWordPracticeActivity.getWordTitle(activity) + ".txt")
                if (!standardPath.exists()) {
                    ToastHelper.showResource(R.string.copy_book_can_not_score)
                    if (completeCallback != null) {
                        completeCallback.invoke()
                    }
                    return
                }
                // strokes.txt, words.txt and model.pt are checked in that order, and the first
                // missing one stops scoring.
                val strokesPath = File(File(tempFilePath, "standard"), "strokes.txt")
                if (!strokesPath.exists()) {
                    ToastHelper.showResource(R.string.copy_book_lack_score_files)
                    if (completeCallback != null) {
                        completeCallback.invoke()
                    }
                    return
                }
                val wordsPath = File(File(tempFilePath, "standard"), "words.txt")
                if (!wordsPath.exists()) {
                    ToastHelper.showResource(R.string.copy_book_lack_score_files)
                    if (completeCallback != null) {
                        completeCallback.invoke()
                    }
                    return
                }
                val modelPath = File(File(tempFilePath, "standard"), "model.pt")
                if (!modelPath.exists()) {
                    ToastHelper.showResource(R.string.copy_book_lack_score_files)
                    if (completeCallback != null) {
                        completeCallback.invoke()
                    }
                    return
                }
                // Starts as null and is shared with RecognitionResultHandler, which holds the
                // recognition result in it.
                val resultRef = Ref.ObjectRef<RecognitionResultBean>()
                resultRef.element = null
                val sorting = WordScore()
                val standardPathStr = standardPath.absolutePath
                val tempFilePathStr = tempFile.absolutePath
                val wordsPathStr = wordsPath.absolutePath
                val strokesPathStr = strokesPath.absolutePath
                val modelPathStr = modelPath.absolutePath
                // Numeric titles such as "12" use 3; all other titles use 1.
                val gamma = if (AppHelper.isNumeric(OneWordPracticeActivity.getWordTitle(activity))) 3 else 1
                val callback = RecognitionResultHandler(this, resultRef, standardPath, tempFile)
                sorting.run(standardPathStr, tempFilePathStr, wordsPathStr, strokesPathStr, modelPathStr, gamma, callback)
            }
        } else {
            // The problem is only logged, not shown to the user.
            Logger.logError("Morgan", "compare file is non-compliant")
            if (completeCallback != null) {
                completeCallback.invoke()
            }
        }
    }
}

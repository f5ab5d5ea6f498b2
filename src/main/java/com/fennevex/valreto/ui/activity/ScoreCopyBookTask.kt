/*
 * Scores one handwritten character by running WordScore on the student's stroke file and a set of
 * standard reference files, then records the result and reacts to it. invoke checks the required
 * files in a fixed order, and any missing file ends the task early with completeCallback still
 * invoked. When all files are present, the RecognitionResultBean handling is posted to the UI
 * thread. There a CopyBookEntity is built and saved, a commit prompt may play, scores and the
 * red-flower count are refreshed, completeCallback runs, and the score dialog may open.
 */
package com.fennevex.valreto.ui.activity

import app.util.AppHelper
import app.util.Logger
import app.util.PlayAudioManager
import app.util.ToastHelper
import app.pen.note.core.store.AppSession
import app.pen.time.WordCoordinateManager
import app.ink.model.CoordinateBean
import com.fennevex.valreto.R
import com.fennevex.valreto.room.bean.CopyBookEntity
import ry.write.score.RecognitionResultBean
import ry.write.score.WordScore
import java.io.File

/**
 * saveStrokeCoordinate supplies the rectId that names the student file and the bounding box stored
 * with the score. guideToCommit and showScoreDialog switch the commit prompt and the result dialog
 * on or off.
 */
class ScoreCopyBookTask(
    private val activity: CopyBookActivity,
    private val saveStrokeCoordinate: CoordinateBean,
    private val completeCallback: (() -> Unit)?,
    private val guideToCommit: Boolean,
    private val showScoreDialog: Boolean
) : () -> Unit {

    override fun invoke() {
        // Student data lives in a per-user-and-word folder under the external files directory, and
        // the shared reference files live in its standard subfolder.
        val rootPath = activity.getExternalFilesDir(null)!!.absolutePath
        val aiFile = File(
            rootPath,
            AppSession.joinWithDash(activity.userId, activity.wordId)
        )
        // For example, wordId 12 and rectId 5 give 12-5.txt inside that user-and-word folder.
        val studentFile = File(aiFile, "${activity.wordId}-${saveStrokeCoordinate.rectId}.txt")
        // A missing or empty student file is only logged, with no toast, unlike the missing
        // reference files below.
        if (!studentFile.exists() || studentFile.length() == 0L) {
            Logger.logError("Jordan", "compare file is non-compliant")
            completeCallback?.invoke()
            return
        }
        // The reference character file is looked up by wordTitle, not by wordId.
        val exampleFile = File(File(rootPath, "standard"), "${activity.wordTitle}.txt")
        if (!exampleFile.exists()) {
            ToastHelper.showResource(R.string.copy_book_can_not_score)
            completeCallback?.invoke()
            return
        }
        // Each of the shared scoring files checked here and below reports the same missing-files
        // message.
        val strokeFile = File(File(rootPath, "standard"), "strokes.txt")
        if (!strokeFile.exists()) {
            ToastHelper.showResource(R.string.copy_book_lack_score_files)
            completeCallback?.invoke()
            return
        }
        val wordFile = File(File(rootPath, "standard"), "words.txt")
        if (!wordFile.exists()) {
            ToastHelper.showResource(R.string.copy_book_lack_score_files)
            completeCallback?.invoke()
            return
        }
        val jniFile = File(File(rootPath, "standard"), "model.pt")
        if (!jniFile.exists()) {
            ToastHelper.showResource(R.string.copy_book_lack_score_files)
            completeCallback?.invoke()
            return
        }
        // This is assigned inside the UI-thread block before any read, so it is never accessed
        // uninitialised.
        lateinit var recognitionResultBean: RecognitionResultBean
        val wordScore = WordScore()
        wordScore.run(
            exampleFile.absolutePath, studentFile.absolutePath, wordFile.absolutePath,
            strokeFile.absolutePath, jniFile.absolutePath, 1
        ) {
            // The result handling is posted to the UI thread because it touches views, toasts and
            // activity state.
            activity.runOnUiThread {
                recognitionResultBean = it
                // Null text fields become empty strings, so the entity and the log always receive
                // non-null values.
                val spacingStructure = recognitionResultBean.spacingStructure ?: ""
                val strokeCount = recognitionResultBean.strokeCount ?: ""
                val strokeLength = recognitionResultBean.strokeLength ?: ""
                val strokeOrder = recognitionResultBean.strokeOrder ?: ""
                AppHelper.passThrough(strokeCount)
                AppHelper.passThrough(strokeOrder)
                AppHelper.passThrough(spacingStructure)
                AppHelper.passThrough(strokeLength)
                // A score of 85 or more earns a red flower (85 gives 1, 84 gives 0).
                // singleWordType is 0 only when WordCoordinateManager accepts the rectId as a
                // valid index. dataType and strokeVersion are fixed at 0 and 1.
                val copyBookEntity = CopyBookEntity(
                    userId = activity.userId,
                    charId = activity.wordId,
                    rectId = saveStrokeCoordinate.rectId,
                    startX = saveStrokeCoordinate.startX,
                    startY = saveStrokeCoordinate.startY,
                    endX = saveStrokeCoordinate.endX,
                    endY = saveStrokeCoordinate.endY,
                    score = recognitionResultBean.score,
                    strokeCount = strokeCount,
                    strokeCountDiff = recognitionResultBean.strokeCountDiff,
                    strokeOrder = strokeOrder,
                    spacingStructure = spacingStructure,
                    strokeLength = strokeLength,
                    strokeCountScore = recognitionResultBean.strokeCountScore,
                    strokeOrderScore = recognitionResultBean.strokeOrderScore,
                    spacingStructureScore = recognitionResultBean.spacingStructureScore,
                    strokeLengthScore = recognitionResultBean.strokeLengthScore,
                    ownLittleRedFlowerType = if (recognitionResultBean.score >= 85) 1 else 0,
                    singleWordType = if (WordCoordinateManager.getInstance().isValidIndex(saveStrokeCoordinate.rectId)) 0 else 1,
                    centerOfGravityScore = recognitionResultBean.centerOfGravityScore,
                    centerOfGravityType = recognitionResultBean.centerOfGravityType,
                    fountScore = recognitionResultBean.fountScore,
                    fountType = recognitionResultBean.fountType,
                    fontSizeType = recognitionResultBean.fontSize,
                    dataType = 0,
                    wordName = activity.wordTitle,
                    strokeVersion = 1,
                )
                // The entity is saved before the commit check, which asks canCommit with waitSave
                // = true.
                activity.saveEntity(copyBookEntity)
                // The log shows score, status and the four text fields, one per line.
                Logger.logError("Jordan", buildString {
                    append("score:").append(recognitionResultBean.score).append('\n')
                    append("status:").append(recognitionResultBean.status).append('\n')
                    append("spacingStructure:")
                    AppHelper.passThrough(spacingStructure)
                    append(spacingStructure).append('\n')
                    append("strokeCount:")
                    AppHelper.passThrough(strokeCount)
                    append(strokeCount).append('\n')
                    append("strokeLength:")
                    AppHelper.passThrough(strokeLength)
                    append(strokeLength).append('\n')
                    append("strokeOrder:")
                    AppHelper.passThrough(strokeOrder)
                    append(strokeOrder).append('\n')
                })
                // Demonstration mode never prompts a commit. Setting isConnectPending stops the
                // prompt from repeating on later results until something clears the flag.
                if (activity.isDemonstration.not()) {
                    if (guideToCommit && activity.isConnectPending.not()
                        && activity.canCommit(isSure = true, waitSave = true)
                    ) {
                        activity.isConnectPending = true
                        PlayAudioManager.getInstance().playAsset("commit_can_commit.mp3", activity)
                        ToastHelper.showText(activity.getString(R.string.copy_book_goto_commit_tips))
                    }
                }
                // completeCallback runs before the score dialog opens, so the caller's completion
                // work comes first.
                activity.refreshStrokeScores(false)
                activity.updateRedFlowerCount()
                completeCallback?.invoke()
                if (showScoreDialog) activity.showScoreDialog(exampleFile, studentFile, copyBookEntity)
            }
        }
    }
}

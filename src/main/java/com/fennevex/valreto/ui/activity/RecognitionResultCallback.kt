/*
 * Takes a recognition result and does all its work on the UI thread. It stores the result in the
 * shared ref and builds a CopyBookEntity from the scores and the owner's saved stroke coordinate.
 * It then saves the entity and resets the activity's stroke and scoring state. Finally it runs the
 * owner's completion callback and, if enabled, shows the score dialog with both files.
 */
package com.fennevex.valreto.ui.activity

import app.util.AppHelper
import app.pen.time.WordCoordinateManager
import com.fennevex.valreto.room.bean.CopyBookEntity
import java.io.File
import kotlin.jvm.internal.Ref
import ry.write.score.RecognitionResultBean

class RecognitionResultCallback(
    private val owner: ScoreCompareAction,
    private val resultRef: Ref.ObjectRef<RecognitionResultBean?>,
    private val standardFile: File,
    private val compareFile: File
) : (RecognitionResultBean) -> Unit {

    override fun invoke(result: RecognitionResultBean) {
        val activity = owner.activity
        // Activity state changes, the completion callback and the dialog all run here, in this
        // order, on the UI thread.
        activity.runOnUiThread {
            resultRef.element = result

            val score = result.score
            // Null text fields become empty strings, so the entity always receives non-null text;
            // numeric scores are passed through unchanged.
            val spacingStructure = result.spacingStructure ?: ""
            val spacingStructureScore = result.spacingStructureScore
            val strokeCount = result.strokeCount ?: ""
            val strokeCountDiff = result.strokeCountDiff
            val strokeCountScore = result.strokeCountScore
            val strokeLength = result.strokeLength ?: ""
            val strokeLengthScore = result.strokeLengthScore
            val strokeOrder = result.strokeOrder ?: ""
            val strokeOrderScore = result.strokeOrderScore

            val userId = SmallWordFunActivity.getUserId(activity)
            val bookId = SmallWordFunActivity.getBookId(activity)
            val rectId = owner.saveStrokeCoordinate.rectId
            val x = owner.saveStrokeCoordinate.startX
            val y = owner.saveStrokeCoordinate.startY
            // endX and endY fill the entity's width and height slots as given; no subtraction from
            // startX or startY is made.
            val width = owner.saveStrokeCoordinate.endX
            val height = owner.saveStrokeCoordinate.endY

            AppHelper.passThrough(strokeCount)
            AppHelper.passThrough(strokeOrder)
            AppHelper.passThrough(spacingStructure)
            AppHelper.passThrough(strokeLength)

            // A score of 85 or more counts as passed
            val pass = if (score >= 85) 1 else 0
            // Validity is independent of pass. For example, a score of 90 on a rect the manager
            // rejects gives pass 1 and invalid 1.
            val invalid = if (
                !WordCoordinateManager.getInstance().isValidIndex(rectId)
            ) {
                1
            } else {
                0
            }

            // Arguments are positional, so their order must match the CopyBookEntity constructor
            // exactly, including the fixed 0, 1, 1 and empty-string values.
            val entity = CopyBookEntity(
                userId,
                bookId,
                rectId,
                x,
                y,
                width,
                height,
                score,
                strokeCount,
                strokeCountDiff,
                strokeOrder,
                spacingStructure,
                strokeLength,
                strokeCountScore,
                strokeOrderScore,
                spacingStructureScore,
                strokeLengthScore,
                pass,
                invalid,
                result.centerOfGravityScore,
                result.centerOfGravityType,
                result.fountScore,
                result.fountType,
                result.fontSize,
                0,
                1,
                owner.saveStrokeCoordinate.word,
                1,
                "",
                SmallWordFunActivity.getTaskType(activity)
            )

            SmallWordFunActivity.saveCopyBook(activity, entity)
            // Clearing these after saving means the next rect dot in DotPollRunnable sets
            // stroke-started again and begins a fresh stroke.
            SmallWordFunActivity.setStrokeStarted(activity, false)
            SmallWordFunActivity.setStrokeState(activity, 0)
            SmallWordFunActivity.setScoring(activity, false)

            // Runs after the state reset and before the dialog; a null callback is skipped.
            owner.completeCallback?.invoke()

            if (owner.showScoreDialog) {
                SmallWordFunActivity.showScoreDialog(
                    activity,
                    standardFile,
                    compareFile,
                    entity
                )
            }
        }
    }
}

/*
 * Applies a finished RecognitionResultBean to the practice screen. It publishes the bean through
 * the handler, then builds a CopyBookEntity from the bean's scores and the user, character and
 * stroke-rectangle data held by the handler's action and activity, and saves it. After that it
 * logs a summary, refreshes the stroke view, updates the red-flower count and runs the action's
 * optional completion callback. When the action asks for it, it finally opens the score dialog
 * with the handler's standard and compare files. Every step reads from handler.action, so the
 * handler must already carry a fully set-up action when this runs.
 */
package com.fennevex.valreto.ui.activity

import app.pen.time.WordCoordinateManager
import app.util.AppHelper
import app.util.Logger
import com.fennevex.valreto.room.bean.CopyBookEntity
import ry.write.score.RecognitionResultBean

internal class RecognitionResultRunnable(private val handler: RecognitionResultHandler, private val bean: RecognitionResultBean) :
    Runnable {

    override fun run() {
        // Hand the result back to the enclosing scoring action
        handler.recognitionResultBean.element = bean
        // Nullable text fields from the bean fall back to an empty string, so neither the entity
        // nor the log carries null for them; numeric scores are used as they are.
        val score = bean.score
        val spacingStructure = bean.spacingStructure ?: ""
        val spacingStructureScore = bean.spacingStructureScore
        val strokeCount = bean.strokeCount ?: ""
        val strokeCountDiff = bean.strokeCountDiff
        val strokeCountScore = bean.strokeCountScore
        val strokeLength = bean.strokeLength ?: ""
        val strokeLengthScore = bean.strokeLengthScore
        val strokeOrder = bean.strokeOrder ?: ""
        val strokeOrderScore = bean.strokeOrderScore
        val action = handler.action
        val activity = action.activity
        
        val userId = OneWordPracticeActivity.getUserId(activity)
        val charId = OneWordPracticeActivity.getCharId3(activity)
        // The rectangle id and corner coordinates come from the action's saved stroke coordinate,
        // tying this result to the box the user wrote in.
        val rectId = action.saveStrokeCoordinate.rectId
        val startX = action.saveStrokeCoordinate.startX
        val startY = action.saveStrokeCoordinate.startY
        val endX = action.saveStrokeCoordinate.endX
        val endY = action.saveStrokeCoordinate.endY
        
        val isStrokeCount = AppHelper.passThrough(strokeCount)
        val isOrder = AppHelper.passThrough(strokeOrder)
        val isStructure = AppHelper.passThrough(spacingStructure)
        val isStroke = AppHelper.passThrough(strokeLength)
        // A score of 85 or above marks the character as standard: 85 gives 1, 84 gives 0.
        val isStandard = if (score >= 85) 1 else 0
        // Set to 1 when WordCoordinateManager does not accept the rectangle id as a valid index,
        // otherwise 0.
        val isFontError =
            if (!WordCoordinateManager.getInstance().isValidIndex(action.saveStrokeCoordinate.rectId)) 1 else 0
        
        val centerOfGravityScore = bean.centerOfGravityScore
        val centerOfGravityType = bean.centerOfGravityType
        val fountScore = bean.fountScore
        val fountType = bean.fountType
        val fontSize = bean.fontSize
        val title = OneWordPracticeActivity.getWordTitle(activity)
        
        val entity = CopyBookEntity(
            userId, charId, rectId, startX, startY, endX, endY,
            score, strokeCount, strokeCountDiff, strokeOrder,
            spacingStructure, strokeLength, strokeCountScore,
            strokeOrderScore, spacingStructureScore, strokeLengthScore,
            isStandard, isFontError, centerOfGravityScore, centerOfGravityType,
            fountScore, fountType, fontSize, 0, 1, title
        )
        // This same entity instance is later passed to the score dialog, so the dialog shows
        // exactly what was saved.
        OneWordPracticeActivity.saveCopyBookEntity(activity, entity)
        
        val msg = buildString {
            append("score:").append(bean.score).append('\n')
            append("status:").append(bean.status).append('\n')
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
        }
        Logger.logError("Morgan", msg)
        
        // The completion callback runs after the view refresh and the flower-count update, and the
        // dialog, if enabled, opens last.
        OneWordPracticeActivity.refreshStrokeView(activity, false)
        OneWordPracticeActivity.updateRedFlowerCount(activity)
        action.completeCallback?.invoke()
        if (action.showScoreDialog) {
            OneWordPracticeActivity.showScoreResultDialog(action.activity, handler.standardFile, handler.compareFile, entity)
        }
    }

}

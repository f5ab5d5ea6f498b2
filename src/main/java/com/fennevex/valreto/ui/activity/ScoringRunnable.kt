/*
 * Runs on the UI thread after handwriting recognition reports a word, and turns that word into a
 * scored, saved practice record. On success with a non-empty word, it looks the word up in the
 * standard-word table. If a named entry exists, it downloads that word's standard file, and in the
 * download callback it scores the user's compare file against it with WordScore, saves a
 * CopyBookEntity, logs the result, refreshes the screen and may show the score dialog. Any other
 * outcome only saves the raw stroke entity and runs the completion callback, so no score is
 * produced on those paths.
 */
package com.fennevex.valreto.ui.activity

import app.pen.time.WordCoordinateManager
import app.util.AppHelper
import app.util.Logger
import com.fennevex.valreto.room.ValreToDatabase
import com.fennevex.valreto.room.bean.CopyBookEntity
import java.io.File
import ry.write.score.WordScore

internal class ScoringRunnable(
    private val poster: ScoreResultPoster,
    private val success: Boolean,
    private val word: String
) : Runnable {

    override fun run() {
        val action = poster.action
        val activity = action.activity
        // A failure and an empty word share the same fallback as an unknown word: store the raw
        // strokes, then complete.
        if (success && word.isNotEmpty()) {
            val db = ValreToDatabase.getInstance(activity)
            val dao = db.standardWordDao()
            // A missing row and a row with an empty name both give an empty name, which drops to
            // the fallback branch.
            val entity = dao.getStandardWordByName(word)
            val name = entity?.name ?: ""
            if (name.isNotEmpty()) {
                // Scoring waits for the download callback because the standard file must be on
                // disk before WordScore reads it.
                OneWordPracticeActivity.downloadStandardFile(activity, name) {
                    // All reference files sit in a standard folder under filesPath; for filesPath
                    // /data/files and name A, the standard file is /data/files/standard/A.txt,
                    // with strokes.txt and words.txt beside it.
                    val standardFile = File(File(poster.filesPath, "standard"), "$name.txt")
                    val compareFile = poster.compareFile
                    val strokesFile = File(File(poster.filesPath, "standard"), "strokes.txt")
                    val wordsFile = File(File(poster.filesPath, "standard"), "words.txt")
                    
                    val score = WordScore()
                    val bean = score.score(
                        standardFile.absolutePath,
                        compareFile.absolutePath,
                        wordsFile.absolutePath,
                        strokesFile.absolutePath,
                        if (AppHelper.isNumeric(name)) 3 else 1
                    )
                    
                    val scoreValue = bean.score
                    val spacingStructure = bean.spacingStructure ?: ""
                    val spacingStructureScore = bean.spacingStructureScore
                    val strokeCount = bean.strokeCount ?: ""
                    val strokeCountDiff = bean.strokeCountDiff
                    val strokeCountScore = bean.strokeCountScore
                    val strokeLength = bean.strokeLength ?: ""
                    val strokeLengthScore = bean.strokeLengthScore
                    val strokeOrder = bean.strokeOrder ?: ""
                    val strokeOrderScore = bean.strokeOrderScore
                    
                    val userId = OneWordPracticeActivity.getUserId(activity)
                    val charId = OneWordPracticeActivity.getCharId3(activity)
                    val rectId = action.saveStrokeCoordinate.rectId
                    val startX = action.saveStrokeCoordinate.startX
                    val startY = action.saveStrokeCoordinate.startY
                    val endX = action.saveStrokeCoordinate.endX
                    val endY = action.saveStrokeCoordinate.endY
                    
                    val isStrokeCount = AppHelper.passThrough(strokeCount)
                    val isOrder = AppHelper.passThrough(strokeOrder)
                    val isStructure = AppHelper.passThrough(spacingStructure)
                    val isStroke = AppHelper.passThrough(strokeLength)
                    // 85 is the cutoff: a score of 90 sets isStandard to 1, and 70 sets it to 0.
                    val isStandard = if (scoreValue >= 85) 1 else 0
                    // isFontError is 1 when WordCoordinateManager rejects the rectangle id as an
                    // index.
                    val isFontError =
                        if (!WordCoordinateManager.getInstance().isValidIndex(action.saveStrokeCoordinate.rectId)) 1 else 0
                    
                    val centerOfGravityScore = bean.centerOfGravityScore
                    val centerOfGravityType = bean.centerOfGravityType
                    val fountScore = bean.fountScore
                    val fountType = bean.fountType
                    val fontSize = bean.fontSize
                    
                    // Unlike the recognition-result path, the entity's last field here is the
                    // matched standard word's name, not the activity's word title.
                    val entity2 = CopyBookEntity(
                        userId, charId, rectId, startX, startY, endX, endY,
                        scoreValue, strokeCount, strokeCountDiff, strokeOrder,
                        spacingStructure, strokeLength, strokeCountScore,
                        strokeOrderScore, spacingStructureScore, strokeLengthScore,
                        isStandard, isFontError, centerOfGravityScore, centerOfGravityType,
                        fountScore, fountType, fontSize, 0, 1, name
                    )
                    OneWordPracticeActivity.saveCopyBookEntity(activity, entity2)
                    
                    val score3 = bean.score
                    val status = bean.status
                    AppHelper.passThrough(spacingStructure)
                    AppHelper.passThrough(strokeCount)
                    AppHelper.passThrough(strokeLength)
                    AppHelper.passThrough(strokeOrder)
                    
                    val msg = buildString {
                        append("score:").append(score3).append('\n')
                        append("status:").append(status).append('\n')
                        append("spacingStructure:").append(spacingStructure).append('\n')
                        append("strokeCount:").append(strokeCount).append('\n')
                        append("strokeLength:").append(strokeLength).append('\n')
                        append("strokeOrder:").append(strokeOrder).append('\n')
                    }
                    Logger.logError("Morgan", msg)
                    
                    OneWordPracticeActivity.refreshStrokeView(activity, false)
                    OneWordPracticeActivity.updateRedFlowerCount(activity)
                    // The completion callback fires before the optional dialog, which receives the
                    // same standard file and entity used for scoring and saving.
                    action.completeCallback?.invoke()
                    if (action.showScoreDialog) {
                        OneWordPracticeActivity.showScoreResultDialog(action.activity, standardFile, poster.compareFile, entity2)
                    }
                }
            } else {
                // No scoring happens here: only the saved stroke coordinate is stored, and no view
                // refresh or dialog follows.
                OneWordPracticeActivity.saveStrokeEntity(action.activity, action.saveStrokeCoordinate)
                action.completeCallback?.invoke()
            }
        } else {
            OneWordPracticeActivity.saveStrokeEntity(action.activity, action.saveStrokeCoordinate)
            action.completeCallback?.invoke()
        }
    }
}

package com.fennevex.valreto.ui.activity

import app.ble.gatt.Dot
import app.bluetooth.scan.PenManager
import app.cache.store.DotCacheHelper
import app.pen.note.core.store.AppSession
import app.ink.model.CoordinateBean
import app.pen.time.WordCoordinateManager
import app.util.AppHelper
import app.util.Logger
import app.util.ToastHelper
import com.weldadex.lib.pen.model.DotUnit
import com.fennevex.valreto.R
import com.fennevex.valreto.model.DownloadTask
import com.fennevex.valreto.room.ValreToDatabase
import com.fennevex.valreto.room.bean.CopyBookEntity
import ry.write.score.RecognitionResultBean
import ry.write.score.WordScore
import java.io.File

class CopyBookYoungCohesionActivity {

    private inner class DotUnitListener : (DotUnit?) -> Unit {
        override fun invoke(dotUnit: DotUnit?) {
            // A null dot clears the paused state and is otherwise ignored.
            if (dotUnit == null) {
                setPenPaused(false)
                return
            }
            updateCursor(dotUnit.x, dotUnit.y)
            // Dots with rectId 0 are cached and drawn but never recorded or checked against the
            // database.
            if(dotUnit.rectId == 0){
                DotCacheHelper.handleDot(dotUnit)
                stroke_view.enqueueDot(dotUnit)
            } else {
                // Dots are recorded only while no stored score exists for this course, copy book
                // and rectId. Once a rect has a saved entity, the pen's pending dot queue is
                // cleared and the dot is neither cached nor drawn.
                if(ValreToDatabase.getInstance(this@CopyBookYoungCohesionActivity).copyBookDao()
                        .getDataByRectId(getCourseCode(), getCopyBookId(), dotUnit.rectId).isEmpty()) {
                    // Only a PEN_DOWN triggers the rect-change handlers, so move and up dots
                    // within the same stroke do not fire them again. A rectId of 31 never triggers
                    // them, but its dots are still recorded.
                    if (dotUnit.type == Dot.ActionType.PEN_DOWN && dotUnit.rectId != 31) {
                        onPenDownRect(dotUnit.rectId)
                        onRectChanged(dotUnit.rectId)
                    }
                    recordDotUnit(dotUnit)
                    DotCacheHelper.handleDot(dotUnit)
                    stroke_view.enqueueDot(dotUnit)
                } else {
                    PenManager.getInstance().clearDotQueue()
                }
            }
        }
    }

    private class CompleteCallbackWrapper(private val completeCallback: () -> Unit) :
        () -> Unit {
        override fun invoke() {
            completeCallback.invoke()
        }
    }

    private inner class ScoreAndSaveTask(
        private val saveStrokeCoordinate: CoordinateBean,
        private val completeCallback: (() -> Unit)?,
        private val showScoreDialog: Boolean
    ) : () -> Unit {
        override fun invoke() {
            val absolutePath = getExternalFilesDir(null)!!.absolutePath
            val wordsDir = File(
                absolutePath,
                AppSession.joinWithDash(getCourseCode(), getSubFolder())
            )
            // The compare file is named from the char name and rectId, for example "X" with rectId
            // 5 gives "X-5.txt".
            val compareFile = File(
                wordsDir,
                "${getCharName(saveStrokeCoordinate.rectId)}-${saveStrokeCoordinate.rectId}.txt"
            )
            // Scoring needs a non-empty compare file. Every path that gives up still invokes
            // completeCallback, so the caller is not left waiting.
            if (compareFile.exists() && compareFile.length() != 0L) {
                // The standard word comes from the two-argument getCharName, while the compare
                // file uses the one-argument form.
                val currentStandardWord = getCharName(saveStrokeCoordinate.rectId, 1)
                val standardFile =
                    File(File(absolutePath, "standard"), "$currentStandardWord.txt")
                if(!standardFile.exists()) {
                    ToastHelper.showResource(R.string.copy_book_can_not_score)
                    completeCallback?.invoke()
                    return
                }
                val strokesFile = File(File(absolutePath, "standard"), "strokes.txt")
                if(!strokesFile.exists()) {
                    ToastHelper.showResource(R.string.copy_book_lack_score_files)
                    completeCallback?.invoke()
                    return
                }
                val wordsFile = File(File(absolutePath, "standard"), "words.txt")
                if(!wordsFile.exists()) {
                    ToastHelper.showResource(R.string.copy_book_lack_score_files)
                    completeCallback?.invoke()
                    return
                }
                val modelFile = File(File(absolutePath, "standard"), "model.pt")
                if(!modelFile.exists()) {
                    ToastHelper.showResource(R.string.copy_book_lack_score_files)
                    completeCallback?.invoke()
                    return
                }
                // Level 1 is passed to the scorer as 3, and every other level as 1.
                val level = if (getLevel() == 1) 3 else 1
                WordScore().run(
                    standardFile.absolutePath,
                    compareFile.absolutePath,
                    wordsFile.absolutePath,
                    strokesFile.absolutePath,
                    modelFile.absolutePath,
                    level,
                    ScoreResultCallback(currentStandardWord, standardFile, compareFile)
                )
            } else {
                Logger.logError("Rowan", "compare file is non-compliant")
                completeCallback?.invoke()
            }
        }

        private inner class ScoreResultCallback(
            private val currentStandardWord: String,
            private val standardFile: File,
            private val compareFile: File
        ) : (RecognitionResultBean) -> Unit {

            var recognitionResultBean: RecognitionResultBean? = null

            override fun invoke(resultBean: RecognitionResultBean) {
               // The result is posted to the UI thread, so the save, refresh, callback and dialog
               // all run there.
               runOnUiThread(RecognitionResultRunnable(resultBean))
            }

            private inner class RecognitionResultRunnable(private val bean: RecognitionResultBean) : Runnable {
                override fun run() {
                    recognitionResultBean = bean
                    val score = bean.score
                    // Null text fields become "", so the entity and the log line always receive
                    // non-null strings.
                    val spacingStructure = bean.spacingStructure ?: ""
                    val spacingStructureScore = bean.spacingStructureScore
                    val strokeCount = bean.strokeCount ?: ""
                    val strokeCountDiff = bean.strokeCountDiff
                    val strokeCountScore = bean.strokeCountScore
                    val strokeLength = bean.strokeLength ?: ""
                    val strokeLengthScore = bean.strokeLengthScore
                    val strokeOrder = bean.strokeOrder ?: ""
                    val strokeOrderScore = bean.strokeOrderScore
                    AppHelper.passThrough(strokeCount)
                    AppHelper.passThrough(strokeOrder)
                    AppHelper.passThrough(spacingStructure)
                    AppHelper.passThrough(strokeLength)
                    // The flag is 1 when the score is at least 85 (85 gives 1, 84 gives 0). The
                    // next flag is 1 when the rectId is not a valid index.
                    val saveCopyBookEntity = CopyBookEntity(
                        getCourseCode(),
                        getCopyBookId(),
                        saveStrokeCoordinate.rectId,
                        saveStrokeCoordinate.startX,
                        saveStrokeCoordinate.endY,
                        saveStrokeCoordinate.endX,
                        saveStrokeCoordinate.startY,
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
                        if (score >= 85) 1 else 0,
                        if (!WordCoordinateManager.getInstance().isValidIndex(saveStrokeCoordinate.rectId)) 1 else 0,
                        bean.getCenterOfGravityScore(),
                        bean.getCenterOfGravityType(),
                        bean.getFountScore(),
                        bean.getFountType(),
                        bean.getFontSize(),
                        0,
                        1,
                        currentStandardWord,
                        1,
                        getCharName(saveStrokeCoordinate.rectId)
                    )
                    saveCopyBookEntity(saveCopyBookEntity)

                    val resultMessage = StringBuilder().apply {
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
                    }.toString()
                    Logger.logError("Rowan", resultMessage)

                    // completeCallback runs before the score dialog is shown, and only once the
                    // entity has been handed to saveCopyBookEntity.
                    setPenBusy(false)
                    refreshStrokeList()
                    completeCallback?.invoke()
                    if (showScoreDialog) {
                        showScoreResultDialog(standardFile, compareFile, saveCopyBookEntity)
                    }
                }
            }
        }
    }

    /**
     * Drains the pen's queued dots through a new DotUnitListener.
     */
    private inner class DotListenerRegistrar : Runnable {
        override fun run() {
            PenManager.getInstance().drainDotQueue(DotUnitListener())
        }
    }

    companion object {
        /**
         * Progress and failures are ignored; only a successful download is logged.
         */
        private object DownloadSucceedLogger : (DownloadTask, Float, Boolean) -> Unit {
            override fun invoke(task: DownloadTask, progress: Float, success: Boolean) {
                if(success) {
                    Logger.logError("Rowan", "Download ai strokes file and words file succeed.")
                }
            }
        }
        /**
         * Accepts every download event and does nothing with it.
         */
        private object EmptyDownloadCallback : (DownloadTask, Float, Boolean) -> Unit {
            override fun invoke(task: DownloadTask, progress: Float, success: Boolean) {
            }
        }
    }
}

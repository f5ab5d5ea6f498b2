/*
 * Runs when recognition delivers a result, and moves all further work onto the activity's UI
 * thread. There it stores the result in the Ref it shares with the caller, reads the scores from
 * the result and the cell position from task.saveStrokeCoordinate, and builds one CopyBookEntity
 * from them. It then saves that entity, clears the scoring flag, runs the task's completion
 * callback and, if the task asks for it, shows the score dialog. The standard and compare files
 * are passed only to that dialog.
 */
package com.fennevex.valreto.ui.activity

import app.pen.time.WordCoordinateManager
import app.util.AppHelper
import com.fennevex.valreto.room.bean.CopyBookEntity
import kotlin.jvm.internal.Ref
import ry.write.score.RecognitionResultBean
import java.io.File

/**
 * Turns a recognition result into a saved copy book entry on the UI thread.
 */
class RecognitionResultHandler(
    private val task: StrokeScoreTask,
    private val recognitionResultBean: Ref.ObjectRef<RecognitionResultBean?>,
    private val standardFile: File,
    private val compareFile: File,
) : (RecognitionResultBean?) -> Unit {

    override fun invoke(bean: RecognitionResultBean?) {
        // Off the UI thread, invoke returns before the entry is built; on the UI thread,
        // runOnUiThread runs the block at once.
        task.activity.runOnUiThread {
            // The bean is written to the shared Ref before the null check, so a caller reading the
            // same Ref sees the null too.
            recognitionResultBean.element = bean
            // A missing result fails like reading an unset lateinit property.
            val result = recognitionResultBean.element
                ?: throw UninitializedPropertyAccessException(
                    "lateinit property recognitionResultBean has not been initialized"
                )

            val score = result.score
            // Null texts become "", so the entity never holds a null for these four texts.
            val spacingStructure: String = result.spacingStructure ?: ""
            val spacingStructureScore = result.spacingStructureScore
            val strokeCount: String = result.strokeCount ?: ""
            val strokeCountDiff = result.strokeCountDiff
            val strokeCountScore = result.strokeCountScore
            val strokeLength: String = result.strokeLength ?: ""
            val strokeLengthScore = result.strokeLengthScore
            val strokeOrder: String = result.strokeOrder ?: ""
            val strokeOrderScore = result.strokeOrderScore

            // Every entry built here is saved with version 1.
            val version = 1

            val bookId = getBookId(task.activity)
            val pageId = getPageId(task.activity)
            val rectId = task.saveStrokeCoordinate.index
            val x = task.saveStrokeCoordinate.x
            val y = task.saveStrokeCoordinate.y
            val width = task.saveStrokeCoordinate.width
            val height = task.saveStrokeCoordinate.height

            val mAppHelper = AppHelper
            mAppHelper.passThrough(strokeCount)
            mAppHelper.passThrough(strokeOrder)
            mAppHelper.passThrough(spacingStructure)
            mAppHelper.passThrough(strokeLength)

            // A score of 85 or more gives isPass 1; anything lower, 84 for example, gives 0.
            val isPass = if (score >= 85) 1 else 0

            val index = task.saveStrokeCoordinate.index

            // An index that WordCoordinateManager does not accept still gets an entry, only marked
            // isInvalid 1.
            val isInvalid =
                if (!WordCoordinateManager.getInstance().isValidIndex(index)) 1 else 0
            val centerOfGravityScore = result.centerOfGravityScore
            val centerOfGravityType = result.centerOfGravityType
            val fountScore = result.fountScore
            val fountType = result.fountType
            val fontSize = result.fontSize
            val word = task.saveStrokeCoordinate.word

            // The stroke count text is stored under collection; every new entry starts unread
            // (isRead 0).
            val copyBookEntity =
                CopyBookEntity(
                    bookId = bookId,
                    pageId = pageId,
                    rectId = rectId,
                    x = x,
                    y = y,
                    width = width,
                    height = height,
                    score = score,
                    collection = strokeCount,
                    strokeCountDiff = strokeCountDiff,
                    strokeOrder = strokeOrder,
                    spacingStructure = spacingStructure,
                    strokeLength = strokeLength,
                    strokeCountScore = strokeCountScore,
                    strokeOrderScore = strokeOrderScore,
                    strokeLengthScore = strokeLengthScore,
                    spacingStructureScore = spacingStructureScore,
                    isPass = isPass,
                    isInvalid = isInvalid,
                    centerOfGravityScore = centerOfGravityScore,
                    centerOfGravityType = centerOfGravityType,
                    fountScore = fountScore,
                    fountType = fountType,
                    fontSize = fontSize,
                    isRead = 0,
                    version = version,
                    word = word,
                )

            // Saving and clearing the scoring flag come before the callback and the dialog, so
            // both of these run after the entry has gone to saveCopyBook.
            saveCopyBook(task.activity, copyBookEntity)
            setScoring(task.activity, false)

            // The completion callback is optional; a null callback is skipped.
            task.completeCallback.let {
                if (it !== null) it()
            }

            // The dialog gets the same entity that was saved, along with both files.
            if (task.showScoreDialog) {
                showScoreDialog(task.activity, standardFile, compareFile, copyBookEntity)
            }
        }
    }
}

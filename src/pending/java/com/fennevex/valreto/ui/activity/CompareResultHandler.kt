/*
 * Takes one handwriting recognition result for a compare-and-score task and keeps it. It builds a
 * copybook entity from the result and the task, saves it locally, and then reports the item
 * finished to the offline-data screen. All context comes from the task: the activity, the
 * coordinates, the homework detail, the stroke view and the completion callback. saveCopyBook is
 * called before finishItem.
 */
package com.fennevex.valreto.ui.activity

import app.util.AppHelper
import app.util.UserSession
import app.pen.time.WordCoordinateManager
import com.fennevex.valreto.room.bean.CopyBookEntity
import ry.write.score.RecognitionResultBean

/**
 * Because this is a function object, it can be handed straight to the recognizer as its result
 * listener. currentStandardWord ends up in the entity's handWriteStandard field.
 */
class CompareResultHandler(
    val task: CompareScoreTask,
    private val currentStandardWord: String
) : (RecognitionResultBean) -> Unit {

    /**
     * Null until the first call, then replaced on every later call. Other code can read it to get
     * the latest result.
     */
    var recognitionResultBean: RecognitionResultBean? = null

    /**
     * Runs on whichever thread calls it. Nothing here switches threads, unlike ResultCallback,
     * which posts its work to the UI thread.
     */
    override fun invoke(resultBean: RecognitionResultBean) {
        recognitionResultBean = resultBean
        //===================文字识别成功=====================
        val ss = resultBean.score
        // Null text fields from the recognizer become empty strings. The numeric scores are passed
        // to the entity unchanged.
        val spacingStructure = resultBean.spacingStructure ?: ""
        val spacingStructureScore = resultBean.spacingStructureScore
        val strokeCount = resultBean.strokeCount ?: ""
        val strokeCountDiff = resultBean.strokeCountDiff
        val strokeCountScore = resultBean.strokeCountScore
        val strokeLength = resultBean.strokeLength ?: ""
        val strokeLengthScore = resultBean.strokeLengthScore
        val strokeOrder = resultBean.strokeOrder ?: ""
        val strokeOrderScore = resultBean.strokeOrderScore

        AppHelper.passThrough(strokeCount)
        AppHelper.passThrough(strokeOrder)
        AppHelper.passThrough(spacingStructure)
        AppHelper.passThrough(strokeLength)
        //进行本地保存
        val copyBook = CopyBookEntity(
            uuid = UserSession.userId,
            charId = if (task.isYoungCohesion) "0000" + task.homeworkDetailBean.textId else task.homeworkDetailBean.charId,
            index = task.coordinateBean.index,
            left = task.coordinateBean.x,
            top = task.coordinateBean.y,
            width = task.coordinateBean.width,
            height = task.coordinateBean.height,
            score = ss,
            strokeCount = strokeCount,
            strokeCountDiff = strokeCountDiff,
            strokeOrder = strokeOrder,
            spacingStructure = spacingStructure,
            strokeLength = strokeLength,
            strokeCountScore = strokeCountScore,
            strokeOrderScore = strokeOrderScore,
            spacingStructureScore = spacingStructureScore,
            strokeLengthScore = strokeLengthScore,
            exemplary = if (ss >= 85) 1 else 0,
            isFreeWord = if (!WordCoordinateManager.getInstance()
                    .isValidIndex(task.coordinateBean.index)
            ) 1 else 0,
            centerOfGravityScore = resultBean.centerOfGravityScore,
            centerOfGravityType = resultBean.centerOfGravityType,
            fountScore = resultBean.fountScore,
            fountType = resultBean.fountType,
            fontSize = resultBean.fontSize,
            compareType = 1,
            batchType = 1,
            handWriteStandard = currentStandardWord,
            standardType = 1,
            charIdOriginal = if (task.isYoungCohesion) OfflineDataActivity.getRectCharId(
                task.activity,
                task.homeworkDetailBean, task.rectId,
                2
            ) else task.homeworkDetailBean.charId
        )

        // The key matches the entity's charId. For a young-cohesion task it is "0000" plus textId
        // (textId "12" gives "000012"), and charIdOriginal comes from getRectCharId. Otherwise
        // both are the homework charId. exemplary is 1 when the score is 85 or more (90 gives 1,
        // 84 gives 0). isFreeWord is 1 when WordCoordinateManager rejects the coordinate index.
        OfflineDataActivity.saveCopyBook(
            task.activity, copyBook,
            if (task.isYoungCohesion) "0000" + task.homeworkDetailBean.textId else task.homeworkDetailBean.charId
        )

        // Passes false as the second argument, whereas ResultCallback passes true on every path.
        OfflineDataActivity.finishItem(
            task.activity,
            false,
            task.index,
            task.offlineBean,
            task.isYoungCohesion,
            task.homeworkDetailBean,
            task.strokeView,
            task.doneCallback
        )

    }
}

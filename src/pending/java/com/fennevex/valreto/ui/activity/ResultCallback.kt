/*
 * Handles the outcome of recognizing which character was written for one item. It works on the UI
 * thread. If the recognized word matches a stored standard word, it loads that standard and scores
 * the written strokes against it with WordScore. It then saves a copybook entity and finishes the
 * item. If recognition fails, the word is empty, or no standard word matches, it saves only the
 * item's coordinates under the page id and finishes the item. Every path ends in finishItem with
 * true and the task's doneCallback.
 */
package com.fennevex.valreto.ui.activity

import app.util.AppHelper
import app.util.UserSession
import app.pen.time.WordCoordinateManager
import com.fennevex.valreto.room.ValreToDatabase
import com.fennevex.valreto.room.bean.CopyBookEntity
import ry.write.score.WordScore
import java.io.File

/**
 * filesPath is the root that holds the "standard" directory. compareFile is the written sample
 * that gets scored against the standard.
 */
class ResultCallback(
    val task: CompareScoreTask,
    private val filesPath: String,
    private val compareFile: File
) : (Boolean, String) -> Unit {
    override fun invoke(flag: Boolean, word: String) {
        // The database lookup runs inside this runnable. Scoring runs later, in the callback given
        // to loadStandardWord.
        task.activity.runOnUiThread(Runnable {
            // An empty word is treated like a failed recognition even when flag is true.
            if (flag && word.isNotEmpty()) {
                // Stays empty when no row matches the word, which sends control to the
                // coordinates-only branch.
                var currentStandardWord = ""
                val standardWord =
                    ValreToDatabase.getInstance(task.activity)
                        .standardWordDao()
                        .getStandardWordByName(word)
                if (standardWord != null) {
                    currentStandardWord = standardWord.name
                }
                // Also false when the matched row's name is itself empty.
                if (currentStandardWord.isNotEmpty()) {
                    //加载到标准字
                    OfflineDataActivity.loadStandardWord(
                        task.activity,
                        task.homeworkDetailBean.ailPrefix,
                        currentStandardWord
                    ) {
                        // The per-character standard is read from filesPath/standard/<word>.txt.
                        // For a word W, that is standard/W.txt.
                        val standard = File(
                            File(filesPath, "standard"),
                            "$currentStandardWord.txt"
                        )

                        // strokes.txt and words.txt are shared files that sit in the same standard
                        // directory as the per-character file.
                        val strokes = File(File(filesPath, "standard"), "strokes.txt")

                        val words = File(File(filesPath, "standard"), "words.txt")

                        val wordScore = WordScore()
                        // All four files are passed as absolute paths. The last argument is 3 when
                        // AppHelper.isNumeric accepts the word and 1 otherwise.
                        val resultBean = wordScore.score(
                            standard.absolutePath,
                            compareFile.absolutePath,
                            words.absolutePath,
                            strokes.absolutePath,
                            if (AppHelper.isNumeric(
                                    currentStandardWord
                                )
                            ) 3 else 1
                        )
                        //===================文字识别成功=====================
                        val ss = resultBean.score
                        // As in CompareResultHandler, null text fields become empty strings and
                        // the scores are copied as they are.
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
                            charId = "000003" + task.homeworkDetailBean.pageId,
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
                            handWriteStandard = currentStandardWord
                        )

                        // Here both the charId and the storage key are "000003" plus the page id
                        // (page id "7" gives "0000037"). No standardType or charIdOriginal is
                        // passed. The same rule applies: exemplary is 1 at a score of 85 or more.
                        // isFreeWord is 1 when the coordinate index is not valid.
                        OfflineDataActivity.saveCopyBook(
                            task.activity, copyBook,
                            "000003" + task.homeworkDetailBean.pageId
                        )

                        // Reached only after the scored entity has been handed to saveCopyBook.
                        OfflineDataActivity.finishItem(
                            task.activity,
                            true,
                            task.index,
                            task.offlineBean,
                            task.isYoungCohesion,
                            task.homeworkDetailBean,
                            task.strokeView,
                            task.doneCallback
                        )
                    }
                } else {
                    // No usable standard word was found, so only the stroke position is stored,
                    // keyed by the homework page id, before the item is finished.
                    OfflineDataActivity.saveCoordinates(
                        task.activity,
                        task.coordinateBean,
                        task.homeworkDetailBean.pageId
                    )
                    OfflineDataActivity.finishItem(
                        task.activity,
                        true,
                        task.index,
                        task.offlineBean,
                        task.isYoungCohesion,
                        task.homeworkDetailBean,
                        task.strokeView,
                        task.doneCallback
                    )
                }
            } else {
                // Recognition failed or gave an empty word. This takes the same fallback as the
                // no-match branch: save the coordinates, then finish the item.
                OfflineDataActivity.saveCoordinates(
                    task.activity,
                    task.coordinateBean,
                    task.homeworkDetailBean.pageId
                )
                // Same arguments as the other two finishItem calls, so the caller's doneCallback
                // is reached the same way whichever branch ran.
                OfflineDataActivity.finishItem(
                    task.activity,
                    true,
                    task.index,
                    task.offlineBean,
                    task.isYoungCohesion,
                    task.homeworkDetailBean,
                    task.strokeView,
                    task.doneCallback
                )
            }
        })

    }
}

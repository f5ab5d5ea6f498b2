/*
 * Filters each pen dot for the copybook screen and returns true only when the dot should be drawn
 * on the stroke view. While writing, dots go to the pen manager's queue unless their rect already
 * has saved data. Otherwise the dot's book, page and pattern are matched against the activity's to
 * set isScoreReady, handle special rects and warn about a wrong word or page. When the pen moves
 * to a new rect, the previous rect's stroke is committed. isScoreReady, strokeMode, pendingRectId
 * and currentRectId live on the activity and carry across calls.
 */
package com.fennevex.valreto.ui.activity

import app.util.AppHelper
import app.util.PlayAudioManager
import app.util.ToastHelper
import app.ble.gatt.Dot
import app.bluetooth.scan.PenManager
import app.pen.time.WordCoordinateManager
import app.ink.model.CoordinateBean
import com.weldadex.lib.pen.model.DotUnit
import com.weldadex.lib.pen.ui.view.StrokeView
import com.fennevex.valreto.R
import com.fennevex.valreto.room.ValreToDatabase

internal class PenUnitHandler(private val activity: CopyBookActivity) : (DotUnit) -> Boolean {

    override fun invoke(unit: DotUnit): Boolean {
        // In writing mode the dot is only queued and false is returned, so none of the scoring
        // logic below runs.
        if (activity.isWriting) {
            // Rect 0 dots are queued unconditionally. Dots in a rect that already has rows for
            // this user and word are dropped.
            if (unit.rectId != 0) {
                val writtenData =
                    ValreToDatabase.getInstance(activity).copyBookDao().getDataByRectId(
                        activity.userId,
                        activity.wordId,
                        unit.rectId
                    )
                if (writtenData.isEmpty()) {
                    PenManager.getInstance().enqueueDot(unit)
                }
            } else {
                PenManager.getInstance().enqueueDot(unit)
            }
            return false
        }

        // Reset first so every path below decides readiness afresh.
        activity.isScoreReady = false

        // Book, page and pattern all match, so the dot belongs to the current word and the
        // wrong-page counter strokeMode is cleared.
        if (activity.bookId == unit.bookId && activity.pageId == unit.pageId &&
            activity.patternId == unit.patternId
        ) {
            activity.strokeMode = 0
            if (unit.rectId == 0) {
                // 在书写区域外
                activity.isScoreReady = true
                PenManager.getInstance().clearDotQueue()
                PlayAudioManager.getInstance().playAsset("commit_outsize_area.mp3", activity)
            } else {
                when (unit.rectId) {

                    // Rect 22 is not drawn; it clears the queue and opens the video activity with
                    // the practice image and demonstration video URLs.
                    22 -> {
                        activity.isScoreReady = false
                        PenManager.getInstance().clearDotQueue()
                        PlayVideoActivity.start2(
                            activity,
                            activity.practiceImageUrl,
                            activity.writeDemonstrationVideoUrl
                        )
                    }

                    // Rect 23 only clears the queue and is never drawn.
                    23 -> {
                        activity.isScoreReady = false
                        PenManager.getInstance().clearDotQueue()
                    }

                    else -> {
                        // 已经画过的横线，不可以再画
                        val writtenData =
                            ValreToDatabase.getInstance(activity).copyBookDao().getDataByRectId(
                                activity.userId,
                                activity.wordId,
                                unit.rectId
                            )
                        // A rect with no saved rows for this user and word accepts the dot; an
                        // already written rect rejects it and clears the queue.
                        if (writtenData.isEmpty()) {
                            activity.isScoreReady = true
                        } else {
                            activity.isScoreReady = false
                            PenManager.getInstance().clearDotQueue()
                        }
                        if (unit.type == Dot.ActionType.PEN_DOWN) {
                            // On pen-down in a rect other than pendingRectId, the pending rect's
                            // stroke is committed and preview starts after the commit; this is
                            // skipped while pendingRectId is -1. The !! throws if cellByNumber
                            // returns null. Both rect ids then move to the new rect.
                            if (activity.pendingRectId != -1 && activity.pendingRectId != unit.rectId) {
                                val rectCoord: CoordinateBean? = WordCoordinateManager.getInstance().cellByNumber(
                                    unit.rectId
                                )
                                activity.commitStroke(
                                    rectCoord!!,
                                    false,
                                    activity.pendingRectId
                                ) {
                                    activity.startPreview()
                                }
                            }
                            activity.currentRectId = unit.rectId
                            activity.pendingRectId = unit.rectId
                        }
                    }
                }
            }

        } else {
            // A dot not matching book, page and pattern is never drawn.
            activity.isScoreReady = false
            PenManager.getInstance().clearDotQueue()
            // Same book and page but another pattern: the wrong-cell warning plays on every such
            // dot.
            if (activity.bookId == unit.bookId && activity.pageId == unit.pageId) {
                // 书写田字格的顺序不对
                PlayAudioManager.getInstance().playAsset("pen_write_error_word.mp3", activity)
                ToastHelper.showResource(R.string.copy_book_not_current_word_tips)
                activity.strokeMode = 0
            } else if (activity.bookId != 0 && activity.pageId != 0) {
                // 书写了别的页面
                activity.strokeMode += 1
                // strokeMode counts consecutive dots on another page, and the warning fires on the
                // 21st. Counts 1 to 20 stay silent; at 21 the counter returns to 0. Any other path
                // resets it, so the count must be unbroken.
                if (activity.strokeMode > 20) {
                    activity.strokeMode = 0
                    PlayAudioManager.getInstance().playAsset("pen_write_error_page.mp3", activity)
                    ToastHelper.showResource(R.string.copy_book_not_current_page_tips)
                }
            } else {
                // With bookId or pageId at 0, no page warning is given and the counter is cleared.
                activity.strokeMode = 0
            }
        }

        if (unit.type == Dot.ActionType.PEN_UP && activity.isScoreReady && unit.rectId != 0) {
            // The same commit check runs on pen-up for a ready dot inside a rect. If a pen-down in
            // this rect already set pendingRectId, the check is false and the commit is not
            // repeated.
            if (activity.pendingRectId != -1 && activity.pendingRectId != unit.rectId) {
                val rectCoord: CoordinateBean? = WordCoordinateManager.getInstance().cellByNumber(
                    unit.rectId
                )
                activity.commitStroke(
                    rectCoord!!,
                    false,
                    activity.pendingRectId
                ) {
                    activity.startPreview()
                }
            }
            activity.currentRectId = unit.rectId
            activity.pendingRectId = unit.rectId
        }

        // currentUnit records every dot that reaches here, drawn or not.
        activity.currentUnit = unit
        // Ready dots are drawn on the stroke view and the score dialog is dismissed before true is
        // returned.
        if (activity.isScoreReady) {
            activity.findViewById<StrokeView>(R.id.stroke_view).enqueueDot(
                unit
            )
            AppHelper.dismissFragment(activity.scoreDialog)
            return true
        }
        return false
    }
}

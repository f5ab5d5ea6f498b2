/*
 * Routes each pen dot. In stroke mode it only queues dots whose rect id is 0 or has no copy-book
 * row. Otherwise it compares the dot's book and page with the current ones, sets the handled flag
 * and may open a video. When the rect changes it saves the previous rect's strokes, then records
 * and shows the dot. It returns true only while drawing in non-stroke mode.
 */
package com.fennevex.valreto.ui.activity

import app.util.AppHelper
import app.util.Logger
import app.util.PlayAudioManager
import app.util.ToastHelper
import app.ble.gatt.Dot
import app.bluetooth.scan.PenManager
import app.pen.time.WordCoordinateManager
import com.weldadex.lib.pen.model.DotUnit
import com.weldadex.lib.pen.ui.view.StrokeView
import com.fennevex.valreto.R
import com.fennevex.valreto.room.ValreToDatabase

class PenEventHandler(
    private val activity: CopyBookYoungCohesionActivity
) : (DotUnit) -> Boolean {

    override fun invoke(unit: DotUnit): Boolean {
        if (activity.isStrokeMode) {
            // Rect 0 dots are always queued; other dots only when the database has no row for this
            // copy book, serial and rect.
            if (unit.rectId == 0) {
                PenManager.getInstance().enqueueDot(unit)
            } else if (
                ValreToDatabase.getInstance(activity)
                    .copyBookDao()
                    .getDataByRectId(activity.copyBookId, activity.bookSerial, unit.rectId)
                    .isEmpty()
            ) {
                PenManager.getInstance().enqueueDot(unit)
            }
        } else {
            activity.setPenHandled(false)
            // A dot on the current book and page resets the wrong-page counter before its rect is
            // examined.
            if (activity.currentBookId == unit.bookId && activity.currentPageId == unit.pageId) {
                activity.errorPageCount = 0
                // Rect 0 counts as handled but drops any queued dots.
                if (unit.rectId == 0) {
                    activity.setPenHandled(true)
                    PenManager.getInstance().clearDotQueue()
                } else if (activity.stepIndex == 0) {
                    if (unit.rectId == 25) {
                        activity.setPenHandled(false)
                        PlayVideoActivity.start2(activity, activity.videoUrl, activity.thumbUrl, false)
                    } else {
                        activity.setPenHandled(true)
                    }
                } else if (unit.rectId >= 25) {
                    activity.setPenHandled(false)
                    PenManager.getInstance().clearDotQueue()
                    PlayVideoActivity.start2(
                        activity,
                        activity.getVideoPreviewUrl(0, unit.rectId),
                        activity.getVideoPreviewUrl(1, unit.rectId)
                    )
                } else {
                    // A rect that already has a copy-book row is unhandled and clears the queue; a
                    // rect without one is handled.
                    val sameRect = ValreToDatabase.getInstance(activity)
                        .copyBookDao()
                        .getDataByRectId(activity.copyBookId, activity.bookSerial, unit.rectId)
                        .isNotEmpty()
                    if (sameRect) {
                        activity.setPenHandled(false)
                        PenManager.getInstance().clearDotQueue()
                    } else {
                        activity.setPenHandled(true)
                    }
                    if (unit.type == Dot.ActionType.PEN_DOWN) {
                        // On pen down in a rect other than the current one, strokes are saved for
                        // the previous rect and the page reloads; this is skipped while
                        // currentRectId is -1.
                        if (activity.currentRectId != -1 && activity.currentRectId != unit.rectId) {
                            val cache = WordCoordinateManager.getInstance()
                                .createPenCache(unit.rectId, 2, activity.currentPageId)
                            activity.saveAndShowStroke(cache, false, activity.currentRectId) {
                                activity.reloadPage()
                            }
                        }
                        activity.markRect(unit.rectId)
                        activity.setCurrentRect(unit.rectId)
                    }
                }
            } else {
                activity.setPenHandled(false)
                PenManager.getInstance().clearDotQueue()
                if (activity.currentBookId == unit.bookId && activity.currentPageId == unit.pageId) {
                    PlayAudioManager.getInstance().playAsset("pen_write_error_word.mp3", activity)
                    ToastHelper.showResource(R.string.copy_book_not_current_word_tips)
                    activity.errorPageCount = 0
                } else {
                    // Off-page dots count up only when a book and page id are set. For example,
                    // the fifth such dot plays the wrong-page audio and toast and resets the count
                    // to 0. A zero book or page id resets the count at once.
                    if (activity.currentBookId != 0 && activity.currentPageId != 0) {
                        activity.errorPageCount += 1
                        Logger.logDebug("Robin", "mCurrentErrorPageCounts: ${activity.errorPageCount}")
                        if (activity.errorPageCount >= 5) {
                            activity.errorPageCount = 0
                            PlayAudioManager.getInstance().playAsset("pen_write_error_page.mp3", activity)
                            ToastHelper.showResource(R.string.copy_book_not_current_page_tips)
                        }
                    } else {
                        activity.errorPageCount = 0
                    }
                }
            }

            // Pen up while drawing repeats the rect switch for non-zero rects, but the save is
            // skipped in step 0.
            if (unit.type == Dot.ActionType.PEN_UP && activity.isDrawing && unit.rectId != 0) {
                if (activity.currentRectId != -1 && activity.currentRectId != unit.rectId && activity.stepIndex != 0) {
                    val cache = WordCoordinateManager.getInstance()
                        .createPenCache(unit.rectId, 2, activity.currentPageId)
                    activity.saveAndShowStroke(cache, false, activity.currentRectId) {
                        activity.reloadPage()
                    }
                }
                activity.markRect(unit.rectId)
                activity.setCurrentRect(unit.rectId)
            }

            // Each non-stroke dot scrolls the view toward its coordinates and is recorded and
            // shown. Only while drawing is it also fed to the stroke view and the method returns
            // true.
            activity.scrollToStroke(unit.x, unit.y)
            if (activity.isDrawing) {
                activity.findViewById<StrokeView>(R.id.stroke_view).enqueueDot(unit)
                activity.recordDot(unit)
                activity.showDot(unit)
                AppHelper.deepCopy(activity.recordList)
                return true
            }
            activity.recordDot(unit)
            activity.showDot(unit)
        }
        return false
    }
}

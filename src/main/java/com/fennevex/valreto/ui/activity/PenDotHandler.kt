/*
 * Routes each pen dot by the activity's flags and the dot's book, page and cell ids: it is queued
 * in PenManager, drawn on the stroke view, or only recorded. When the pen enters a different cell,
 * the previously selected cell is scored through scoreStroke, and completion returns via the
 * SwitchRect callbacks. All state lives in the activity and is read and written through its static
 * accessors.
 */
package com.fennevex.valreto.ui.activity

import android.view.View
import android.widget.LinearLayout
import app.ble.gatt.Dot
import app.bluetooth.scan.PenManager
import app.pen.time.WordCoordinateManager
import app.ui.dialog.LoadingDialog
import app.util.AppHelper
import app.util.ToastHelper
import com.weldadex.lib.pen.model.DotUnit
import com.weldadex.lib.pen.ui.view.StrokeView
import com.fennevex.valreto.R
import com.fennevex.valreto.room.ValreToDatabase

/**
 * Handles each pen dot: queues it while the stroke view is not ready, otherwise checks book, page and
 * cell, scores the previous cell when the pen moves to another one, and draws the dot.
 * Returns true when the dot was drawn on the stroke view.
 */
internal class PenDotHandler(
    val activity: OneWordPracticeActivity,
) : (DotUnit) -> Boolean {
    override fun invoke(dotUnit: DotUnit): Boolean {
        // When the stroke-view-ready flag is set, the dot can only be queued in PenManager, and
        // the method returns false without drawing.
        if (OneWordPracticeActivity.getStrokeViewReady(activity)) {
            // Cell 0 is always queued; any other cell is queued only when the copy book table has
            // no rows for this user, char and cell.
            if (dotUnit.rectId == 0) {
                PenManager.getInstance().enqueueDot(dotUnit)
            } else {
                val copyBook = ValreToDatabase.getInstance(activity).copyBookDao()
                if (copyBook.getDataByRectId(OneWordPracticeActivity.getUserId(activity),
                        OneWordPracticeActivity.getCharId(activity), dotUnit.rectId).isEmpty()) {
                    PenManager.getInstance().enqueueDot(dotUnit)
                }
            }
        } else {
            // Pen ready starts false for every dot, so only the matching-book branch below can
            // make this dot drawable.
            OneWordPracticeActivity.setPenReady(activity, false)
            val layoutTop = activity.findViewById(R.id.layout_top) as LinearLayout
            // Same book, and either the top layout is visible or the page matches; for example,
            // the same book and page with the top layout hidden still enters here.
            if (OneWordPracticeActivity.getBookId(activity) == dotUnit.bookId
                && (layoutTop.visibility == View.VISIBLE
                || OneWordPracticeActivity.getPageId(activity) == dotUnit.pageId)) {
                if (dotUnit.rectId == 0) {
                    OneWordPracticeActivity.setPenReady(activity, true)
                    PenManager.getInstance().clearDotQueue()
                } else {
                    val copyBook = ValreToDatabase.getInstance(activity).copyBookDao()
                    if (copyBook.getDataByRectId(OneWordPracticeActivity.getUserId(activity),
                            OneWordPracticeActivity.getCharId(activity), dotUnit.rectId).isEmpty()) {
                        // A cell with no stored copy book rows accepts ink; a cell with rows
                        // blocks the pen and drops the queued dots.
                        OneWordPracticeActivity.setPenReady(activity, true)
                    } else {
                        OneWordPracticeActivity.setPenReady(activity, false)
                        PenManager.getInstance().clearDotQueue()
                    }
                    if (dotUnit.type == Dot.ActionType.PEN_DOWN) {
                        // -1 means no cell is selected yet, so a first pen-down only records the
                        // cell; for example, with cell 4 selected, a pen-down in 7 scores 4 and
                        // then selects 7.
                        if (OneWordPracticeActivity.getSelectedRectId(activity) != -1
                            && OneWordPracticeActivity.getSelectedRectId(activity) != dotUnit.rectId) {
                            val wordCoordinateManager = WordCoordinateManager.getInstance()
                            val coordinateBean = wordCoordinateManager.cellByNumber(
                                dotUnit.rectId,
                                3
                            )
                            // The cell looked up for the new rect id is passed together with the
                            // old selected id, so scoring happens before the selection changes
                            // below.
                            OneWordPracticeActivity.scoreStroke(activity, coordinateBean, false, OneWordPracticeActivity.getSelectedRectId(activity), completeCallback = SwitchRectPenDownCallback(this))
                        }
                        OneWordPracticeActivity.setCurrentRectId(activity, dotUnit.rectId)
                        OneWordPracticeActivity.setSelectedRectId(activity, dotUnit.rectId)
                    }
                }
            } else if (OneWordPracticeActivity.getPageId(activity) != dotUnit.pageId) {
                OneWordPracticeActivity.setPenReady(activity, false)
                if (OneWordPracticeActivity.isStrokeDataLoaded(activity)) {
                    PenManager.getInstance().enqueueDot(dotUnit)
                }
                // The first pen-down of an unrestored view marks the stroke data loaded, queues
                // the dot, shows loading and asks the activity to save strokes, passing
                // ClearStrokeViewCallback.
                if (dotUnit.type == Dot.ActionType.PEN_DOWN && !OneWordPracticeActivity.isViewRestored(activity)) {
                    OneWordPracticeActivity.setStrokeDataLoaded(activity, true)
                    PenManager.getInstance().enqueueDot(dotUnit)
                    OneWordPracticeActivity.setViewRestored(activity, true)
                    LoadingDialog.show(activity)
                    OneWordPracticeActivity.ensureStrokeSaved(activity, ClearStrokeViewCallback(this))
                }
            } else {
                // Different book on the same page: the dot is rejected, queued dots are dropped
                // and a toast is shown.
                OneWordPracticeActivity.setPenReady(activity, false)
                PenManager.getInstance().clearDotQueue()
                ToastHelper.showResource(R.string.copy_book_not_current_book)
            }
            // Once the view is restored, a dot is only stored as the current pen dot and the
            // method returns false.
            if (OneWordPracticeActivity.isViewRestored(activity)) {
                OneWordPracticeActivity.setCurrentPenDot(activity, dotUnit)
            } else {
                // A pen-up on a ready pen repeats the cell-switch check from pen-down: score the
                // old cell if it differs, then select this one.
                if (dotUnit.type == Dot.ActionType.PEN_UP && OneWordPracticeActivity.isPenReady(activity)) {
                    if (dotUnit.rectId != 0) {
                        if (OneWordPracticeActivity.getSelectedRectId(activity) != -1
                            && OneWordPracticeActivity.getSelectedRectId(activity) != dotUnit.rectId) {
                            val wordCoordinateManager2 = WordCoordinateManager.getInstance()
                            val coordinateBean2 = wordCoordinateManager2.cellByNumber(
                                dotUnit.rectId,
                                3
                            )
                            OneWordPracticeActivity.scoreStroke(activity, coordinateBean2, false, OneWordPracticeActivity.getSelectedRectId(activity), completeCallback = SwitchRectPenUpCallback(this))
                        }
                        OneWordPracticeActivity.setCurrentRectId(activity, dotUnit.rectId)
                        OneWordPracticeActivity.setSelectedRectId(activity, dotUnit.rectId)
                    }
                }
                // Every dot that reaches this point scrolls the view, whether it is drawn or not.
                OneWordPracticeActivity.scrollToPenPoint(activity, dotUnit.x, dotUnit.y)
                // Only a ready pen draws the dot and hides the score result dialog; both branches
                // keep it as the pending and last dot.
                return if (OneWordPracticeActivity.isPenReady(activity)) {
                    (activity.findViewById(R.id.stroke_view) as StrokeView).enqueueDot(dotUnit)
                    OneWordPracticeActivity.setPendingDot(activity, dotUnit)
                    OneWordPracticeActivity.setLastPenDot(activity, dotUnit)
                    AppHelper.dismissFragment(
                        OneWordPracticeActivity.getScoreResultDialog(activity)
                    )
                    true
                } else {
                    OneWordPracticeActivity.setPendingDot(activity, dotUnit)
                    OneWordPracticeActivity.setLastPenDot(activity, dotUnit)
                    false
                }
            }
        }
        // Every path that does not draw the dot ends here with false.
        return false
    }
}

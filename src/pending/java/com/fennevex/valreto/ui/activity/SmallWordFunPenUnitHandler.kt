/*
 * Routes each pen dot: in copy-book mode it may only be queued in the pen manager; otherwise book
 * and rectangle checks decide whether the pen is active and which rectangle is selected. True is
 * returned only when an active stroke draws the dot and the current page is saved.
 */
package com.fennevex.valreto.ui.activity

import app.ble.gatt.Dot
import app.util.AppHelper
import app.util.ToastHelper
import com.weldadex.lib.pen.model.DotUnit
import com.weldadex.lib.pen.ui.view.StrokeView
import com.fennevex.valreto.R

class SmallWordFunPenUnitHandler(
    private val activity: SmallWordFunActivity
) : (DotUnit) -> Boolean {
    override fun invoke(evt: DotUnit): Boolean {
        // In copy-book mode a dot is never drawn here, and the method returns false.
        if (activity.isCopyBookMode()) {
            // A dot for a rectangle with stored rows is dropped; a rectId 0 dot is always queued.
            if (evt.rectId != 0) {
                val existing = com.fennevex.valreto.room.ValreToDatabase.getInstance(activity).copyBookDao().getDataByRectId(activity.getBookType(), activity.getBookName(), evt.rectId)
                if (existing.isEmpty()) {
                    app.bluetooth.scan.PenManager.getInstance().enqueueDot(evt)
                }
            } else {
                app.bluetooth.scan.PenManager.getInstance().enqueueDot(evt)
            }
            return false
        }
        activity.setPenActive(false)
        val eventBookId = (evt.bookId)
        if (activity.getCurrentBookId() == eventBookId) {
            // rectId 0 activates the pen and discards queued dots; in selection mode it also sets
            // rect code 1.
            if (evt.rectId == 0) {
                activity.setPenActive(true)
                app.bluetooth.scan.PenManager.getInstance().clearDotQueue()
                if (activity.isRectSelectionMode()) {
                    activity.setRectCode(1)
                }
            } else {
                // This value is true when no stored rows exist, so the else branch below handles
                // an unwritten rectangle.
                val existsInLib = com.fennevex.valreto.room.ValreToDatabase.getInstance(activity).copyBookDao().getDataByRectId(activity.getBookType(), activity.getBookName(), evt.rectId).isEmpty()
                // A rectangle with stored rows disables the pen and clears the queue; an empty one
                // activates it.
                if (!existsInLib) {
                    activity.setPenActive(false)
                    app.bluetooth.scan.PenManager.getInstance().clearDotQueue()
                } else {
                    activity.setPenActive(true)
                    if (!activity.isRectSelectionMode()) {
                        activity.setAwaitingRect(true)
                    }
                }
                if (evt.type == Dot.ActionType.PEN_DOWN) {
                    // On pen down in a rectangle other than the selected one, the old selection is
                    // switched away without saving; -1 is treated as none.
                    if (activity.getSelectedRectId() != -1 && activity.getSelectedRectId() != evt.rectId) {
                        val saveCache = app.pen.time.WordCoordinateManager.getInstance().cellByNumber(
                            evt.rectId,
                            4
                        )
                        activity.switchRect(saveCache, saveInfo = false, rectId = activity.getSelectedRectId(), callback = { activity.reconnectPen() })
                    }
                    activity.selectRect(evt.rectId)
                    activity.markRectActive(evt.rectId)
                }
            }
        } else {
            activity.setPenActive(false)
            app.bluetooth.scan.PenManager.getInstance().clearDotQueue()
            ToastHelper.showResource(R.string.copy_book_not_current_book)
        }
        // Pen up repeats the switch and selection, so a stroke ending in another rectangle selects
        // it.
        if (evt.type == Dot.ActionType.PEN_UP && activity.isStrokeActive()) {
            if (evt.rectId != 0) {
                if (activity.getSelectedRectId() != -1 && activity.getSelectedRectId() != evt.rectId) {
                    val saveCache = app.pen.time.WordCoordinateManager.getInstance().cellByNumber(
                        evt.rectId,
                        4
                    )
                    activity.switchRect(saveCache, saveInfo = false, rectId = activity.getSelectedRectId(), callback = { activity.reconnectPen() })
                }
                activity.selectRect(evt.rectId)
                activity.markRectActive(evt.rectId)
            } else if (activity.isRectSelectionMode()) {
                activity.setRectCode(1)
            }
        }
        activity.updateCursor(evt.x, evt.y)
        if (activity.isStrokeActive()) {
            // Recording and a new stroke start only when not paused and inside a rectangle.
            if (!activity.isPaused() && evt.rectId != 0) {
                activity.setRecording(true)
                activity.startNewStroke()
            }
            // An active stroke is queued to the view, handled and drawn, then the page is saved.
            activity.findViewById<StrokeView>(R.id.stroke_view).enqueueDot(evt)
            activity.handleDot(evt)
            activity.drawUnit(evt)
            AppHelper.saveStroke(activity.getCurrentPage())
            return true
        } else {
            activity.handleDot(evt)
            activity.drawUnit(evt)
        }
        return false
    }
}

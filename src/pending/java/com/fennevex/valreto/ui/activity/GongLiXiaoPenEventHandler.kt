/*
 * Routes each pen dot either to the pen manager's queue or into the on-screen writing flow. It
 * returns true only when the dot is drawn into the stroke view. In copy-book mode, a dot is queued
 * unless it has a nonzero rect id that matches a stored copy-book entry for the current course and
 * book version. In every other mode the busy flag is updated and the selected rect switches on pen
 * down, and also on pen up in stroke-view mode. The cursor then moves and the dot is recorded.
 */
package com.fennevex.valreto.ui.activity

import app.ble.gatt.Dot
import app.util.AppHelper
import app.util.ToastHelper
import app.bluetooth.scan.PenManager
import app.pen.time.WordCoordinateManager
import com.weldadex.lib.pen.model.DotUnit
import com.weldadex.lib.pen.ui.view.StrokeView
import com.fennevex.valreto.R
import com.fennevex.valreto.room.ValreToDatabase

class GongLiXiaoPenEventHandler(val activity: GongLiXiaoActivity) : (DotUnit) -> Boolean {
    override fun invoke(dot: DotUnit): Boolean {
        // Copy-book mode returns false for every dot; it only decides whether the pen manager
        // should queue the dot.
        if (isCopyBookMode(activity)) {
            // A rect id of 0 skips the database lookup, and the dot is queued directly.
            if (dot.rectId != 0) {
                val copyBooks =
                    ValreToDatabase.getInstance(activity).copyBookDao().getDataByRectId(
                        getCourseCode(activity), getBookVersion(activity), dot.rectId
                    )
                if (copyBooks.isEmpty()) {
                    PenManager.getInstance().enqueueDot(dot)
                }
            } else {
                PenManager.getInstance().enqueueDot(dot)
            }
        } else {
            // Busy is reset to false before the branches below set their own value.
            setPenBusy(activity, false)
            if (getCurrentBookId(activity) == dot.bookId) {
                // A rect id of 0 within the current book marks the pen busy and drops all queued
                // dots.
                if (dot.rectId == 0) {
                    setPenBusy(activity, true)
                    PenManager.getInstance().clearDotQueue()
                } else {
                    val copyBooks =
                        ValreToDatabase.getInstance(activity).copyBookDao().getDataByRectId(
                            getCourseCode(activity),
                            getBookVersion(activity),
                            dot.rectId
                        )
                    // If this rect has no stored copy-book entry, the pen is marked busy. If an
                    // entry matches, the pen is not busy and the queue is cleared.
                    if (copyBooks.isEmpty()) {
                        setPenBusy(activity, true)
                    } else {
                        setPenBusy(activity, false)
                        PenManager.getInstance().clearDotQueue()
                    }
                    if (dot.type == Dot.ActionType.PEN_DOWN) {
                        // 根据 rectId 生成一个 Cell
                        if (getCurrentRectId(activity) != -1 && getCurrentRectId(activity) != dot.rectId) {
                            var border = WordCoordinateManager.getInstance().cellByNumber(
                                dot.rectId, 5
                            )
                            openCopyBook(
                                activity,
                                border, false, getCurrentRectId(activity),
                                completeCallback = RectSwitchCallback(this)
                            )
                        }
                        // The new rect is stored only after openCopyBook is called, so that call
                        // still receives the previous rect id.
                        setCurrentRectId(activity, dot.rectId)
                        onRectSelected(activity, dot.rectId)
                    }
                }
            } else {
                setPenBusy(activity, false)
                PenManager.getInstance().clearDotQueue()
                ToastHelper.showResource(R.string.copy_book_not_current_book)
            }
            // In stroke-view mode, a pen up inside a nonzero rect repeats the same rect switch,
            // this time with the retry callback.
            if (dot.type == Dot.ActionType.PEN_UP && isStrokeViewMode(activity) && dot.rectId != 0) {
                if (getCurrentRectId(activity) != -1 && getCurrentRectId(activity) != dot.rectId) {
                    var border = WordCoordinateManager.getInstance().cellByNumber(
                        dot.rectId, 5
                    )
                    openCopyBook(
                        activity,
                        border, false, getCurrentRectId(activity),
                        completeCallback = RectSwitchRetryCallback(this)
                    )
                }
                setCurrentRectId(activity, dot.rectId)
                onRectSelected(activity, dot.rectId)
            }
            // Outside copy-book mode every dot reaches this point, including dots from another
            // book that only triggered the toast.
            updateCursor(activity, dot.x, dot.y)
            if (isStrokeViewMode(activity)) {
                activity.findViewById<StrokeView>(R.id.stroke_view).enqueueDot(dot)
                recordDot(activity, dot)
                onDotRecorded(activity, dot)
                AppHelper.deepCopy(getStrokeList(activity))
                // Only stroke-view mode returns true, after the dot has been drawn, recorded and
                // reported.
                return true
            }
            recordDot(activity, dot)
            onDotRecorded(activity, dot)
        }
        return false
    }
}

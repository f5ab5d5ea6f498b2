/*
 * Consumes the pen's queued dots, drops the queue once a dot lands in a rectangle that already has
 * a saved copy-book record for the activity's user and word, and otherwise passes each dot to
 * DotCacheHelper and the stroke_view StrokeView. Along the way it writes shared writing state on
 * CopyBookActivity: isWriting, pendingRectId, currentRectId and currentUnit.
 */
package com.fennevex.valreto.ui.activity

import app.ble.gatt.Dot
import app.bluetooth.scan.PenManager
import app.cache.store.DotCacheHelper
import com.weldadex.lib.pen.ui.view.StrokeView
import com.fennevex.valreto.R
import com.fennevex.valreto.room.ValreToDatabase

class DotListenerRunnable(private val activity: CopyBookActivity) : Runnable {
    override fun run() {
        PenManager.instance.drainDotQueue { dot ->
            if (dot == null) {
                // A null dot marks the end of writing, so only the isWriting flag changes and
                // nothing is cached or drawn.
                activity.isWriting = false
            } else {
                // Dots with rectId 0 skip the database check and rectangle tracking but are still
                // cached and drawn below.
                if (dot.rectId != 0) {
                    val copyBookEntityList = ValreToDatabase.getInstance(activity).copyBookDao()
                        .getDataByRectId(
                            activity.userId,
                            activity.wordId,
                            dot.rectId
                        )
                    // A rectangle that is already recorded is not written again: the pending queue
                    // is discarded and this dot is neither cached nor drawn.
                    if (copyBookEntityList.isNotEmpty()) {
                        PenManager.instance.clearDotQueue()
                        return@drainDotQueue
                    }
                    // Only pen-down dots move the tracked rectangle, and rectangles 22 and 23
                    // never become the pending or current one.
                    if (dot.type == Dot.ActionType.PEN_DOWN && dot.rectId != 22 && dot.rectId != 23) {
                        activity.pendingRectId = dot.rectId
                        // 记录最新位置
                        activity.currentRectId = dot.rectId
                    }
                    // Unlike the rectangle fields, currentUnit follows every dot with a non-zero
                    // rectId, including moves and lifts.
                    activity.currentUnit = dot
                }
                DotCacheHelper.handleDot(dot)
                activity.findViewById<StrokeView>(R.id.stroke_view).enqueueDot(dot)
            }
        }
    }

}

package com.fennevex.valreto.ui.activity

import app.bluetooth.scan.PenManager
import app.cache.store.DotCacheHelper
import app.ble.gatt.Dot.ActionType
import com.weldadex.lib.pen.ui.view.StrokeView
import com.fennevex.valreto.R
import com.fennevex.valreto.room.ValreToDatabase

/**
 * Takes pen dots from the pen manager and draws them on the stroke view,
 * skipping rects that already have a saved result.
 */
class DotUnitPoller(
    private val activity: GongLiXiaoActivity,
) : Runnable {

    override fun run() {
        PenManager.getInstance().drainDotQueue {

            // A null dot ends the drained batch: the pen is marked idle and nothing else runs for
            // it.
            if (it === null) {
                setPenBusy(activity, false)
                return@drainDotQueue
            } else {
                updatePenPosition(activity, it.x, it.y)
            }
            val rectId = it.rectId
            // Rect id 0 skips the saved-result lookup, so the dot is cached and drawn directly.
            if (rectId == 0) {
                DotCacheHelper.handleDot(it)
                activity.findViewById<StrokeView>(R.id.stroke_view).enqueueDot(it)
            } else {

                // This lookup runs for every dot that has a nonzero rect id.
                val haveRect = ValreToDatabase.getInstance(activity).copyBookDao()
                    .getDataByRectId(getBookId(activity), getPageId(activity), rectId)
                if (haveRect.isEmpty()) {
                    // Only a pen-down switches the current rect and loads its data; later dots of
                    // the stroke keep that rect.
                    if (it.type === ActionType.PEN_DOWN) {
                        setCurrentRectId(activity, rectId)
                        loadRectData(activity, rectId)
                    }
                    addDotToStroke(activity, it)
                    DotCacheHelper.handleDot(it)
                    activity.findViewById<StrokeView>(R.id.stroke_view).enqueueDot(it)
                } else {
                    // The rect already has a saved result: drop the pending dots.
                    PenManager.getInstance().clearDotQueue()
                    return@drainDotQueue
                }
            }
        }
    }
}

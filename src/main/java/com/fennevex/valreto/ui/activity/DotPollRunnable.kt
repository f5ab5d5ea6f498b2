/*
 * Drains the pen's dot queue and routes each dot, first recording the pen position on the
 * activity. Dots with rectId 0 go straight to the dot cache and stroke view. Other dots are
 * checked against the copybook database for a saved result for that rect. If none exists, the dot
 * is saved as part of a stroke, caching is started once, and the dot is cached and drawn. All
 * stroke, cache and polling state lives on SmallWordFunActivity and is read and written through
 * its helpers.
 */
package com.fennevex.valreto.ui.activity

import app.ble.gatt.Dot
import app.bluetooth.scan.PenManager
import app.cache.store.DotCacheHelper
import com.weldadex.lib.pen.ui.view.StrokeView
import com.fennevex.valreto.R
import com.fennevex.valreto.room.ValreToDatabase

class DotPollRunnable(
    private val activity: SmallWordFunActivity
) : Runnable {

    override fun run() {
        PenManager.getInstance().drainDotQueue { dotUnit ->
            if (dotUnit == null) {
                // A null dot clears the polling flag. The return leaves only this lambda call, not
                // run().
                SmallWordFunActivity.setDotPolling(activity, false)
                return@drainDotQueue
            }

            SmallWordFunActivity.updatePenPosition(activity, dotUnit.x, dotUnit.y)

            // rectId 0 skips the database lookup and stroke saving. If a stroke had started, its
            // state is set to 1 before the dot is cached and drawn.
            if (dotUnit.rectId == 0) {
                if (SmallWordFunActivity.isStrokeStarted(activity)) {
                    SmallWordFunActivity.setStrokeState(activity, 1)
                }
                DotCacheHelper.handleDot(dotUnit)
                activity.findViewById<StrokeView>(R.id.stroke_view).enqueueDot(dotUnit)
                return@drainDotQueue
            }

            val rectData = ValreToDatabase.getInstance(activity).copyBookDao().getDataByRectId(
                SmallWordFunActivity.getUserId(activity),
                SmallWordFunActivity.getBookId(activity),
                dotUnit.rectId
            )

            // This rect already has a saved result: drop the queued dots
            if (rectData.isNotEmpty()) {
                // This empties the whole remaining queue, not just the current dot.
                PenManager.getInstance().clearDotQueue()
                return@drainDotQueue
            }

            // Only pen-down switches the current rect and loads its data, so later dots in the
            // stroke keep the rect chosen at pen-down.
            if (dotUnit.type == Dot.ActionType.PEN_DOWN) {
                SmallWordFunActivity.setCurrentRectId(activity, dotUnit.rectId)
                SmallWordFunActivity.loadRectData(activity, dotUnit.rectId)
            }

            if (!SmallWordFunActivity.isStrokeStarted(activity)) {
                SmallWordFunActivity.setStrokeStarted(activity, true)
            }

            SmallWordFunActivity.saveStroke(activity, dotUnit)

            // The flag makes startCache run only while the cache flag is false, not once per dot.
            if (!SmallWordFunActivity.isCacheStarted(activity)) {
                SmallWordFunActivity.setCacheStarted(activity, true)
                SmallWordFunActivity.startCache(activity)
            }

            DotCacheHelper.handleDot(dotUnit)
            activity.findViewById<StrokeView>(R.id.stroke_view).enqueueDot(dotUnit)
        }
    }
}

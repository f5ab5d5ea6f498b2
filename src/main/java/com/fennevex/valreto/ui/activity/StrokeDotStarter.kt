/*
 * Drains the pen manager's dot queue and routes each dot for OneWordPracticeActivity. A null entry
 * marks the stroke view as not ready, and every other dot first scrolls the view to its position.
 * Dots with rect id 0 are cached and drawn directly. Dots on a rect that has no copybook rows yet
 * for this user and character are also saved as the pending dot. A dot on a rect that already has
 * rows clears the whole queue instead of being drawn.
 */
package com.fennevex.valreto.ui.activity

import app.ble.gatt.Dot
import app.bluetooth.scan.PenManager
import app.cache.store.DotCacheHelper
import com.weldadex.lib.pen.ui.view.StrokeView
import com.fennevex.valreto.R
import com.fennevex.valreto.room.ValreToDatabase
import com.fennevex.valreto.ui.activity.OneWordPracticeActivity.Companion.getCharId3
import com.fennevex.valreto.ui.activity.OneWordPracticeActivity.Companion.getUserId
import com.fennevex.valreto.ui.activity.OneWordPracticeActivity.Companion.scrollToPenPoint
import com.fennevex.valreto.ui.activity.OneWordPracticeActivity.Companion.setCurrentRectId
import com.fennevex.valreto.ui.activity.OneWordPracticeActivity.Companion.setPendingDot
import com.fennevex.valreto.ui.activity.OneWordPracticeActivity.Companion.setSelectedRectId
import com.fennevex.valreto.ui.activity.OneWordPracticeActivity.Companion.setStrokeViewReady

class StrokeDotStarter(private val activity: OneWordPracticeActivity) : Runnable {
    override fun run() {
        PenManager.getInstance().drainDotQueue { unit ->
            if (unit == null) {
                setStrokeViewReady(activity, false)
            } else {
                scrollToPenPoint(activity, unit.x, unit.y)
                // Rect id 0 skips the database lookup and the pending-dot update.
                if (unit.rectId == 0) {
                    DotCacheHelper.handleDot(unit)
                    activity.findViewById<StrokeView>(R.id.stroke_view).enqueueDot(unit)
                } else if (ValreToDatabase.getInstance(activity).copyBookDao()
                        .getDataByRectId(
                            getUserId(activity),
                            getCharId3(activity),
                            unit.rectId
                        ).isEmpty()
                ) {
                    // Only pen-down dots change the selected and current rect, and rect ids 22 and
                    // 23 are excluded.
                    if (unit.type === Dot.ActionType.PEN_DOWN && unit.rectId != 22 && unit.rectId != 23) {
                        setSelectedRectId(activity, unit.rectId)
                        setCurrentRectId(activity, unit.rectId)
                    }
                    setPendingDot(activity, unit)
                    DotCacheHelper.handleDot(unit)
                    activity.findViewById<StrokeView>(R.id.stroke_view).enqueueDot(unit)
                } else {
                    // Drops the remaining queued dots as well as this one, so none of them reach
                    // the stroke view.
                    PenManager.getInstance().clearDotQueue()
                }
            }
            Unit
        }
    }

    }

/*
 * Loads cached strokes from the stroke view into GongLiXiaoActivity's stroke list, then calls
 * refreshStrokeList. A null cache leaves the list unchanged and only schedules a refresh 100 ms
 * later on the main thread.
 */
package com.fennevex.valreto.ui.activity

import com.weldadex.lib.pen.ui.view.StrokeView
import com.fennevex.valreto.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class GongLiXiaoStrokeViewSetup(
    private val activity: GongLiXiaoActivity,
) : () -> Unit {

    override fun invoke() {
        activity.findViewById<StrokeView>(R.id.stroke_view)
            .loadCache {
                if (it == null) {
                    // Nothing cached: refresh after a short delay.
                    GlobalScope.launch(Dispatchers.Main) {
                        // delay suspends rather than blocks, so the main thread stays free during
                        // the 100 ms wait.
                        delay(100L)
                        refreshStrokeList(activity)
                    }
                } else {
                    // Inside run, clear and addAll act on the returned list, so a repeated load
                    // replaces the strokes instead of appending to them.
                    getStrokeList(activity).run {
                        clear()
                        addAll(it)
                    }
                    refreshStrokeList(activity)
                }
            }
    }
}

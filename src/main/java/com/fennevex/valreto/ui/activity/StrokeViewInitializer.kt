/*
 * Loads cached strokes from the stroke view into the activity's stroke list, then has the activity
 * handle its source status.
 */
package com.fennevex.valreto.ui.activity

import app.ink.model.StrokeData
import com.weldadex.lib.pen.ui.view.StrokeView
import com.fennevex.valreto.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class StrokeViewInitializer(
    private val activity: CopyBookYoungCohesionActivity
) : () -> Unit {

    override fun invoke() {
        activity.findViewById<StrokeView>(R.id.stroke_view)
            .loadCache { strokes: ArrayList<StrokeData>? ->
                if (strokes == null) {
                    // nothing loaded: refresh again after a short delay
                    GlobalScope.launch(Dispatchers.Main) {
                        delay(100L)
                        activity.handleSourceStatus()
                    }
                    return@loadCache
                }

                // Clearing first makes the list equal to the loaded strokes instead of appending
                // them to earlier ones.
                activity.strokeList.clear()
                activity.strokeList.addAll(strokes)
                activity.handleSourceStatus()
            }
    }
}

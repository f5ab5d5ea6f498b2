/*
 * Loads the stroke view's cached strokes, then ends writing. A null result waits 100 ms on the
 * main thread before stopWriting; otherwise the activity's penStrokes are replaced with the loaded
 * list first.
 */
package com.fennevex.valreto.ui.activity

import app.ink.model.StrokeData
import com.weldadex.lib.pen.ui.view.StrokeView
import com.fennevex.valreto.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class AttachStrokeListener(private val activity: CopyBookActivity) : () -> Unit {

    override operator fun invoke() {
        activity.findViewById<StrokeView>(R.id.stroke_view).loadCache { strokes: ArrayList<StrokeData>? ->
            if (strokes == null) {
                GlobalScope.launch(Dispatchers.Main) {
                    delay(100)
                    activity.stopWriting()
                }
            } else {
                // Clearing before addAll makes penStrokes a copy of the cache rather than an
                // append to it.
                activity.penStrokes.clear()
                activity.penStrokes.addAll(strokes)
                activity.stopWriting()
            }
        }
    }
}

/*
 * Loads cached strokes into the stroke view and then starts stroke input. A null result retries
 * input after 100 ms on the main thread. Otherwise the activity's raw stroke list is first
 * replaced with the loaded strokes.
 */
package com.fennevex.valreto.ui.activity

import com.weldadex.lib.pen.ui.view.StrokeView
import com.fennevex.valreto.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import com.fennevex.valreto.ui.activity.OneWordPracticeActivity.Companion.getRawStrokes
import com.fennevex.valreto.ui.activity.OneWordPracticeActivity.Companion.startStrokeInput

class StrokeViewRefresher(private val activity: OneWordPracticeActivity) : Function0<Unit> {
    override fun invoke() {
        activity.findViewById<StrokeView>(R.id.stroke_view).loadCache {
            if (it == null) {
                // No cached strokes yet: retry shortly
                GlobalScope.launch(Dispatchers.Main) {
                    // The retry calls startStrokeInput and leaves the raw stroke list untouched.
                    delay(100)
                    startStrokeInput(activity)
                }
            } else {
                // Cleared before adding, so the list holds exactly the loaded strokes with nothing
                // left from an earlier load.
                getRawStrokes(activity).clear()
                getRawStrokes(activity).addAll(it)
                startStrokeInput(activity)
            }
        }
    }

}

/*
 * Fills the activity's stroke list from the stroke view's cache when invoked, then refreshes the
 * view. If the cache yields null, the list is left as it was, and a refresh runs on the main
 * thread after 100 ms. In both branches the work happens inside the loadCache callback, not during
 * invoke itself.
 */
package com.fennevex.valreto.ui.activity

import com.weldadex.lib.pen.ui.view.StrokeView
import com.fennevex.valreto.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class StrokeViewSetup(
    private val activity: SmallWordFunActivity
) : () -> Unit {

    override fun invoke() {
        activity.findViewById<StrokeView>(R.id.stroke_view).loadCache { strokes ->
            if (strokes == null) {
                // No cached strokes yet: refresh again shortly on the main thread
                GlobalScope.launch(Dispatchers.Main) {
                    // delay suspends the coroutine without blocking the main thread.
                    delay(100L)
                    SmallWordFunActivity.refreshView(activity)
                }
            } else {
                val strokeList = SmallWordFunActivity.getStrokeList(activity)
                // Clearing before addAll replaces the contents, so calling this again does not
                // duplicate strokes.
                strokeList.clear()
                strokeList.addAll(strokes)
                SmallWordFunActivity.refreshView(activity)
            }
        }
    }
}

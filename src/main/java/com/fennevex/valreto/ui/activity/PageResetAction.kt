/*
 * Ends the stroke view's cache when the page is reset, after a back confirmation once character
 * counting is done, or after the stroke-recorded check otherwise.
 */
package com.fennevex.valreto.ui.activity

import com.weldadex.lib.pen.ui.view.StrokeView
import com.fennevex.valreto.R

class PageResetAction(
    private val activity: CopyBookYoungCohesionActivity
) : () -> Unit {

    override fun invoke() {
        // Test pages skip both checks and end the cache at once.
        if (activity.isTestPage) {
            activity.findViewById<StrokeView>(R.id.stroke_view).endCache()
            return
        }

        if (activity.checkCharCountDone(true, true)) {
            activity.showBackConfirm {
                activity.findViewById<StrokeView>(R.id.stroke_view).endCache()
            }
            return
        }

        activity.checkStrokeRecorded {
            activity.findViewById<StrokeView>(R.id.stroke_view).endCache()
        }
    }
}

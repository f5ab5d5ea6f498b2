/*
 * Calls endCache on the stroke view of the toggle's activity; ToggleStrokeViewAction gives it to
 * the quick-punch confirm dialog.
 */
package com.fennevex.valreto.ui.activity

import com.weldadex.lib.pen.ui.view.StrokeView
import com.fennevex.valreto.R

internal class ResetStrokeViewFirstAction(private val toggle: ToggleStrokeViewAction) : () -> Unit {
    override fun invoke() {
        (toggle.activity.findViewById(R.id.stroke_view) as StrokeView).endCache()
    }
}

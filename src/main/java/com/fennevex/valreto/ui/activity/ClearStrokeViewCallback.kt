/*
 * Calls endCache on the activity's stroke view, looking the view up by id each time; PenDotHandler
 * hands it to ensureStrokeSaved.
 */
package com.fennevex.valreto.ui.activity

import com.weldadex.lib.pen.ui.view.StrokeView
import com.fennevex.valreto.R

internal class ClearStrokeViewCallback(private val handler: PenDotHandler) : () -> Unit {
    override fun invoke() {
        (handler.activity.findViewById(R.id.stroke_view) as StrokeView).endCache()
    }
}

/*
 * Handles a tap on the stroke view. In demonstration mode the cache ends at once. Otherwise a
 * quick-punch confirm is shown when canCommit allows, or a back confirm when it does not, and
 * endCache runs from that dialog's callback.
 */
package com.fennevex.valreto.ui.activity

import com.weldadex.lib.pen.ui.view.StrokeView
import com.fennevex.valreto.R

internal class StrokeTapHandler(private val activity: CopyBookActivity) : () -> Unit {

    override operator fun invoke() {
        if (activity.isDemonstration) {
            activity.findViewById<StrokeView>(R.id.stroke_view).endCache()
        } else {
            when {
                activity.canCommit(isSure = true, waitSave = true) -> activity.showQuickPunchConfirm {
                    activity.findViewById<StrokeView>(R.id.stroke_view).endCache()
                }
                else -> activity.showBackConfirm {
                    activity.findViewById<StrokeView>(R.id.stroke_view).endCache()
                }
            }
        }
    }
}

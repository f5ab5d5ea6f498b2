package com.fennevex.valreto.ui.activity

import com.weldadex.lib.pen.ui.view.StrokeView
import com.fennevex.valreto.R

/**
 * Always ends the stroke cache; test pages do it at once, others pass it to a dialog.
 */
internal class StrokeTapHandler(private val activity: CopyBookActivity) : () -> Unit {

    override operator fun invoke() {
        if (isTestPage(activity)) {
            activity.findViewById<StrokeView>(R.id.stroke_view).endCache()
        } else {
            when {
                // The commit dialog appears only when a strict, full commit passes; otherwise the
                // back dialog is shown.
                canCommitOf(activity, strict = true, mustBeFull = true) -> showQuickPunchConfirmOf(activity) {
                    activity.findViewById<StrokeView>(R.id.stroke_view).endCache()
                }
                else -> showBackConfirmOf(activity) {
                    activity.findViewById<StrokeView>(R.id.stroke_view).endCache()
                }
            }
        }
    }
}

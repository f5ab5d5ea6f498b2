/*
 * Runs the click action and then ignores further clicks on the stored view for 800 ms, which drops
 * rapid repeat taps.
 */
package app.util

import android.view.View

class DebouncedClickListener(clickView: View, clickAction: ViewClickListener):
    View.OnClickListener {

    private val clickAction: ViewClickListener
    private val clickView: View

    init {
        this.clickView = clickView
        this.clickAction = clickAction
    }

    override fun onClick(view: View) {
        clickView.isClickable = false
        // Passes the stored view, not the clicked one.
        clickAction.onClick(clickView)
        clickView.postDelayed({
            clickView.isClickable = true
        }, 800)
    }
}

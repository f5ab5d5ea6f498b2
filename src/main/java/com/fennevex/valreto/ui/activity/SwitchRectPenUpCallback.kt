/*
 * Completion callback for scoring the previous cell after a pen-up; it reports back through
 * onPreviousRectScored.
 */
package com.fennevex.valreto.ui.activity

internal class SwitchRectPenUpCallback(private val handler: PenDotHandler) : () -> Unit {
    override fun invoke() {
        OneWordPracticeActivity.onPreviousRectScored(handler.activity)
    }
}

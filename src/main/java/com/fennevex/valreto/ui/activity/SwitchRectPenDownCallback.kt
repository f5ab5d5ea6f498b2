/*
 * Completion callback for scoring the previous cell after a pen-down; it reports back through
 * onPreviousRectScored.
 */
package com.fennevex.valreto.ui.activity

internal class SwitchRectPenDownCallback(private val handler: PenDotHandler) : () -> Unit {
    override fun invoke() {
        OneWordPracticeActivity.onPreviousRectScored(handler.activity)
    }
}

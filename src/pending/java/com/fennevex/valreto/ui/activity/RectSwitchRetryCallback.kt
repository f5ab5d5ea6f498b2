/*
 * The completion callback for pen-up rect switches; it only hides the switch prompt.
 */
package com.fennevex.valreto.ui.activity

class RectSwitchRetryCallback(private val handler: GongLiXiaoPenEventHandler) : () -> Unit {
    override fun invoke() {
        hideSwitchPrompt(handler.activity)
    }
}

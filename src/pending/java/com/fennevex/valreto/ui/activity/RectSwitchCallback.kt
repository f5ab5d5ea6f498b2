/*
 * A rect-switch completion callback that hides the switch prompt on the handler's activity.
 */
package com.fennevex.valreto.ui.activity

class RectSwitchCallback(private val handler: GongLiXiaoPenEventHandler) : () -> Unit {
    override fun invoke() {
        hideSwitchPrompt(handler.activity)
    }
}

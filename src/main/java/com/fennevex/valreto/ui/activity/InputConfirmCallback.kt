/*
 * Adapts a plain callback to the dialog's input interface, ignoring the entered text.
 */
package com.fennevex.valreto.ui.activity

import com.fennevex.valreto.views.InputConfirmDialog

class InputConfirmCallback(
    private val callback: () -> Unit
) : InputConfirmDialog.InputCallback {
    override fun onInput(text: String) = callback()
}

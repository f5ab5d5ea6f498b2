/*
 * Adapts a Kotlin callback to InputConfirmDialog.InputCallback; the entered code is ignored.
 */
package com.fennevex.valreto.ui.activity

import com.fennevex.valreto.views.InputConfirmDialog

internal class ConfirmCallbackAdapter(private val callback: () -> Unit) : InputConfirmDialog.InputCallback {

    override fun onInput(code: String) {
        callback()
    }
}

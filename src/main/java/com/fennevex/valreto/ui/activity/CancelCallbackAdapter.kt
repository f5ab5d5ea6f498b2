/*
 * Adapts a plain Kotlin callback to InputConfirmDialog's cancel callback interface.
 */
package com.fennevex.valreto.ui.activity

import com.fennevex.valreto.views.InputConfirmDialog

internal class CancelCallbackAdapter(private val callback: () -> Unit) : InputConfirmDialog.CancelCallback {

    override fun onCancel() {
        callback()
    }
}

package com.fennevex.valreto.ui.activity

import com.fennevex.valreto.views.InputConfirmDialog

/**
 * SAM adapter for InputConfirmDialog.CancelCallback.
 * Delegates to a Kotlin lambda injected from the host activity.
 */
internal class CancelCallbackListener(private val callback: () -> Unit) : InputConfirmDialog.CancelCallback {
    /**
     * The cancel event is forwarded to the no-argument callback unchanged.
     */
    override fun onCancel() = callback()
}

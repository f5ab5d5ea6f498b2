package com.fennevex.valreto.ui.activity

import com.fennevex.valreto.views.InputConfirmDialog

/**
 * SAM adapter for InputConfirmDialog.InputCallback.
 * Delegates to a Kotlin lambda injected from the host activity.
 */
internal class TextConfirmListener(private val callback: () -> Unit) : InputConfirmDialog.InputCallback {
    /**
     * The entered text is discarded, so the callback only learns that input was confirmed.
     */
    override fun onInput(text: String) = callback()
}

/*
 * Edit text that tells an optional listener when a back-key release reaches it; the event still
 * goes on to the normal handling afterwards.
 */
package com.fennevex.valreto.views

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import androidx.appcompat.widget.AppCompatEditText

class HideKeyboardListenerEditText @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatEditText(context, attributeSet, defStyleAttr) {

    var keyBoardHideListener: KeyboardHideListener? = null

    /**
     * onKeyPreIme runs before the input method handles the key, so the release is seen even while
     * the keyboard is up.
     */
    override fun onKeyPreIme(keyCode: Int, event: KeyEvent?): Boolean {
        keyCode.let {
            keyBoardHideListener?.let {
                if (keyCode == KeyEvent.KEYCODE_BACK && event?.action == KeyEvent.ACTION_UP) {
                    it.onKeyboardHidden()
                }
            }
        }
        return super.onKeyPreIme(keyCode, event)
    }

    interface KeyboardHideListener {
        fun onKeyboardHidden()
    }
}

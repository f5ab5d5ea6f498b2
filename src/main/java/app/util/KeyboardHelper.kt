package app.util

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/**
 * Shows or hides the soft keyboard for an input view. A null view is ignored.
 */
object KeyboardHelper {

    fun hideKeyboard(view: View?) {
        view ?: return
        val inputManager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * The view takes focus first, because the keyboard only opens for the focused view.
     */
    fun showKeyboard(view: View?) {
        view ?: return
        view.requestFocus()
        val inputManager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }
}

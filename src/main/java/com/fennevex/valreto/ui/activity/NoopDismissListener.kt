/*
 * Dismisses the dialog whichever button is pressed; it is stateless, so the shared instance is
 * reused.
 */
package com.fennevex.valreto.ui.activity

import android.content.DialogInterface

class NoopDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    companion object {
        val DISMISS_LISTENER = NoopDismissListener()
    }
}

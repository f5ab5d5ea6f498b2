/*
 * Dialog button listener that dismisses its dialog and ignores which button fired it.
 */
package com.fennevex.valreto.ui.activity

import android.content.DialogInterface

internal object CopyBookDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}

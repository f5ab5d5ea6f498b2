/*
 * Dismisses the dialog on any button click; the which argument is unused.
 */
package com.fennevex.valreto.ui.activity

import android.content.DialogInterface

internal object CopyBookDismissOnClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}

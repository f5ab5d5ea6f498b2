/*
 * Dialog button listener that closes the dialog whatever button was pressed.
 */
package com.fennevex.valreto.ui.activity

import android.content.DialogInterface

internal object CopyBookCloseListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}

package com.fennevex.valreto.ui.activity

import android.content.DialogInterface

internal object DismissDialogListener : DialogInterface.OnClickListener {
    /**
     * Ignores which button was pressed, so any click only dismisses the dialog.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}

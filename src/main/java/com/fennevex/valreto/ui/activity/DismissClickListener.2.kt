package com.fennevex.valreto.ui.activity

import android.content.DialogInterface

/**
 * Dialog button handler that only dismisses the dialog, nothing more.
 */
object DismissClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) { dialog.dismiss() }
}

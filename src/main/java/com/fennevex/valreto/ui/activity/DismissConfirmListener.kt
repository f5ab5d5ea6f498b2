/*
 * Closes the dialog when clicked; no other work is done on confirm.
 */
package com.fennevex.valreto.ui.activity

import android.content.DialogInterface

object DismissConfirmListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) { dialog.dismiss() }
}

/*
 * Dismisses the clicked dialog on any button and does nothing more.
 */
package com.fennevex.valreto.ui.activity

import android.content.DialogInterface

object DismissCloseListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) { dialog.dismiss() }
}

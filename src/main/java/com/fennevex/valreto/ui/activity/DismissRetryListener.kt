/*
 * Dismisses the dialog on click; nothing is retried by this listener.
 */
package com.fennevex.valreto.ui.activity

import android.content.DialogInterface

object DismissRetryListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) { dialog.dismiss() }
}

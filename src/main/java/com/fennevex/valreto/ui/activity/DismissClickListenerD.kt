/*
 * The permission rationale dialog uses this as its cancel button; clicking only dismisses the
 * dialog.
 */
package com.fennevex.valreto.ui.activity

import android.content.DialogInterface

object DismissClickListenerD : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}

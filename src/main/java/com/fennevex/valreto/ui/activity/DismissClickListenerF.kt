/*
 * A stateless singleton dialog listener; the click ignores which button was pressed and dismisses
 * the dialog.
 */
package com.fennevex.valreto.ui.activity

import android.content.DialogInterface

object DismissClickListenerF : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}

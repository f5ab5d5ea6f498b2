/*
 * A stateless singleton dialog listener; any button click simply dismisses the dialog.
 */
package com.fennevex.valreto.ui.activity

import android.content.DialogInterface

object DismissClickListenerC : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}

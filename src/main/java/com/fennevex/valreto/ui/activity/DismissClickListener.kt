/*
 * A stateless singleton button listener whose click only dismisses its dialog.
 */
package com.fennevex.valreto.ui.activity

import android.content.DialogInterface

object DismissClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}

/*
 * Click listener that dismisses the clicked dialog, ignoring the button index.
 */
package com.fennevex.valreto.ui.activity

import android.content.DialogInterface

internal object DismissDialogListener2 : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
    }
}

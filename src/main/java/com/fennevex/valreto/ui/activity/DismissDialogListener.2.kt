package com.fennevex.valreto.ui.activity

import android.content.DialogInterface

/**
 * Button handler that only dismisses the dialog; the button index is ignored.
 */
internal object DismissDialogListener : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
    }
}

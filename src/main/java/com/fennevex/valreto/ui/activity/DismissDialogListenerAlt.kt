/*
 * Dismisses the clicked dialog; the button index is not used.
 */
package com.fennevex.valreto.ui.activity

import android.content.DialogInterface

internal object DismissDialogListenerAlt : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
    }
}

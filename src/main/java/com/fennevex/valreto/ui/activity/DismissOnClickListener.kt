/*
 * Stateless singleton listener that dismisses whichever dialog was clicked, for any button.
 */
package com.fennevex.valreto.ui.activity

import android.content.DialogInterface

internal object DismissOnClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}

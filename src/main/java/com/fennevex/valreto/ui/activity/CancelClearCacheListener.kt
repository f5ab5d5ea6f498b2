/*
 * Dismisses the clear-cache confirm dialog and does nothing else when its cancel button is tapped.
 */
package com.fennevex.valreto.ui.activity

import android.content.DialogInterface

class CancelClearCacheListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}

/*
 * A button listener that just dismisses its dialog when pressed.
 */
package com.fennevex.valreto.ui.activity

import android.content.DialogInterface

object DismissDoneListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) { dialog.dismiss() }
}

/*
 * A click listener whose only action is dismissing the clicked dialog.
 */
package com.fennevex.valreto.ui.activity

import android.content.DialogInterface

object DismissCancelListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) { dialog.dismiss() }
}

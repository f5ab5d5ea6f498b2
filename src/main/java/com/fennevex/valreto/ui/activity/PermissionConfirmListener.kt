/*
 * Confirm-button listener for the rationale dialog; it dismisses the dialog first and then
 * requests the same permission list again for the activity.
 */
package com.fennevex.valreto.ui.activity

import android.content.DialogInterface
import app.permission.PermissionHelper

class PermissionConfirmListener(
    private val outer: PermissionResultCallback,
    private val list: List<String>
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        PermissionHelper.requestPermissions(outer.activity, list)
    }
}

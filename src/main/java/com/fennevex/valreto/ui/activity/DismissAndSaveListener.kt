package com.fennevex.valreto.ui.activity

import android.content.DialogInterface
import app.permission.PermissionHelper

class DismissAndSaveListener(
    private val outer: PermissionResultListener,
    private val results: List<String>
) : DialogInterface.OnClickListener {
    /**
     * The permissions are asked for again after the dialog is dismissed.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        PermissionHelper.requestPermissions(outer.activity, results)
    }
}

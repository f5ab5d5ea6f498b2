/*
 * Handles the result of a permission request for the activity. On denial it shows one of two
 * things. If a rationale should be shown, it builds a dialog with cancel and confirm buttons, and
 * confirm repeats the request. Otherwise it shows only a toast with the same message. Once
 * permissions are granted, it plays a selection sound, then creates and shows the smart pen
 * connect dialog and stores it on the activity.
 */
package com.fennevex.valreto.ui.activity

import app.util.PlayAudioManager
import app.util.ToastHelper
import com.hjq.permissions.OnPermissionCallback
import app.permission.PermissionHelper
import com.fennevex.valreto.R
import com.fennevex.valreto.ui.dialog.SmartPenConnectDialog
import com.fennevex.valreto.views.CommDialog

class PermissionResultCallback(val activity: GongLiXiaoActivity) : OnPermissionCallback {
    override fun onDenied(permissions: List<String>, never: Boolean) {
        if (PermissionHelper.shouldShowRationale(activity, permissions)) {
            val builder = CommDialog.Builder()
            builder.setMessage(activity.getString(R.string.need_position_authority_real))
            builder.setLeftButton(
                activity.getString(R.string.cancel),
                DismissClickListenerD
            )
            builder.setRightButton(
                activity.getString(R.string.confirm),
                PermissionConfirmListener(this@PermissionResultCallback, permissions)
            )
            builder.build().showDialog(activity.supportFragmentManager)
        } else {
            ToastHelper.showResource(R.string.need_position_authority_real)
        }
    }

    override fun onGranted(permissions: List<String>, all: Boolean) {
        // With a partial grant, where all is false, nothing happens, so the connect dialog opens
        // only when every requested permission is granted.
        if (all) {
            PlayAudioManager.getInstance().playAsset("pen_select.mp3", activity)
            activity.smartPenConnectDialog = SmartPenConnectDialog(PenConnectStatusHandler(this))
            activity.smartPenConnectDialog?.showDialog(activity.supportFragmentManager)
        }
    }
}

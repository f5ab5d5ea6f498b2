/*
 * Reacts to a permission request made from CloudClassActivity. On denial it explains the need with
 * a dialog or a toast. On a full grant it plays a sound and opens the smart pen connection dialog.
 */
package com.fennevex.valreto.ui.activity

import app.util.PlayAudioManager
import app.util.ToastHelper
import com.hjq.permissions.OnPermissionCallback
import app.permission.PermissionHelper
import androidx.fragment.app.FragmentManager
import com.fennevex.valreto.R
import com.fennevex.valreto.ui.dialog.SmartPenConnectDialog
import com.fennevex.valreto.views.CommDialog

/**
 * 权限请求结果监听器
 */
class PermissionResultListener(val activity: CloudClassActivity) : OnPermissionCallback {

    override fun onDenied(permissions: List<String>, always: Boolean) {
        // The dialog with its confirm action appears only when the helper reports that a rationale
        // should be shown; otherwise a toast with the same message is the only feedback.
        if (PermissionHelper.shouldShowRationale(activity, permissions)) {
            CommDialog.Builder().setMessage(activity.getString(R.string.need_position_authority_real))
                    .setLeftButton(activity.getString(R.string.cancel), CloseDialogListener.DISMISS_LISTENER)
                    .setRightButton(activity.getString(R.string.confirm),
                            DismissAndSaveListener(this, permissions)).build()
                    .showDialog(activity.supportFragmentManager)
        } else {
            ToastHelper.showResource(R.string.need_position_authority_real)
        }
    }

    override fun onGranted(permissions: List<String>, all: Boolean) {
        // A partial grant does nothing, so the pen dialog opens only when every requested
        // permission was granted.
        if (all) {
            PlayAudioManager.getInstance().playAsset("pen_select.mp3", activity)
            activity.smartPenConnectDialog = SmartPenConnectDialog(ConnectionStateHandler(this))
            activity.smartPenConnectDialog?.showDialog(activity.supportFragmentManager)
        }
    }

}

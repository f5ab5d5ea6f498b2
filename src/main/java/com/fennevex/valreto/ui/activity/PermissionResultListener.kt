package com.fennevex.valreto.ui.activity

import lib.app.base.util.AudioPlayer
import lib.app.base.util.ToastUtils
import lib.permission.core.EventType
import lib.permission.core.PermissionHelper
import androidx.fragment.app.FragmentManager
import com.fennevex.valreto.R
import com.fennevex.valreto.ui.dialog.SmartPenConnectDialog
import com.fennevex.valreto.views.CommDialog

/**
 * 权限请求结果监听器
 */
class PermissionResultListener(val activity: CloudClassActivity) : EventType {

    override fun onDenied(permissions: List<String>, always: Boolean) {
        // When the system says a rationale should be shown, a dialog lets the user confirm and
        // request the same permissions again; otherwise only a toast explains the need.
        if (PermissionHelper.shouldShowRationale(activity, permissions)) {
            CommDialog.Builder().setMessage(activity.getString(R.string.need_position_authority_real))
                    .setLeftButton(activity.getString(R.string.cancel), CancelDialogListener.DISMISS_LISTENER)
                    .setRightButton(activity.getString(R.string.confirm),
                            DismissAndApplyListener(this, permissions)).build()
                    .showDialog(activity.supportFragmentManager)
        } else {
            ToastUtils.show(R.string.need_position_authority_real)
        }
    }

    override fun onGranted(permissions: List<String>, all: Boolean) {
        // A partial grant does nothing; the pen connect dialog opens only once every requested
        // permission is granted.
        if (all) {
            AudioPlayer.getInstance().playAsset("pen_select.mp3", activity)
            activity.smartPenConnectDialog = SmartPenConnectDialog(ConnectStateHandler(this))
            activity.smartPenConnectDialog?.showDialog(activity.supportFragmentManager)
        }
    }

}

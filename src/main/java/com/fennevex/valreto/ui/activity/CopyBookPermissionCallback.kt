/*
 * Reacts to the outcome of an XXPermissions request for the copy book activity. Denials lead
 * either to a dialog that can open the permission settings screen or to a toast. A full grant
 * plays a selection sound and opens a smart pen connection dialog, whose action strings are mapped
 * back to activity dialogs or the toolbar icon. The callback shares state with the activity
 * through its smartPenConnectDialog field and its fragment manager.
 */
package com.fennevex.valreto.ui.activity

import androidx.appcompat.widget.AppCompatImageView
import app.util.PlayAudioManager
import app.util.ToastHelper
import com.fennevex.valreto.R
import com.fennevex.valreto.ui.dialog.SmartPenConnectDialog
import com.fennevex.valreto.views.CommDialog
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions

internal class CopyBookPermissionCallback(
    private val activity: CopyBookActivity
) :
    OnPermissionCallback {
    /**
     * When XXPermissions.isPermanentDenied is true, a dialog offers
     * XXPermissions.startPermissionActivity on confirm; cancel only dismisses. Otherwise just a
     * toast appears.
     */
    override fun onDenied(permissions: List<String>, never: Boolean) {
        if (XXPermissions.isPermanentDenied(activity, permissions)) {
            val commonBuilder = CommDialog.Builder()
            commonBuilder.setMessage(activity.getString(R.string.need_position_authority_real))
            commonBuilder.setLeftButton(
                activity.getString(
                    R.string.cancel
                )
            ) { dialog, _ -> dialog.dismiss() }
            commonBuilder.setRightButton(activity.getString(R.string.confirm)) { dialog, _ ->
                dialog.dismiss()
                // The prompt is dismissed first, then the permission settings screen is opened for
                // the same permission list.
                XXPermissions.startPermissionActivity(activity, permissions)
            }
            commonBuilder.build().showDialog(activity.supportFragmentManager)
        } else {
            // A denial that is not permanent shows the same message string as the dialog, but as a
            // toast.
            ToastHelper.showResource(R.string.need_position_authority_real)
        }
    }

    override fun onGranted(permissions: List<String>, isAll: Boolean) {
        // A partial grant, with isAll false, does nothing: no sound plays and no dialog opens.
        if (isAll) {
            PlayAudioManager.getInstance().playAsset("pen_select.mp3", activity)
            // Stored on activity.smartPenConnectDialog, replacing any earlier instance; action strings
            // not listed are ignored.
            activity.smartPenConnectDialog = SmartPenConnectDialog { action ->
                when (action) {
                    "pen_battery_level" -> activity.showBatteryLevelDialog()
                    "connect_bound" -> activity.showBoundFailDialog()
                    "connect_success" -> activity.findViewById<AppCompatImageView>(R.id.iv_toolbar_right_img)
                        .setImageResource(R.drawable.ic_smart_pen_toolbar_connected)

                    "connect_not_exist" -> activity.showNotExistDialog()
                    "connect_fail" -> activity.showOperateFailDialog()
                    else -> Unit
                }
            }
            // Shows the dialog just assigned to the activity field, using the activity's fragment
            // manager.
            activity.smartPenConnectDialog?.showDialog(activity.supportFragmentManager)
        }
    }
}

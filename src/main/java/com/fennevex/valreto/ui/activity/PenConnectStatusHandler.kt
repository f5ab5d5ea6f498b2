/*
 * Turns pen connection state strings from the smart pen connect dialog into reactions on the
 * activity, which it reaches through the permission callback. Failure, bound, missing-pen and
 * battery states each call their own activity method, while success swaps the toolbar icon to the
 * connected image.
 */
package com.fennevex.valreto.ui.activity

import androidx.appcompat.widget.AppCompatImageView
import com.fennevex.valreto.R

class PenConnectStatusHandler(
    private val outer: PermissionResultCallback
) : (String) -> Unit {
    override fun invoke(state: String) {
        // A state string that matches no branch falls through the when and has no effect.
        when (state) {
            "connect_fail" -> outer.activity.showConnectFailOperate()
            "connect_bound" -> outer.activity.showConnectFailBound()
            "connect_success" -> {
                outer.activity.findViewById<AppCompatImageView>(R.id.iv_toolbar_right_img)
                    .setImageResource(R.drawable.ic_smart_pen_toolbar_connected)
            }
            "connect_not_exist" -> outer.activity.showNotExistDialog()
            "pen_battery_level" -> outer.activity.showBatteryLevelDialog()
        }
    }
}

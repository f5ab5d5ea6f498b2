/*
 * Maps a connection state string to one activity call, so each known pen event triggers one UI
 * update; any other string is ignored.
 */
package com.fennevex.valreto.ui.activity

import androidx.appcompat.widget.AppCompatImageView
import com.fennevex.valreto.R

class ConnectionStateHandler(
    private val outer: PermissionResultListener
) : (String) -> Unit {
    override fun invoke(state: String) {
        when (state) {
            "pen_battery_level" -> outer.activity.updatePenBattery()
            "connect_bound" -> outer.activity.onConnectBound()
            "connect_success" -> outer.activity.findViewById<AppCompatImageView>(R.id.iv_toolbar_right_img).setImageResource(R.drawable.ic_smart_pen_toolbar_connected)
            "connect_not_exist" -> outer.activity.onConnectNotExist()
            "connect_fail" -> {
                outer.activity.onConnectFail()
            }
        }
    }
}

/*
 * Reacts to a close-classroom request result by sending a close-classroom message over MQTT.
 */
package com.fennevex.valreto.ui.activity

import app.load.state.RequestState
import app.util.MqttManager
import androidx.lifecycle.Observer

/**
 * 关闭教室的请求结果通知
 */
class CloseClassroomObserver<T> : Observer<RequestState<out Any>> {
    override fun onChanged(response: RequestState<out Any>) {
        // Failed or unfinished states are ignored, so nothing is sent.
        if (response.isSuccess) {
            MqttManager.getInstance().sendCloseClassroom("")
        }
    }

    companion object  {
        val instance = CloseClassroomObserver<Any>()
    }
}

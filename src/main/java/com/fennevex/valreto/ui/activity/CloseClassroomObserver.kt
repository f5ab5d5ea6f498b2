package com.fennevex.valreto.ui.activity

import app.load.state.Resource
import app.util.MqttManager
import androidx.lifecycle.Observer

/**
 * 关闭教室的请求结果通知
 */
class CloseClassroomObserver<T> : Observer<Resource<out Any>> {
    override fun onChanged(response: Resource<out Any>) {
        // Only a successful close sends the MQTT close message; any other result sends nothing.
        if (response.isSuccess) {
            MqttManager.getInstance().sendCloseClassroom("")
        }
    }

    companion object  {
        val instance = CloseClassroomObserver<Any>()
    }
}

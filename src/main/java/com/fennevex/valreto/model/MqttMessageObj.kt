package com.fennevex.valreto.model

import app.util.MqttManager

/**
 * 描述 MQTT内容事件消息对象
 */
data class MqttMessageObj(
//    消息类型
    val mqttMessageType: MqttManager.MqttMessageType,
//    通讯消息内容
    val messageData: Any
)

/*
 * Holds one process-wide MQTT client for following a single classroom. Connect builds the client
 * and sets the topic that publish and disconnect then share, so sends made before connect, or
 * before the broker accepts the connection, are dropped. Incoming payloads are parsed by their
 * mqttMessageType field into a typed value before they are posted, and outgoing messages are
 * MqttMessageObj values serialized with Gson.
 */
package app.util

import app.valreto.config.EndpointConfig
import com.fennevex.valreto.model.MqttMessageObj
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.hwangjr.rxbus.RxBus
import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import org.eclipse.paho.client.mqttv3.IMqttToken
import org.eclipse.paho.client.mqttv3.MqttAsyncClient
import org.eclipse.paho.client.mqttv3.MqttCallback
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence

/**
 * 课堂 MQTT 通讯: 每个教室一个主题, 权限变更和下课通知在主题内广播.
 * 收到的消息以 MqttMessageObj 经 RxBus 的 "mqtt_message" 标签发出, 发送者自己也会收到.
 */
class MqttManager private constructor() {

    /**
     * 消息类型
     */
    enum class MqttMessageType {
        AUTHORITY, // 权限变更, 数据为 AuthorityMessage
        CLOSE_CLASSROOM // 下课, 数据为发送时给的文字
    }

    /**
     * uid 为空时对全体成员生效.
     */
    data class AuthorityMessage(val uid: String, val authorityType: Int, val authorityValue: Int)

    private val gson = Gson()
    private var client: MqttAsyncClient? = null
    /**
     * Empty until the first connect; disconnect leaves the last classroom's topic in place.
     */
    private var topic = ""

    /**
     * Connects to the broker and subscribes to the classroom's topic. An earlier connection is
     * closed first, so only one classroom is followed at a time.
     */
    fun connect(classroomId: String, userId: String) {
        disconnect()
        topic = "classroom/$classroomId"
        // The nanoTime suffix gives each connection its own client id, so a new connection of the
        // same user does not clash with the id of the previous one. MemoryPersistence keeps
        // unfinished QoS 1 deliveries only in memory.
        val mqttClient = MqttAsyncClient(EndpointConfig.MQTT_BROKER, "$userId-${System.nanoTime()}", MemoryPersistence())
        mqttClient.setCallback(object : MqttCallback {
            override fun connectionLost(cause: Throwable?) {
                Logger.logDebug(TAG, "connectionLost--${cause?.message}")
            }

            override fun messageArrived(topic: String, message: MqttMessage) {
                val messageObj = try {
                    val json = gson.fromJson(String(message.payload), JsonObject::class.java)
                    // An unknown type name makes valueOf throw, and a missing field fails on null;
                    // both land in the catch below.
                    val type = MqttMessageType.valueOf(json.get("mqttMessageType").asString)
                    val data: Any = when (type) {
                        MqttMessageType.AUTHORITY -> gson.fromJson(json.get("messageData"), AuthorityMessage::class.java)
                        MqttMessageType.CLOSE_CLASSROOM -> json.get("messageData").asString
                    }
                    MqttMessageObj(type, data)
                } catch (e: Exception) {
                    Logger.logDebug(TAG, "unreadable message ignored--${e.message}")
                    // Returns from messageArrived itself, so nothing is posted.
                    return
                }
                RxBus.get().post(MESSAGE_TAG, messageObj)
            }

            override fun deliveryComplete(token: IMqttDeliveryToken?) {
            }
        })
        val options = MqttConnectOptions()
        // With a clean session the broker keeps no subscription between connections, which is why
        // the subscribe runs after every successful connect.
        options.isCleanSession = true
        mqttClient.connect(options, null, object : IMqttActionListener {
            override fun onSuccess(asyncActionToken: IMqttToken?) {
                mqttClient.subscribe(topic, 1)
            }

            override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
                Logger.logDebug(TAG, "connect failed--${exception?.message}")
            }
        })
        // Set before the connect completes, which is why publish also checks isConnected.
        client = mqttClient
    }

    /**
     * 广播权限变更: type 0 画笔, 1 语音, 2 视频; value 1 允许, 0 禁止.
     */
    fun sendAuthority(type: Int, value: Int, uid: String) {
        publish(MqttMessageObj(MqttMessageType.AUTHORITY, AuthorityMessage(uid, type, value)))
    }

    /**
     * 广播下课
     */
    fun sendCloseClassroom(message: String) {
        publish(MqttMessageObj(MqttMessageType.CLOSE_CLASSROOM, message))
    }

    /**
     * Messages sent while not connected are dropped.
     */
    private fun publish(messageObj: MqttMessageObj) {
        val mqttClient = client ?: return
        if (!mqttClient.isConnected) {
            Logger.logDebug(TAG, "not connected, dropped ${messageObj.mqttMessageType}")
            return
        }
        // QoS 1 may deliver a message more than once, and because it is not retained, members who
        // subscribe later miss it.
        mqttClient.publish(topic, gson.toJson(messageObj).toByteArray(), 1, false)
    }

    fun disconnect() {
        val mqttClient = client ?: return
        client = null
        if (mqttClient.isConnected) {
            // Blocks the calling thread until the disconnect completes, and connect runs this path
            // too.
            mqttClient.disconnect().waitForCompletion()
        } else {
            // Also stops a connect still in progress, which close() would refuse.
            mqttClient.disconnectForcibly(0, 0, false)
        }
        // A closed client cannot be reused, so connect always builds a new one.
        mqttClient.close(true)
    }

    companion object {
        private const val TAG = "MqttManager"
        const val MESSAGE_TAG = "mqtt_message"

        /**
         * Created on the first getInstance call, only once even when calls arrive concurrently.
         */
        private val sharedInstance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { MqttManager() }

        fun getInstance(): MqttManager = sharedInstance
    }
}

/*
 * Configures an MQTT client for this device and routes its pushes. The broker URL and credentials
 * come from Config, and the machine id is both the id given to EMQXConfig and clientId. Connect
 * options are built from the current username and password. Each incoming message's UTF-8 JSON
 * payload is parsed with Gson into a PushModel and handed to the injected PushHandler.
 */
package com.miterix.data.cwdr.config

import com.google.gson.Gson
import com.valvora.alogx.ALog
import com.valvora.siknet.mqtt.EMQXConfig
import com.valvora.siknet.mqtt.EMQXHelper
import com.miterix.domain.common.config.Config
import com.miterix.domain.cwdr.PushHandler
import com.miterix.domain.entity.PushModel
import com.miterix.domain.utils.sdk.GlobalSDK
import kotlin.text.Charsets
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence

class MqttConfig(
    private val mqttPushHandlerImp: PushHandler,
) : EMQXConfig(Config.mqttUrl, GlobalSDK.sdkUtils.getMachineId() ?: "") {
    override var username: String = Config.mqttUsername

    override var password: String = Config.mqttPassword

    override var clientId: String = GlobalSDK.sdkUtils.getMachineId() ?: ""

    /**
     * Returns a fresh in-memory store, so in-flight message state does not survive a process
     * restart.
     */
    override fun getMemoryPersistence(): MemoryPersistence? {
        return MemoryPersistence()
    }

    /**
     * Builds a new options object on each call and reads username and password at that moment. A
     * clean session keeps no subscriptions or undelivered state between connects. The keep-alive
     * is 60 seconds, and at most 5 unacknowledged messages may be in flight.
     */
    override fun getMqttConnectOptions(): MqttConnectOptions? {
        val mqttConnectOptions = MqttConnectOptions()
        mqttConnectOptions.userName = username
        mqttConnectOptions.password = password.toCharArray()
        mqttConnectOptions.isCleanSession = true
        mqttConnectOptions.keepAliveInterval = 60
        mqttConnectOptions.maxInflight = 5
        return mqttConnectOptions
    }

    override fun getMqttCallback(): EMQXHelper.EMQXCallback {
        return object : EMQXHelper.EMQXCallback {
            override fun connectionLost(cause: Throwable?) {
                ALog.i("MQTT", "连接丢失: ${cause?.message}")
            }

            override fun deliveryComplete(token: IMqttDeliveryToken?) {
                ALog.i("MQTT", "消息已送达")
            }

            override fun messageArrived(topic: String?, message: MqttMessage?) {
                ALog.i("MQTT", "接收到消息: ${message?.toString()}")
                // The catch covers both parsing and the handler call, so a null message, malformed
                // JSON or a handler exception is logged and dropped rather than thrown out of the
                // callback.
                try {
                    val pushModel = Gson().fromJson(message!!.payload.toString(Charsets.UTF_8), PushModel::class.java)
                    mqttPushHandlerImp.handlerMessage(pushModel)
                } catch (e: Exception) {
                    ALog.e("MQTT", "解析异常: ${e.message}")
                }
            }

        }
    }


}

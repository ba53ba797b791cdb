package com.valvora.siknet.mqtt

import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence

/**
 *Describe: EMQX（MQTT）连接配置
 *
 * @param brokenUrl broker 地址，如 "tcp://host:1883"
 * @param topic 连接成功后订阅的主题
 */
abstract class EMQXConfig(
    val brokenUrl: String,
    val topic: String,
) {
    open var username: String = ""

    open var password: String = ""

    open var clientId: String = topic

    /**
     * 为 null 时使用 Paho 的内存持久化。
     */
    open fun getMemoryPersistence(): MemoryPersistence? = MemoryPersistence()

    /**
     * 为 null 时只带 [username] / [password] 的默认选项。
     */
    open fun getMqttConnectOptions(): MqttConnectOptions? = null

    abstract fun getMqttCallback(): EMQXHelper.EMQXCallback
}

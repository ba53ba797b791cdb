package com.valvora.siknet.mqtt

import com.google.gson.Gson
import io.moquette.broker.Server
import io.moquette.broker.config.MemoryConfig
import java.net.ServerSocket
import java.util.Properties
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class EMQXHelperTest {
    private val port = ServerSocket(0).use { it.localPort }
    private val broker = Server()

    @Before
    fun startBroker() {
        broker.startServer(MemoryConfig(Properties().apply {
            setProperty("host", "127.0.0.1")
            setProperty("port", port.toString())
            setProperty("allow_anonymous", "true")
            setProperty("persistence_enabled", "false")
        }))
    }

    @After
    fun stopBroker() {
        broker.stopServer()
    }

    @Test
    fun messagesSentToTheSubscribedTopicComeBackThroughTheCallback() {
        val arrived = LinkedBlockingQueue<Pair<String?, String>>()
        val config = object : EMQXConfig("tcp://127.0.0.1:$port", "machine-1") {
            override fun getMqttCallback() = object : EMQXHelper.EMQXCallback {
                override fun connectionLost(cause: Throwable?) {}
                override fun deliveryComplete(token: IMqttDeliveryToken?) {}
                override fun messageArrived(topic: String?, message: MqttMessage?) {
                    arrived.add(topic to message!!.payload.toString(Charsets.UTF_8))
                }
            }
        }

        EMQXHelper.getInstance().init(config)
        assertTrue(EMQXHelper.instance.isMqttConnect)

        EMQXHelper.getInstance().send(mapOf("type" to "server", "data" to "connect"), "machine-1")
        val (topic, payload) = arrived.poll(10, TimeUnit.SECONDS)!!
        assertEquals("machine-1", topic)
        assertEquals(mapOf("type" to "server", "data" to "connect"), Gson().fromJson(payload, Map::class.java))
    }
}

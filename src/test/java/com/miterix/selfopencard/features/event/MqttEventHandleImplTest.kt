package com.miterix.selfopencard.features.event

import com.miterix.domain.common.config.Config
import com.miterix.domain.entity.NoCardQRCodeModel
import com.miterix.domain.entity.PushModel
import com.miterix.domain.utils.sdk.GlobalSDK
import com.miterix.service.GlobalService
import com.valvora.siknet.http.HttpUtils
import com.valvora.siknet.mqtt.EMQXHelper
import io.moquette.broker.Server
import io.moquette.broker.config.MemoryConfig
import java.net.ServerSocket
import java.util.Properties
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.eclipse.paho.client.mqttv3.MqttClient
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The App's MQTT login (cloud getMqttInfo, then the broker it names) hands a paySuccess push to the
 * PushHandler Hilt binds (MqttEventHandleImpl), which posts it where the charge page subscribes
 * (BaseFragment.receiveEvent(PushModel)). Cloud and broker are local stand-ins.
 */
@RunWith(RobolectricTestRunner::class)
class MqttEventHandleImplTest {
    private val mqttPort = ServerSocket(0).use { it.localPort }
    private val broker = Server()
    private val cloud = MockWebServer()
    private val reroute = Interceptor { chain ->
        val url = chain.request().url.newBuilder().scheme("http").host(cloud.hostName).port(cloud.port).build()
        chain.proceed(chain.request().newBuilder().url(url).build())
    }
    private val pushes = LinkedBlockingQueue<PushModel<*>>()

    @Subscribe
    fun onPush(push: PushModel<*>) {
        pushes.add(push)
    }

    @Before
    fun setUp() {
        broker.startServer(MemoryConfig(Properties().apply {
            setProperty("host", "127.0.0.1")
            setProperty("port", mqttPort.toString())
            setProperty("allow_anonymous", "true")
            setProperty("persistence_enabled", "false")
        }))
        cloud.enqueue(MockResponse().setBody(
            """{"errcode":0,"data":{"mqtt_url":"tcp://127.0.0.1:$mqttPort","mqtt_username":"kiosk","mqtt_password":"pw"}}"""
        ))
        cloud.start()
        HttpUtils.interceptor.add(0, reroute)
        Config.tokenGetTime = System.currentTimeMillis()
        EventBus.getDefault().register(this)
    }

    @After
    fun tearDown() {
        EventBus.getDefault().unregister(this)
        // Also drops what App.onCreate added, as the tests on a plain Application expect
        HttpUtils.interceptor.clear()
        cloud.shutdown()
        broker.stopServer()
    }

    @Test
    fun paySuccessPushReachesThePageSubscriberWithItsOrderId() {
        assertTrue(runBlocking { GlobalService.configService.mqttLogin() })
        assertEquals("/openapp/Android/getMqttInfo", cloud.takeRequest().requestUrl!!.encodedPath)
        assertTrue(EMQXHelper.getInstance().isMqttConnect)

        val server = MqttClient("tcp://127.0.0.1:$mqttPort", "cloud-test", MemoryPersistence())
        server.connect()
        val payload = """{"type":"paySuccess","orderId":"o-42","msg":"会员充值成功","data":{"payType":"wx"}}"""
        server.publish(GlobalSDK.sdkUtils.getMachineId(), MqttMessage(payload.toByteArray()))
        server.disconnect()

        val push = pushes.poll(10, TimeUnit.SECONDS)!!
        assertEquals("paySuccess", push.type)
        assertEquals("o-42", push.orderId)
        // Object data reaches subscribers as JSON text, as they read it with data.toString()
        assertEquals("""{"payType":"wx"}""", push.data)
    }

    @Test
    fun noCardPayOnlyPushReachesSubscribersAsTheModelTheyCast() {
        assertTrue(runBlocking { GlobalService.configService.mqttLogin() })

        val server = MqttClient("tcp://127.0.0.1:$mqttPort", "cloud-test", MemoryPersistence())
        server.connect()
        val payload = """{"type":"NoCardPayOnly","data":{"IsShow":1,"QRCode":"UVI=","Price":5.0,"TimeOut":60}}"""
        server.publish(GlobalSDK.sdkUtils.getMachineId(), MqttMessage(payload.toByteArray()))
        server.disconnect()

        // MainActivity and NoCardPayOnlyActivity cast the data to the bar's QR model
        val model = pushes.poll(10, TimeUnit.SECONDS)!!.data as NoCardQRCodeModel
        assertEquals(1, model.isShow)
        assertEquals(60, model.timeOut)
    }
}

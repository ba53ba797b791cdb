package com.miterix.selfopencard.features.main

import android.app.Application
import android.os.Process
import android.view.View
import android.view.ViewGroup
import android.widget.TextClock
import android.widget.TextView
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import com.miterix.domain.common.config.Config
import com.miterix.domain.utils.sdk.GlobalSDK
import com.miterix.ui_base.di.ServiceEntryPoint
import com.valvora.siknet.http.HttpUtils
import com.valvora.siknet.mqtt.EMQXHelper
import dagger.hilt.EntryPoints
import io.moquette.broker.Server
import io.moquette.broker.config.MemoryConfig
import java.net.ServerSocket
import java.net.URLEncoder
import java.util.Properties
import okhttp3.Interceptor
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config as RoboConfig
import org.robolectric.shadows.ShadowProcess
import org.robolectric.shadows.ShadowToast

/**
 * MainActivity's home page on the app's own wiring (manifest App, Hilt view models, real services):
 * the cloud (getMdata, getMqttInfo, checkExpiredTime) and the ChenShuo bar service are a local
 * server, the push broker a local moquette.
 */
@RunWith(RobolectricTestRunner::class)
@RoboConfig(qualifiers = "w1280dp-h800dp-land-mdpi")
class HomeScreenTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private val server = MockWebServer()
    private val mqttPort = ServerSocket(0).use { it.localPort }
    private val broker = Server()
    private var expired = false
    private val redirect = Interceptor { chain ->
        val url = chain.request().url.newBuilder().scheme("http").host(server.hostName).port(server.port).build()
        chain.proceed(chain.request().newBuilder().url(url).build())
    }

    @Before
    fun setUp() {
        broker.startServer(MemoryConfig(Properties().apply {
            setProperty("host", "127.0.0.1")
            setProperty("port", mqttPort.toString())
            setProperty("allow_anonymous", "true")
            setProperty("persistence_enabled", "false")
        }))
        val machineId = GlobalSDK.sdkUtils.getMachineId()
        val machine = mapOf(
            "machine_id" to "m-1",
            "status" to "1",
            "storeName" to "测试网吧",
            "menuList" to """[{"type":"to_online","position":2},{"type":"recharge","position":1}]""",
            "mInfo" to """[{"machine_id":"$machineId"}]""",
            "machineConf" to """{"SelfServiceSet":{"exitPass":"123456"},"AccountSafeSet":{"isOpenDs":"-1"}}""",
            "storeConf" to URLEncoder.encode("""[{},{"announcement":"欢迎光临本店"}]""", "UTF-8")
        )
        val mainData = Gson().toJson(mapOf("errcode" to 0, "data" to mapOf("machine" to machine)))
        val devSync = Gson().toJson(mapOf("Code" to 100, "Param" to Gson().toJson(mapOf(
            "SerialNo" to machineId, "CertValidateFlag" to 0, "SimilarityLimit" to 80, "QRSwitch" to 0,
            "NoCertSwitch" to 0, "NoCertPaySwitch" to 0, "VerifyCodeSwitch" to 0, "OperationList" to "[]"
        ))))
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val path = request.requestUrl!!.encodedPath
                return when {
                    path.endsWith("/updToken") -> MockResponse().setBody("""{"errcode":0,"data":{"token":"t-1"}}""")
                    path.endsWith("/getMdata") -> MockResponse().setBody(mainData)
                    path.endsWith("/getMqttInfo") -> MockResponse().setBody(
                        """{"errcode":0,"data":{"mqtt_url":"tcp://127.0.0.1:$mqttPort","mqtt_username":"u","mqtt_password":"p"}}"""
                    )
                    path.endsWith("/checkExpiredTime") -> MockResponse().setBody("""{"errcode":0,"data":{"isExpired":$expired}}""")
                    path == "/Login" -> MockResponse().setBody("""{"Code":100,"Msg":""}""")
                    path == "/DevSync" -> MockResponse().setBody(devSync)
                    else -> MockResponse().setResponseCode(404)
                }
            }
        }
        server.start()
        HttpUtils.interceptor += redirect
        // As ConfigViewModel.saveConfig leaves it: configured, bar service on this machine, host re-read.
        Config.setConfig = true
        Config.tollSystemServer = "127.0.0.1"
        EntryPoints.get(ApplicationProvider.getApplicationContext<Application>(), ServiceEntryPoint::class.java)
            .configService().updateHost()
    }

    @After
    fun tearDown() {
        // ours and those App.onCreate added: the list is static and outlives this App
        HttpUtils.interceptor.clear()
        server.shutdown()
        broker.stopServer()
    }

    private fun waitForText(text: String) = rule.waitUntil(20_000) {
        rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    private fun View.texts(): List<String> = when (this) {
        is TextView -> listOf(text.toString())
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    private fun View.clock(): TextClock? = this as? TextClock
        ?: (this as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).clock() } }

    @Test
    fun menuFromMainDataPassesTheMachineChecksAndOpensCardTypeSelection() {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            waitForText("续费/充值")
            rule.onNodeWithText("上网开卡", substring = true).assertExists()
            rule.onNodeWithText("测试网吧 V3.3.90").assertExists()
            scenario.onActivity { assertTrue(it.window.decorView.texts().contains("欢迎光临本店")) }
            assertTrue(rule.onAllNodesWithText("自助机当前剩余时长", substring = true).fetchSemanticsNodes().isEmpty())

            // bar service logged in and synced, push broker connected
            rule.waitUntil(20_000) { Config.connectTollSystem && EMQXHelper.instance.isMqttConnect() }
            rule.onNodeWithText("续费/充值", substring = true).performClick()
            waitForText("请选择证件扫描类型")
        }
    }

    /** The hidden exit: five taps on the header clock ask for the quit password; only the exitPass getMdata serves quits. */
    @Test
    fun fiveClockTapsAskTheQuitPasswordTheCloudServes() {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            waitForText("续费/充值")
            scenario.onActivity { main -> repeat(5) { main.window.decorView.clock()!!.performClick() } }
            rule.onNode(hasSetTextAction()).performTextInput("654321")
            rule.onNodeWithText("确定").performClick()
            rule.waitForIdle()
            assertEquals("密码错误", ShadowToast.getLatestToast().view!!.findViewById<TextView>(android.R.id.message)!!.text.toString())
            assertFalse(ShadowProcess.wasKilled(Process.myPid()))

            rule.onNode(hasSetTextAction()).performTextReplacement("123456")
            rule.onNodeWithText("确定").performClick()
            rule.waitForIdle()
            assertTrue(ShadowProcess.wasKilled(Process.myPid()))
        }
    }

    @Test
    fun expiryBannerShowsWhenTheCloudFlagsIt() {
        expired = true
        ActivityScenario.launch(MainActivity::class.java).use {
            waitForText("自助机当前剩余时长已不足30天请及时续费！")
        }
    }
}

package com.miterix.selfopencard.features.config

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.miterix.domain.common.config.Config as AppConfig
import com.miterix.domain.common.config.Constants
import com.miterix.selfopencard.KioskTestHost
import com.miterix.selfopencard.features.main.MainActivity
import com.miterix.selfopencard.features.splash.SplashActivity
import com.tencent.mmkv.MMKV
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standins.StandInServers

/**
 * First run against the stand-in servers: Splash opens the config page, the owner fills it in as on the
 * device (vendor 辰朔, bar code, the bar server IP of this machine, a 6-character quit password), tests the
 * ChenShuo service and confirms; the cloud's token is kept and the kiosk moves on to MainActivity.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1080dp-h1920dp-mdpi")
class ConfigSaveTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    private val servers = StandInServers()

    @Before
    fun startServers() {
        servers.start()
    }

    @After
    fun stopServers() {
        servers.stop()
    }

    @Test
    fun testThenConfirmStoresTheCloudTokenAndOpensMain() {
        KioskTestHost.setUpDevice()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val config = Robolectric.buildActivity(ConfigActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()

        compose.onNodeWithText("辰朔").performClick()
        compose.onAllNodesWithText("辰朔")[1].performClick()
        val fields = compose.onAllNodes(hasSetTextAction())
        fields[0].performTextInput("BAR-0001")
        fields[1].performTextInput("127.0.0.1")
        fields[2].performTextInput("135790")
        compose.onNodeWithText("测试实名接口").performClick()
        compose.waitUntil(15_000) { compose.onAllNodesWithText("实名接口正常").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("确定").performClick()
        compose.waitUntil(15_000) { config.isFinishing }

        val machine = servers.cloud.machines.values.single()
        assertEquals("BAR-0001", machine.barCode)
        assertTrue(machine.token.isNotEmpty())
        assertEquals(machine.token, MMKV.defaultMMKV().decodeString(Constants.KEY_TOKEN))
        assertTrue(AppConfig.setConfig)
        assertEquals(MainActivity::class.java.name, shadowOf(config).nextStartedActivity.component!!.className)
    }
}

package com.miterix.selfopencard.features.main

import android.os.Environment
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ApplicationProvider
import com.miterix.domain.common.config.Config
import com.miterix.selfopencard.KioskTestHost
import com.valvora.siknet.mqtt.EMQXHelper
import java.io.File
import java.net.URL
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config as RoboConfig
import standins.StandInServers

/**
 * The cloud offers a full pack and pushes `update`: the kiosk at home lists the versions (getNewVer), downloads the
 * newer one to /sdcard/update.apk and asks the device to install it (SDKUtilsImpl's appinstall broadcast, the one
 * left when no silent installer answers).
 */
@RunWith(RobolectricTestRunner::class)
@RoboConfig(qualifiers = "w1080dp-h1920dp-mdpi")
class FullPackUpdateTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private val servers = StandInServers()

    @Before
    fun setUp() {
        servers.start()
        KioskTestHost.registerWithChenShuo()
    }

    @After
    fun tearDown() {
        servers.stop()
    }

    @Test
    fun anOfferedFullPackIsDownloadedAndSentToTheInstaller() {
        KioskTestHost.startMain()
        rule.waitUntil(30_000) { rule.onAllNodesWithText("上网开卡", substring = true).fetchSemanticsNodes().isNotEmpty() }
        rule.waitUntil(20_000) { rule.waitForIdle(); Config.connectTollSystem && EMQXHelper.instance.isMqttConnect() }

        URL("http://127.0.0.1:${servers.cloudPlainPort}/standin/version?version=3.4.0").readText()

        val app = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>())
        rule.waitUntil(30_000) { rule.waitForIdle(); app.broadcastIntents.any { it.action == "android.intent.action.appinstall" } }
        val install = app.broadcastIntents.single { it.action == "android.intent.action.appinstall" }
        assertEquals("/sdcard/update.apk", install.getStringExtra("quiet_install"))
        assertEquals("stand-in package 3.4.0.apk", File(Environment.getExternalStorageDirectory(), "update.apk").readText())
    }
}

package com.miterix.selfopencard.features.ocr_opencard

import android.view.View
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.miterix.domain.common.config.Config
import com.miterix.selfopencard.KioskTestHost
import com.miterix.selfopencard.R
import com.valvora.siknet.mqtt.EMQXHelper
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config as RoboConfig
import standins.StandInServers

/**
 * 上网开卡 → 证件识别开卡 on a kiosk of vendor 辰朔: the page shows the OCR mini-program's QR code the cloud serves
 * (getOcrMiniQr), and the mini-program's result, pushed as ocrActive, opens the member page of the document read.
 */
@RunWith(RobolectricTestRunner::class)
@RoboConfig(qualifiers = "w1080dp-h1920dp-mdpi")
class OcrOpenCardTest {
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

    private fun waitForText(text: String) = rule.waitUntil(30_000) {
        rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun theMiniProgramsResultOpensTheMemberPage() {
        val main = KioskTestHost.startMain()
        waitForText("上网开卡")
        // the menu opens nothing until the bar service and the push broker are connected
        rule.waitUntil(20_000) { rule.waitForIdle(); Config.connectTollSystem && EMQXHelper.instance.isMqttConnect() }
        rule.onNodeWithText("上网开卡", substring = true).performClick()
        waitForText("证件识别开卡")
        rule.onNodeWithText("证件识别开卡").performClick()
        // the QR picture loaded (the page's loading view goes with it)
        rule.waitUntil(20_000) {
            rule.waitForIdle()
            main.supportFragmentManager.findFragmentByTag("compose_fragment:main_open_card_ocr")
                ?.view?.findViewById<View>(R.id.loading)?.visibility == View.GONE
        }

        servers.cloud.ocrResult(servers.cloud.machines.keys.single(), "110101199001011234", "张三")

        waitForText("张*  110101********1234")
    }
}

package com.miterix.selfopencard.features.main

import android.os.Process
import android.webkit.WebView
import android.widget.TextClock
import android.widget.TextView
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.miterix.domain.utils.sdk.GlobalSDK
import com.miterix.feature.webview.WebViewActivity
import com.miterix.selfopencard.KioskTestHost
import com.miterix.selfopencard.StandInTest
import com.miterix.ui_base.utils.encrypt.xButlerEncrypt
import com.valvora.sikcore.extension.toJson
import java.io.File
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowProcess
import org.robolectric.shadows.ShadowToast
import standins.StandInServers

/** Home from getMdata (menu, café name, notice, no expiry banner); 续费/充值 to the card types; the clock's quit password (host/quit-password.txt). */
class HomeScreenTest : StandInTest() {
    @Test
    fun homeFromMainDataOpensCardTypesAndQuitsOnlyWithTheServedPassword() {
        val main = startHome()
        rule.onNodeWithText("示例网吧 V3.3.90").assertExists()
        assertTrue("欢迎光临" in shownTexts(main.window.decorView))
        assertTrue(rule.onAllNodesWithText("自助机当前剩余时长", substring = true).fetchSemanticsNodes().isEmpty())
        rule.onNodeWithText("续费/充值", substring = true).performClick()
        waitForText("请选择证件扫描类型")
        main.onBackPressedDispatcher.onBackPressed()
        assertTrue(waitFor(10_000) { rule.onAllNodesWithText("请选择证件扫描类型").fetchSemanticsNodes().isEmpty() })

        repeat(5) { all(main.window.decorView).filterIsInstance<TextClock>().first().performClick() }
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

/** The expiry banner shows when the cloud's checkExpiredTime flags it (the café's expiry date under 30 days away); a tap opens the café's renew page. */
class ExpiryBannerTest : StandInTest(StandInServers(dataFile = File.createTempFile("bar-data", ".json").apply {
    writeText(File("stubs/servers/bar-data.json").readText().replace("2099-12-31", LocalDate.now().plusDays(10).toString()))
})) {
    @Test
    fun expiryBannerShowsWhenTheCloudFlagsIt() {
        val main = KioskTestHost.startMain()
        waitForText("自助机当前剩余时长已不足30天请及时续费！")
        rule.onNodeWithText("自助机当前剩余时长已不足30天请及时续费！").performClick()
        val renew = shadowOf(main).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, renew.component!!.className)
        assertEquals("https://api.service.example/renew.html", renew.getStringExtra("url"))
    }
}

/** 商品购买 (x_shopping, host/partner-page.txt) → 身份证开卡 → the guest's card: the partner's page loads with the café, kiosk and guest in its envInfo. */
class PartnerPageTest : StandInTest() {
    @Test
    fun partnerPageLoadsWithTheGuestsCard() {
        val main = startHome()
        rule.onNodeWithText("商品购买").performClick()
        waitForText("身份证开卡")
        rule.onNodeWithText("身份证开卡", substring = true).performClick()
        page(main, "main_id_card_detect", open = false)
        placeIdCard(ZHANG_SAN, "张三")
        val url = { all(main.window.decorView).filterIsInstance<WebView>().firstNotNullOfOrNull { shadowOf(it).lastLoadedUrl } }
        assertTrue(waitFor { url() != null })
        val guest = hashMapOf("netBarCode" to "BAR01", "mac" to GlobalSDK.sdkUtils.getMachineId(), "idCard" to ZHANG_SAN, "name" to "张三")
        assertEquals("https://selfscreen-host.example/selfscreen/#/supermarket?envInfo=" + guest.toJson().xButlerEncrypt(), url())
    }
}

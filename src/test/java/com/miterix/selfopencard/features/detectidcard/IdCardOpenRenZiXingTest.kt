package com.miterix.selfopencard.features.detectidcard

import android.graphics.Bitmap
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.miterix.domain.common.config.Config as AppConfig
import com.miterix.selfopencard.KioskTestHost
import com.miterix.selfopencard.features.config.ConfigActivity
import com.miterix.selfopencard.features.main.MainActivity
import com.valvora.siknet.mqtt.EMQXHelper
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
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
 * A kiosk configured with vendor 5866 (the RenZiXing cloud, apiSource rzx) opens a card from the ID card
 * reader: home → 上网开卡 → the card on the reader → the member page, which shows what the signed
 * SearchMember.ashx answers for a member of the café (the RenZiXing stand-in refuses unsigned calls).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1080dp-h1920dp-mdpi")
class IdCardOpenRenZiXingTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private val servers = StandInServers()

    @Before
    fun setUp() {
        servers.start()
        servers.billing.handle(0x8041L, """{"id_card":"110101199001011234","user_name":"张三","member_level":"VIP会员"}""")
    }

    @After
    fun tearDown() {
        servers.stop()
    }

    private fun waitForText(text: String) = rule.waitUntil(30_000) {
        rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun idCardOnTheReaderShowsTheMemberRenZiXingFinds() {
        KioskTestHost.pointCloudFallbackHere()
        val config = Robolectric.buildActivity(ConfigActivity::class.java).setup().get()
        rule.onNodeWithText("辰朔").performClick()
        rule.onNodeWithText("5866").performClick()
        val fields = rule.onAllNodes(hasSetTextAction())
        fields[0].performTextInput("BAR01")
        fields[1].performTextInput("127.0.0.1")
        fields[2].performTextInput("123456")
        rule.onNodeWithText("确定").performClick()
        rule.waitUntil(15_000) { config.isFinishing }

        assertEquals(MainActivity::class.java.name, shadowOf(config).nextStartedActivity.component!!.className)
        KioskTestHost.startMain()
        waitForText("上网开卡")
        // the menu opens nothing until the bar service (here the RenZiXing login) and the push broker are connected
        rule.waitUntil(20_000) { rule.waitForIdle(); AppConfig.connectTollSystem && EMQXHelper.instance.isMqttConnect() }
        rule.onNodeWithText("上网开卡", substring = true).performClick()
        waitForText("身份证开卡")

        val photo = File(config.filesDir, "devices/head.png").apply {
            parentFile!!.mkdirs()
            outputStream().use { Bitmap.createBitmap(102, 126, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        val card = File(config.filesDir, "devices/idcard.txt")
        File(card.path + ".tmp").apply {
            writeText("name=张三\nsex=男\nnation=汉\nborn=19900101\nno=110101199001011234\nperiod=2020.01.01-2040.01.01\nhead_photo=${photo.path}\n")
        }.renameTo(card)

        waitForText("会员等级：VIP会员")
        rule.onNodeWithText("张*  110101********1234").assertExists()
    }
}

package com.miterix.selfopencard.features.detectidcard

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.miterix.selfopencard.KioskTestHost
import com.miterix.selfopencard.StandInTest
import com.miterix.selfopencard.features.config.ConfigActivity
import com.miterix.selfopencard.features.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Vendor 5866 (host/open-card-5866.txt): 上网开卡 → the ID card on the reader → the member the signed RenZiXing SearchMember.ashx finds. */
class IdCardOpenRenZiXingTest : StandInTest(register = false) {
    @Test
    fun idCardOnTheReaderShowsTheMemberRenZiXingFinds() {
        servers.billing.handle(0x8041L, """{"id_card":"$ZHANG_SAN","user_name":"张三","member_level":"VIP会员"}""")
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

        startHome()
        rule.onNodeWithText("上网开卡", substring = true).performClick()
        waitForText("身份证开卡")
        placeIdCard(ZHANG_SAN, "张三")

        waitForText("会员等级：VIP会员")
        rule.onNodeWithText("张*  110101********1234").assertExists()
    }
}

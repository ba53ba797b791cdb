package com.miterix.selfopencard.features.config

import android.content.Intent
import android.provider.Settings
import android.widget.TextView
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.miterix.domain.common.config.Config as AppConfig
import com.miterix.domain.audit.realname.AuditRealNameVendor
import com.miterix.domain.common.config.Constants
import com.miterix.selfopencard.KioskTestHost
import com.miterix.selfopencard.StandInTest
import com.miterix.selfopencard.features.main.MainActivity
import com.miterix.selfopencard.features.splash.SplashActivity
import com.miterix.service.GlobalService
import com.miterix.ui_base.R
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** First run (host/first-run.txt): Splash → the config page, filled in as on the device, tested and confirmed → MainActivity. */
class ConfigSaveTest : StandInTest(register = false) {

    private fun launchSplash(): Pair<SplashActivity, Intent?> {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        return splash to shadowOf(splash).nextStartedActivity
    }

    private fun latestToast(): String {
        rule.waitForIdle()
        return ShadowToast.getLatestToast().view!!.findViewById<TextView>(android.R.id.message)!!.text.toString()
    }

    @Test
    fun firstRunTestsThenConfirmsStoresTheCloudTokenAndOpensMain() {
        KioskTestHost.setUpDevice()
        val (splash, toConfig) = launchSplash()
        assertTrue(splash.isFinishing)
        assertEquals(ConfigActivity::class.java.name, toConfig!!.component!!.className)
        val config = Robolectric.buildActivity(ConfigActivity::class.java, toConfig).setup().get()

        rule.onNodeWithText("确定").performClick()
        assertEquals("请先测试实名服务", latestToast())

        rule.onNodeWithText("辰朔").performClick()
        rule.onAllNodesWithText("辰朔")[1].performClick()
        val fields = rule.onAllNodes(hasSetTextAction())
        fields[0].performTextInput("BAR-0001")
        fields[1].performTextInput("127.0.0.1")
        fields[2].performTextInput("13579")
        rule.onNodeWithText("测试实名接口").performClick()
        rule.waitUntil(15_000) { rule.onAllNodesWithText("实名接口正常").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("确定").performClick()
        assertEquals(config.getString(R.string.quit_password_error), latestToast())
        assertFalse(AppConfig.setConfig)

        fields[2].performTextReplacement("135790")
        rule.onNodeWithText("确定").performClick()
        rule.waitUntil(15_000) { config.isFinishing }

        val machine = servers.cloud.machines.values.single()
        assertEquals("BAR-0001", machine.barCode)
        assertTrue(machine.token.isNotEmpty())
        assertEquals(machine.token, MMKV.defaultMMKV().decodeString(Constants.KEY_TOKEN))
        assertTrue(AppConfig.setConfig)
        assertEquals(MainActivity::class.java.name, shadowOf(config).nextStartedActivity.component!!.className)
        assertEquals(MainActivity::class.java.name, launchSplash().second!!.component!!.className)
    }

    /** 派博 (host/first-run-paibo.txt): the test logs in by TianBo's SyncConfigRequest, whose switches it reads as booleans. */
    @Test
    fun vendorPaiBoPassesTheTestAgainstTianBo() {
        KioskTestHost.setUpDevice()
        Robolectric.buildActivity(ConfigActivity::class.java).setup()
        rule.onNodeWithText("辰朔").performClick()
        rule.onNodeWithText("派博").performClick()
        rule.onAllNodes(hasSetTextAction())[1].performTextInput("127.0.0.1")
        rule.onNodeWithText("测试实名接口").performClick()
        rule.waitUntil(15_000) { rule.onAllNodesWithText("实名接口正常").fetchSemanticsNodes().isNotEmpty() }
        assertEquals(AuditRealNameVendor.TIAN_BO, GlobalService.configService.currentVendor())
    }

    @Test
    fun withoutAllFilesAccessSplashOpensTheSettingsPageInstead() {
        KioskTestHost.setUpDevice(allFilesAccess = false)
        val (splash, next) = launchSplash()
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, next!!.action)
        assertEquals("package:${splash.packageName}", next.dataString)
        assertFalse(splash.isFinishing)
    }
}

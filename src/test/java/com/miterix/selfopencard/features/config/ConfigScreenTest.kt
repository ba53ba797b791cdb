package com.miterix.selfopencard.features.config

import android.widget.TextView
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.miterix.domain.common.config.Config
import com.miterix.ui_base.R
import com.valvora.siknet.http.HttpUtils
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import org.robolectric.annotation.Config as RoboConfig

/** ConfigActivity's form on the manifest App and its Hilt ConfigViewModel. */
@RunWith(RobolectricTestRunner::class)
@RoboConfig(qualifiers = "w1280dp-h800dp-land-mdpi")
class ConfigScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<ConfigActivity>()

    /** App.onCreate's interceptors stay in the static list after this App is gone. */
    @After
    fun tearDown() {
        HttpUtils.interceptor.clear()
    }

    private fun latestToast(): String {
        rule.waitForIdle()
        return ShadowToast.getLatestToast().view!!.findViewById<TextView>(android.R.id.message)!!.text.toString()
    }

    @Test
    fun confirmIsRefusedUntilTheVendorCheckPassesAndTheQuitPasswordHasSixCharacters() {
        rule.onNodeWithText("测试实名接口").assertExists()
        rule.onNodeWithText("退出").assertExists()

        rule.onNodeWithText("确定").performClick()
        assertEquals("请先测试实名服务", latestToast())

        // 5866 needs no interface check, so choosing it counts as a passed test
        rule.onNodeWithText("辰朔").performClick()
        rule.onNodeWithText("5866").performClick()
        rule.onNodeWithText("实名接口正常").assertExists()

        rule.onAllNodes(hasSetTextAction())[2].performTextInput("12345")
        rule.onNodeWithText("确定").performClick()
        assertEquals(rule.activity.getString(R.string.quit_password_error), latestToast())
        assertFalse(Config.setConfig)
    }
}

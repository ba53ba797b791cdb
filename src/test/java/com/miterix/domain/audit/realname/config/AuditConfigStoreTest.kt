package com.miterix.domain.audit.realname.config

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.miterix.data.audit.realname.renzixing.model.req.GetConfigReq
import com.tencent.mmkv.MMKV
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The audit settings kept in MMKV (test-mode flags, the café id put into RenZiXing requests) are read
 * back after the store is closed and opened again, as after an app restart.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AuditConfigStoreTest {

    private lateinit var app: Application

    @Before
    fun openStore() {
        app = ApplicationProvider.getApplicationContext()
        MMKV.initialize(app)
    }

    @After
    fun closeStore() {
        MMKV.onExit()
    }

    private fun restart() {
        MMKV.onExit()
        MMKV.initialize(app)
    }

    @Test
    fun unsetFlagsUseTheirDefaults() {
        // RenZiXing defaults to test mode, HuoYan does not; a request built without CafeID sends "".
        assertTrue(RenZiXingTestMode.IS_TEST_MODE)
        assertFalse(HuoYanTestMode.IS_TEST_MODE)
        assertEquals("", GetConfigReq().CafeID)
    }

    @Test
    fun storedSettingsSurviveARestart() {
        MMKV.defaultMMKV().encode(RenZiXingTestMode.KEY_REN_ZI_XING_TEST_MODE, false)
        MMKV.defaultMMKV().encode(HuoYanTestMode.KEY_HUOYAN_TEST_MODE, true)
        MMKV.defaultMMKV().encode("CAFE_ID", "cafe-0042")

        restart()

        assertFalse(RenZiXingTestMode.IS_TEST_MODE)
        assertTrue(HuoYanTestMode.IS_TEST_MODE)
        assertEquals("cafe-0042", GetConfigReq().CafeID)
        // an explicit id still wins over the stored one
        assertEquals("other", GetConfigReq("other").CafeID)
    }
}

package com.miterix.data.alipay

import java.io.File
import java.util.Properties
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The Alipay base URL comes from the native library (AlipayData.baseUrl, an `external fun`); once the
 * libraries are loaded as SharedOption.nativeLibLoader loads them, the endpoint URLs are built on it.
 */
// In Robolectric's class loader, like the manifest App that loads the same libraries: the JVM binds a
// native library file to the first class loader that loads it.
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AlipayServerUrlsTest {

    @Test
    fun endpointsAreBuiltOnTheNativeBaseUrl() {
        System.loadLibrary("shared")
        System.loadLibrary("data")
        val keys = Properties().apply {
            File(System.getProperty("selfopencard.keys.file")).reader(Charsets.UTF_8).use { load(it) }
        }
        val base = keys.getProperty("AlipayData.baseUrl")

        assertEquals(base + "user/getUserInfoByAuthCode", AlipayServerUrls.getUserInfoByAuthCode)
        assertEquals(base + "user/getUserInfo", AlipayServerUrls.getUserAvatar)
    }
}

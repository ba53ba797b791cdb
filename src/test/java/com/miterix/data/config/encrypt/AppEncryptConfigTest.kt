package com.miterix.data.config.encrypt

import android.app.Application
import com.miterix.shared.SharedOption
import com.valvora.sikencrypt.EncryptAlgorithm
import java.io.File
import java.util.Properties
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Runs in Robolectric's class loader: tests that start the App load the same library there, and the
 * JVM binds one library file to one class loader.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppEncryptConfigTest {
    @Test
    fun desKeyAndIvComeFromTheNativeLibrary() {
        SharedOption.nativeLibLoader()
        val keys = Properties().apply {
            File(System.getProperty("selfopencard.keys.file")).reader(Charsets.UTF_8).use { load(it) }
        }
        val key = keys.getProperty("AppEncryptConfig.appDesKey").toByteArray()
        assertArrayEquals(key, AppEncryptConfig.defaultConfig.key())
        assertArrayEquals(key, AppEncryptConfig.defaultConfig.iv())
        assertEquals(EncryptAlgorithm.DES, AppEncryptConfig.defaultConfig.algorithm())
    }
}

package com.miterix.data.config.encrypt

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

// In Robolectric's class loader, like the manifest App that loads the same libraries: the JVM binds a
// native library file to the first class loader that loads it.
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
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

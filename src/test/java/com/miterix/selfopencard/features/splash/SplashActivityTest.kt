package com.miterix.selfopencard.features.splash

import android.content.Intent
import android.provider.Settings
import com.miterix.domain.common.config.Config
import com.miterix.selfopencard.KioskTestHost
import com.miterix.selfopencard.features.config.ConfigActivity
import com.miterix.selfopencard.features.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    private fun launchSplash(): Pair<SplashActivity, Intent?> {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        return splash to shadowOf(splash).nextStartedActivity
    }

    @Test
    fun firstRunGoesToConfigAndConfiguredGoesToMain() {
        KioskTestHost.setUpDevice()
        val (first, toConfig) = launchSplash()
        assertTrue(first.isFinishing)
        assertEquals(ConfigActivity::class.java.name, toConfig!!.component!!.className)
        assertNotNull(Robolectric.buildActivity(ConfigActivity::class.java, toConfig).setup().get().sdkUtils)

        Config.setConfig = true
        val (_, toMain) = launchSplash()
        assertEquals(MainActivity::class.java.name, toMain!!.component!!.className)
        val main = Robolectric.buildActivity(MainActivity::class.java, toMain).setup().get()
        assertNotNull(main.taskProvider)
    }

    @Test
    fun withoutAllFilesAccessItOpensTheSettingsPageInstead() {
        KioskTestHost.addExternalStorage()
        KioskTestHost.setAllFilesAccess(false)
        KioskTestHost.grantRuntimePermissions()
        val (splash, next) = launchSplash()
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, next!!.action)
        assertEquals("package:${splash.packageName}", next.dataString)
        assertFalse(splash.isFinishing)
    }
}

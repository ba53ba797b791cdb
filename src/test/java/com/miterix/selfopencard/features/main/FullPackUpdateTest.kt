package com.miterix.selfopencard.features.main

import android.os.Environment
import androidx.test.core.app.ApplicationProvider
import com.miterix.selfopencard.StandInTest
import java.io.File
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** host/update.txt: an offered full pack (getNewVer, `update` push) is downloaded to /sdcard/update.apk and sent to the installer. */
class FullPackUpdateTest : StandInTest() {
    @Test
    fun anOfferedFullPackIsDownloadedAndSentToTheInstaller() {
        startHome()
        URL("http://127.0.0.1:${servers.cloudPlainPort}/standin/version?version=3.4.0").readText()

        val app = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>())
        waitFor { app.broadcastIntents.any { it.action == "android.intent.action.appinstall" } }
        val install = app.broadcastIntents.single { it.action == "android.intent.action.appinstall" }
        assertEquals("/sdcard/update.apk", install.getStringExtra("quiet_install"))
        assertEquals("stand-in package 3.4.0.apk", File(Environment.getExternalStorageDirectory(), "update.apk").readText())
    }
}

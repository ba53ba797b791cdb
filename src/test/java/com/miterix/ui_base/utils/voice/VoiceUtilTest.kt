package com.miterix.ui_base.utils.voice

import android.os.Looper
import java.time.Duration
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Offline TTS starts from the model files the app ships as assets (OfflineResource copies them out). */
@RunWith(RobolectricTestRunner::class)
class VoiceUtilTest {
    @Test
    fun offlineSynthesizerBecomesReady() {
        val voice = VoiceUtil.getInstance()
        voice.setSN("TEST-TTS-SN-0001").initialTts()
        repeat(100) { if (!voice.isInitialized) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)).also { Thread.sleep(20) } }
        assertTrue(voice.isInitialized)
    }
}

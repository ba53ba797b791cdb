package com.miterix.selfopencard.features.event

import com.miterix.domain.entity.PushModel
import com.miterix.ui_base.utils.log.LogUtils
import com.valvora.alogx.ALog
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The cloud's uploadLog push has the App's push handler upload the log the App writes today (the
 * place LogUtils names), to the address the push gives; the upload server is a local one.
 */
@RunWith(RobolectricTestRunner::class)
class UploadLogPushTest {
    private val server = MockWebServer()

    @Before
    fun setUp() {
        server.enqueue(MockResponse().setBody("\"main.log\""))
        server.start()
    }

    @After
    fun tearDown() {
        server.shutdown()
    }

    @Test
    fun uploadLogPushUploadsTodaysLog() {
        ALog.i("UploadLogPushTest", "a line of today's log")
        // LogUtils.isLogToday: today's log file is there once the log writer has written the line
        repeat(100) { if (!LogUtils.isLogToday) Thread.sleep(50) }

        MqttEventHandleImpl().handlerMessage(PushModel<Any?>("req-1").apply {
            type = "uploadLog"
            data = mapOf("uploadUrl" to server.url("/upload").toString())
        })

        val upload = server.takeRequest(10, TimeUnit.SECONDS)
        assertNotNull("nothing uploaded", upload)
        val body = upload!!.body.readUtf8()
        assertTrue(body, body.contains("filename=\"main.log\"") && body.contains("a line of today's log"))
    }
}

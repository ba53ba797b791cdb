package com.evnedor.pbsh

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.evnedor.pbsh.bean.CommonResult
import com.evnedor.pbsh.bean.ZFBFaceResult
import com.evnedor.pbsh.listener.OnInitResultCallBack
import com.evnedor.pbsh.listener.OnScanFaceResultCallBack
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.lang.ref.WeakReference
import java.net.InetSocketAddress
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Face login through the face-payment helper: the status query, BPaaS init and service start, then a
 * face scan that gives a result only once a face is actually captured (the capture file of the
 * device stand-in).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class InitFaceManagerTest {

    private lateinit var server: HttpServer
    private var initOk = false
    private var initError: CommonResult? = null
    private var face: ZFBFaceResult? = null
    private var faceError: CommonResult? = null

    @Before
    fun startStatusServer() {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/company/select") { exchange ->
            val body = """{"code":200,"msg":"ok","data":{"status":0,"cid":7}}""".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
    }

    @After
    fun stopStatusServer() {
        server.stop(0)
    }

    private fun pumpUntil(maxMs: Long, done: () -> Boolean) {
        val end = System.currentTimeMillis() + maxMs
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }

    @Test
    fun faceResultComesOnlyFromACapture() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val manager = InitFaceManager.getInstance()
            .initData(WeakReference(app), "2021000000000001")
            .setHostAndCid("http://127.0.0.1:${server.address.port}", "7")
            .setAppSign("test-sign")
        manager.setOnInitResultCallBack(object : OnInitResultCallBack {
            override fun onSuccess(errorCode: Int, errorMsg: String, alipayUserId: String?) {
                initOk = true
            }

            override fun onFail(errorInfo: CommonResult) {
                initError = errorInfo
            }
        })
        manager.setOnScanFaceResultCallBack(object : OnScanFaceResultCallBack {
            override fun onSuccess(result: ZFBFaceResult) {
                face = result
            }

            override fun onFail(errorInfo: CommonResult) {
                faceError = errorInfo
            }
        })

        manager.startInitialize()
        pumpUntil(10_000) { initOk || initError != null }
        assertNull(initError)
        assertTrue(initOk)
        assertEquals(1, manager.initializeStatus)

        // scanning without a face in front of the camera gives nothing
        manager.startFaceDetect()
        pumpUntil(1_000) { face != null || faceError != null }
        assertNull(face)
        assertNull(faceError)

        val capture = File(app.filesDir, "devices/face.json")
        capture.parentFile!!.mkdirs()
        capture.writeText(
            """{"code":1000,"alipayUid":"2088000000000001","ftoken":"ft-1",""" +
                """"extInfo":"{\"authCode\":\"ac-1\"}","avatarBase64":"QUJD"}"""
        )
        pumpUntil(10_000) { face != null || faceError != null }

        assertNull(faceError)
        assertEquals("2088000000000001", face!!.alipayUid)
        assertEquals("ft-1", face!!.ftoken)
        assertEquals("ac-1", face!!.authCode)
        assertEquals(0, face!!.typeAction)
        assertFalse("the capture is used up", capture.exists())
    }
}

package com.evnedor.pbsh

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.evnedor.pbsh.bean.CommonResult
import com.evnedor.pbsh.listener.OnInitResultCallBack
import com.sun.net.httpserver.HttpServer
import java.lang.ref.WeakReference
import java.net.InetSocketAddress
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The face check starts with InitFaceManager asking the company service for its licence: a company the service
 * reports disabled (status 1) ends the init in the failure the face page shows, and BPaaS is never started.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class InitFaceManagerTest {

    @Test
    fun aDisabledCompanyStopsTheInitWithTheRefusal() {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/company/select") { exchange ->
            val body = """{"code":200,"msg":"禁用使用","data":{"status":1,"cid":7}}""".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        var initOk = false
        var initError: CommonResult? = null
        val manager = InitFaceManager.getInstance()
            .initData(WeakReference(ApplicationProvider.getApplicationContext()), "2021000000000001")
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
        try {
            manager.startInitialize()
            val end = System.currentTimeMillis() + 10_000
            while (!initOk && initError == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
                Thread.sleep(20)
            }
        } finally {
            server.stop(0)
        }

        assertFalse(initOk)
        assertEquals("1", initError!!.code)
        assertEquals("禁用使用", initError!!.msg)
        assertEquals(-1, manager.initializeStatus)
    }
}

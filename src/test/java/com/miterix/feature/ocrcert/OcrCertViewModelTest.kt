package com.miterix.feature.ocrcert

import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.miterix.domain.common.config.Config
import com.miterix.service.GlobalService
import com.miterix.ui_base.session.GlobalSession
import com.valvora.siknet.http.HttpUtils
import java.util.concurrent.atomic.AtomicInteger
import okhttp3.Interceptor
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The passport page's reader poll (queryPassportReaderResult, observed with the page's view) ends with the page:
 * once the view is gone no progress reaches the page (whose binding is then cleared).
 */
@RunWith(RobolectricTestRunner::class)
class OcrCertViewModelTest {
    private val server = MockWebServer()

    @Before
    fun setUp() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = MockResponse().setBody(
                when (request.requestUrl!!.encodedPath) {
                    "/PassportReader/GetReadResult" -> """{"ret":0,"msg":"","data":{"reader_stat":"waiting"},"timestamp":1}"""
                    else -> """{"ret":0,"msg":"","data":null,"timestamp":1}"""
                }
            )
        }
        server.start()
        HttpUtils.interceptor.add(0, Interceptor { chain ->
            val url = chain.request().url.newBuilder().host(server.hostName).port(server.port).build()
            chain.proceed(chain.request().newBuilder().url(url).build())
        })
        Config.tollSystemServer = "passport-reader.test"
    }

    @After
    fun tearDown() {
        HttpUtils.interceptor.clear()
        server.shutdown()
    }

    private fun run(ms: Long) {
        for (i in 0 until ms / 50) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun thePollStopsWithThePage() {
        val page = object : LifecycleOwner {
            val registry = LifecycleRegistry(this)
            override val lifecycle: Lifecycle get() = registry
        }
        page.registry.currentState = Lifecycle.State.RESUMED
        val viewModel = OcrCertViewModel(
            GlobalService.queryService,
            GlobalSession.realNameSessionStore,
            GlobalService.cwdrRecordService,
            GlobalService.operationService,
            GlobalService.configService,
        )
        val updates = AtomicInteger()
        viewModel.queryPassportReaderResult { updates.incrementAndGet() }.observe(page) {}
        run(1600)
        assertTrue("the reader's progress reached the page", updates.get() > 0)
        page.registry.currentState = Lifecycle.State.DESTROYED
        val shown = updates.get()
        run(3000)
        assertEquals(shown, updates.get())
    }
}

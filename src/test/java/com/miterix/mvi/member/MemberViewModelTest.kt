package com.miterix.mvi.member

import com.miterix.domain.common.config.Config
import com.miterix.service.GlobalService
import com.miterix.ui_base.session.GlobalSession
import com.valvora.siknet.http.HttpUtils
import java.util.Collections
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * MemberViewModel.confirmActive on the App's own services: points are consumed on the cloud
 * (Android/consumeDs) before the bar's ChenShuo /ConfirmActive is asked; both are local stand-ins.
 */
@RunWith(RobolectricTestRunner::class)
class MemberViewModelTest {
    private val server = MockWebServer()
    private val paths: MutableList<String> = Collections.synchronizedList(mutableListOf())
    @Volatile private var consumeDsErrcode = 0
    private val reroute = Interceptor { chain ->
        val url = chain.request().url.newBuilder().scheme("http").host(server.hostName).port(server.port).build()
        chain.proceed(chain.request().newBuilder().url(url).build())
    }

    @Before
    fun setUp() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val path = request.requestUrl!!.encodedPath
                paths += path
                return when (path) {
                    "/openapp/Android/consumeDs" -> MockResponse().setBody("""{"errcode":$consumeDsErrcode,"errmsg":"点数不足","data":"ok"}""")
                    "/ConfirmActive" -> MockResponse().setBody("""{"Code":100,"Msg":""}""")
                    else -> MockResponse().setResponseCode(404)
                }
            }
        }
        server.start()
        HttpUtils.interceptor.add(0, reroute)
        // The bar's address as the config screen saves it
        Config.tollSystemServer = "toll.test"
        GlobalService.configService.updateHost()
        Config.tokenGetTime = System.currentTimeMillis()
        GlobalSession.realNameSessionStore.setIdCardInfo("110101199001011234", "张三", "汉", null, null)
    }

    @After
    fun tearDown() {
        // Also drops what App.onCreate added, as the tests on a plain Application expect
        HttpUtils.interceptor.clear()
        server.shutdown()
    }

    private fun viewModel() = MemberViewModel(
        GlobalService.queryService,
        GlobalService.operationService,
        GlobalService.configService,
        GlobalSession.realNameSessionStore,
        GlobalService.cwdrRecordService,
    )

    @Test
    fun confirmActiveConsumesPointsThenActivatesAtTheBar() {
        val rsp = runBlocking { viewModel().confirmActive() }
        assertTrue(rsp.errorMsg, rsp.success)
        assertEquals(listOf("/openapp/Android/consumeDs", "/ConfirmActive"), paths)
    }

    @Test
    fun refusedPointsStopTheActivation() {
        consumeDsErrcode = 2001
        val rsp = runBlocking { viewModel().confirmActive() }
        assertFalse(rsp.success)
        assertEquals("消费点数失败", rsp.errorMsg)
        assertEquals(listOf("/openapp/Android/consumeDs"), paths)
    }
}

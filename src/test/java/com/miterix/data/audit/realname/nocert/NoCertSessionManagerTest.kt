package com.miterix.data.audit.realname.nocert

import com.miterix.data.audit.realname.AuditRealNameRepositorySelector
import com.miterix.domain.audit.realname.AuditRealNameVendor
import com.miterix.domain.audit.realname.model.activate.ConfirmActivateReq
import com.miterix.domain.audit.realname.model.nocert.NoCertActivateReq
import com.miterix.domain.audit.realname.nocert.NoCertFlowState
import com.miterix.domain.common.config.Config
import com.miterix.domain.common.repository.GlobalRepository
import com.miterix.service.GlobalService
import com.miterix.ui_base.session.GlobalSession
import com.valvora.siknet.http.HttpUtils
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The ChenShuo no-cert payment session, started and polled through the App's services against a
 * local stand-in of the bar's audit service (code 11 = still waiting for payment, 100 = done) and of
 * the cloud, which is told the outcome.
 */
@RunWith(RobolectricTestRunner::class)
class NoCertSessionManagerTest {
    private val idNo = "110101199001011234"
    private val bar = MockWebServer()
    private val queries = AtomicInteger()
    private val paths: MutableList<String> = Collections.synchronizedList(mutableListOf())
    private val reported = CountDownLatch(1)
    @Volatile private var paidAfter = Int.MAX_VALUE
    private val reroute = Interceptor { chain ->
        val url = chain.request().url.newBuilder().scheme("http").host(bar.hostName).port(bar.port).build()
        chain.proceed(chain.request().newBuilder().url(url).build())
    }

    @Before
    fun setUp() {
        bar.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = when (request.requestUrl!!.encodedPath.also { paths += it }) {
                "/NoCertActiveRequest", "/ConfirmActive" -> MockResponse().setBody("""{"Code":100,"Param":"NC-1"}""")
                "/openapp/Android/uploadNoCardResult" -> MockResponse().setBody("""{"errcode":0}""").also { reported.countDown() }
                "/QueryNoCertResult" ->
                    MockResponse().setBody(if (queries.incrementAndGet() > paidAfter) """{"Code":100}""" else """{"Code":11}""")
                // TianBo: the order, then its status (a gateway error until paid)
                "/GenOrderRequest" -> MockResponse().setBody("""{"Code":100,"Msg":"","OrderId":"O-1"}""")
                "/QueryOrderRequest" ->
                    if (queries.incrementAndGet() > paidAfter) MockResponse().setBody("""{"Code":100,"Msg":""}""") else MockResponse().setResponseCode(502)
                else -> MockResponse().setResponseCode(404)
            }
        }
        bar.start()
        HttpUtils.interceptor.add(0, reroute)
        // The bar's address as the config screen saves it
        Config.tollSystemServer = "toll.test"
        GlobalService.configService.updateHost()
        Config.tokenGetTime = System.currentTimeMillis()
        GlobalSession.realNameSessionStore.setIdCardInfo(idNo, "张三", "汉", null, "TElWRQ==")
    }

    @After
    fun tearDown() {
        // Also drops what App.onCreate added, as the tests on a plain Application expect
        HttpUtils.interceptor.clear()
        bar.shutdown()
    }

    @Test
    fun pollsUntilPaidThenReportsAndConfirmsForAUserWhoLeft() {
        paidAfter = 1
        val req = NoCertActivateReq(idNo = idNo, name = "张三", idType = 1, livePhotoBase64 = "TElWRQ==")
        assertTrue(runBlocking { GlobalService.operationService.noCertActiveReq(req) }.first)
        // The guest walks away from the pay page before paying
        GlobalService.queryService.userLeave(idNo)

        val states = mutableListOf<NoCertFlowState>()
        runBlocking { GlobalService.queryService.queryNoCertPayStatus { states += it.state } }
        assertEquals(listOf(NoCertFlowState.WAITING_RESULT, NoCertFlowState.SUCCESS), states)
        assertEquals(2, queries.get())
        assertNull(GlobalSession.noCertSessionStore.getSessionByIdCard(idNo))
        // Paid all the same: the activation is confirmed at the bar and the result goes to the cloud
        assertEquals("/ConfirmActive", paths.filter { !it.contains("uploadNoCardResult") }.last())
        assertTrue(reported.await(5, TimeUnit.SECONDS))
    }

    @Test
    fun givesUpAfterItsTimeoutWhilePaymentIsStillAwaited() {
        var now = 0L
        val manager = NoCertSessionManager(
            GlobalRepository.auditRealNameRepository as AuditRealNameRepositorySelector,
            GlobalSession.noCertSessionStore,
            clock = { now += 1000; now },
            timeoutMs = 2500,
            pollIntervalMs = 1,
        )
        val session = runBlocking { manager.startNoCertActivate(idNo, "张三", 1, "TElWRQ==", 0, null, null) }.getOrThrow()
        now = session.startedAt

        val states = mutableListOf<NoCertFlowState>()
        val result = runBlocking {
            manager.pollUntilFinished(idNo, ConfirmActivateReq(username = "张三", idNo = idNo)) { states += it.state }
        }
        assertTrue(result.isFailure)
        assertEquals(3, queries.get())
        assertEquals(listOf(NoCertFlowState.WAITING_RESULT, NoCertFlowState.WAITING_RESULT, NoCertFlowState.TIMEOUT), states)
        assertNull(GlobalSession.noCertSessionStore.getSessionByIdCard(idNo))
    }

    @Test
    fun retriesATianBoPayStatusQueryThatFailedInTransport() {
        paidAfter = 1
        GlobalService.configService.selectVendor(AuditRealNameVendor.TIAN_BO)
        val manager = NoCertSessionManager(
            GlobalRepository.auditRealNameRepository as AuditRealNameRepositorySelector,
            GlobalSession.noCertSessionStore,
            pollIntervalMs = 1,
        )
        runBlocking { manager.startNoCertActivate(idNo, "张三", 1, "TElWRQ==", 0, null, null) }.getOrThrow()

        val states = mutableListOf<NoCertFlowState>()
        val result = runBlocking {
            manager.pollUntilFinished(idNo, ConfirmActivateReq(username = "张三", idNo = idNo)) { states += it.state }
        }
        assertEquals(NoCertFlowState.SUCCESS, result.getOrThrow().state)
        assertEquals(listOf(NoCertFlowState.SUCCESS), states)
        assertEquals(2, queries.get())
    }
}

package com.valvora.siknet.http

import com.valvora.siknet.http.interceptor.DefaultHeaderInterceptor
import com.valvora.siknet.http.interceptor.DefaultParameterInterceptor
import okhttp3.FormBody
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test

/** The default headers and parameters AppBaseCore gives each host (token, machine id) reach only that host. */
class HttpUtilsTest {
    private val server = MockWebServer()
    private lateinit var host: String

    @Before
    fun setUp() {
        server.start()
        host = server.hostName
    }

    @After
    fun tearDown() {
        DefaultHeaderInterceptor.headersForHost(host).clear()
        DefaultParameterInterceptor.paramsForHost(host).clear()
        server.shutdown()
    }

    private fun call(request: Request) = HttpUtils.apiClient.newCall(request).execute().use { it.code to it.body!!.string() }

    @Test
    fun defaultHeadersAndParamsGoToTheirHostWithoutOverridingTheRequest() {
        DefaultHeaderInterceptor.headersForHost(host)["token"] = "t1"
        DefaultHeaderInterceptor.headersForHost("other.example")["other"] = "x"
        DefaultParameterInterceptor.paramsForHost(host)["machine_id"] = "m 1"
        repeat(3) { server.enqueue(MockResponse().setBody("ok")) }

        call(Request.Builder().url(server.url("/get?a=1")).build())
        val get = server.takeRequest()
        assertEquals("t1", get.getHeader("token"))
        assertNull(get.getHeader("other"))
        assertEquals("1", get.requestUrl!!.queryParameter("a"))
        assertEquals("m 1", get.requestUrl!!.queryParameter("machine_id"))

        call(Request.Builder().url(server.url("/get?machine_id=own")).header("token", "mine").build())
        val own = server.takeRequest()
        assertEquals("mine", own.getHeader("token"))
        assertEquals(listOf("own"), own.requestUrl!!.queryParameterValues("machine_id"))

        call(Request.Builder().url(server.url("/form")).post(FormBody.Builder().add("b", "2").build()).build())
        val form = server.takeRequest()
        assertEquals("b=2&machine_id=m%201", form.body.readUtf8())
        assertNull(form.requestUrl!!.queryParameter("machine_id"))
    }
}

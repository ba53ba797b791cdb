package com.miterix.shared.http

import java.io.IOException
import java.net.SocketTimeoutException
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class RetryOnNetworkErrorInterceptorTest {
    private var calls = 0

    private fun client(failures: List<IOException>) = OkHttpClient.Builder()
        .addInterceptor(RetryOnNetworkErrorInterceptor(maxRetries = 2, baseDelayMs = 1, maxDelayMs = 1))
        .addInterceptor(Interceptor { chain ->
            failures.getOrNull(calls++)?.let { throw it }
            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body("ok".toResponseBody()).build()
        })
        .build()

    private val request = Request.Builder().url("http://127.0.0.1:9/ping").build()

    @Test
    fun networkErrorsAreRetriedUpToTheLimit() {
        assertEquals("ok", client(listOf(SocketTimeoutException(), IOException("x", SocketTimeoutException())))
            .newCall(request).execute().body!!.string())
        assertEquals(3, calls)

        calls = 0
        assertThrows(SocketTimeoutException::class.java) {
            client(List(3) { SocketTimeoutException() }).newCall(request).execute()
        }
        assertEquals(3, calls)
    }

    @Test
    fun otherErrorsAreNotRetried() {
        assertThrows(IOException::class.java) {
            client(listOf(IOException("malformed body"))).newCall(request).execute()
        }
        assertEquals(1, calls)
    }
}

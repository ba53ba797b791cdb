package com.valvora.siknet.http

import java.io.File
import java.nio.file.Files
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The request helpers the repositories call (form and JSON posts, downloads) and their error mapping, on a local server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class HttpExtensionTest {
    data class Rsp(val code: Int = -1, val msg: String? = null)
    data class Req(val name: String, val count: Int, val note: String? = null)

    private val server = MockWebServer()
    private fun url(path: String) = server.url(path).toString()

    @Before
    fun setUp() = server.start()

    @After
    fun tearDown() {
        HttpUtils.globalNetExceptionHandler = { _, _ -> false }
        server.shutdown()
    }

    @Test
    fun errorStatusAndNonJsonThrowUnlessTheHandlerTakesOver() {
        server.enqueue(MockResponse().setResponseCode(500).setBody("boom"))
        val e = assertThrows(NetException::class.java) { httpGet<Rsp>(url("/a")) }
        assertTrue(e.message!!.contains("500"))

        server.enqueue(MockResponse().setBody("<html>").setHeader("Content-Type", "text/html"))
        assertThrows(NetException::class.java) { url("/a").httpGet<Rsp>() }

        HttpUtils.globalNetExceptionHandler = { _, _ -> true }
        server.enqueue(MockResponse().setResponseCode(404))
        assertEquals(Rsp(), url("/a").httpGet<Rsp>())
        server.enqueue(MockResponse().setResponseCode(404))
        assertEquals(Rsp(), url("/a").httpPostJson<Rsp>(Req("n", 1)))
    }

    @Test
    fun postFormAndJsonSendTheObjectFields() {
        server.enqueue(MockResponse().setBody("""{"code":1}"""))
        assertEquals(Rsp(1), url("/f").httpPostForm<Rsp>(Req("a b", 2)))
        assertEquals("name=a%20b&count=2", server.takeRequest().body.readUtf8())

        server.enqueue(MockResponse().setBody("""{"code":2,"msg":"j"}""").setHeader("Content-Type", "application/json"))
        assertEquals(Rsp(2, "j"), url("/j").httpPostJson<Rsp>(Req("n", 3)))
        assertEquals("""{"name":"n","count":3}""", server.takeRequest().body.readUtf8())
    }

    @Test
    fun downloadsWriteTheFileAndReportProgress() {
        val data = ByteArray(20000) { it.toByte() }
        val file = File(Files.createTempDirectory("dl").toFile(), "a.bin")
        var done = false
        server.enqueue(MockResponse().setBody(okio.Buffer().write(data)))
        assertTrue(url("/d").httpDownloadFile(file) { read, total, finished -> if (finished) done = read == total })
        assertArrayEquals(data, file.readBytes())
        assertTrue(done)

        server.enqueue(MockResponse().setResponseCode(404))
        assertFalse(url("/d").httpDownloadFile(file = file))

        server.enqueue(MockResponse().setBody(okio.Buffer().write(data)).setHeader("Content-Type", "image/png"))
        val bytes = url("/b").httpDownloadBytes()!!
        assertArrayEquals(data, bytes.bytes)
        assertEquals("image/png", bytes.contentType)
        server.enqueue(MockResponse().setResponseCode(500))
        assertNull(url("/b").httpDownloadBytes())
    }
}

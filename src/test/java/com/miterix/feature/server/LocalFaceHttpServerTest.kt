package com.miterix.feature.server

import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.miterix.selfopencard.App
import com.valvora.siknet.http.HttpUtils
import java.io.IOException
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The manifest's App starts whole (Hilt injection, AppBaseCore) and last starts the local face server on
 * port 32110, asked here on loopback as the bar PC asks it.
 */
@RunWith(RobolectricTestRunner::class)
class LocalFaceHttpServerTest {
    private val client = OkHttpClient()

    private fun post(path: String, body: String): JsonObject {
        val request = Request.Builder().url("http://127.0.0.1:32110$path")
            .post(body.toRequestBody("application/json; charset=utf-8".toMediaType())).build()
        // The bind is asynchronous: retry until the listener is up.
        repeat(50) {
            try {
                return client.newCall(request).execute().use { JsonParser.parseString(it.body!!.string()).asJsonObject }
            } catch (e: IOException) {
                Thread.sleep(100)
            }
        }
        throw AssertionError("nothing listens on 32110")
    }

    @After
    fun stopServer() {
        ApplicationProvider.getApplicationContext<App>().faceDetectServer.stop()
        // Drops what App.onCreate added, as the tests on a plain Application expect
        HttpUtils.interceptor.clear()
    }

    @Test
    fun appStartsTheServerThatAnswersPingAndRefusesAFaceCompareWithoutCertPhoto() {
        assertTrue(ApplicationProvider.getApplicationContext<App>().faceDetectServer.isRunning)

        val pong = post("/ping", "")
        assertEquals(100, pong["Code"].asInt)
        assertEquals("pong", pong["Msg"].asString)

        // ChenShuo face compare (MsgID 0x10001001) whose MsgData carries no CertPhoto.
        val body = """{"MsgID":${0x10001001},"MsgData":"{\"Name\":\"张三\",\"Code\":\"110101199001011234\"}"}"""
        val refused = post("/AssistRequest", body)
        assertEquals(199, refused["Code"].asInt)
        assertEquals("人脸照片为空", refused["Msg"].asString)
    }
}

package com.miterix.passport_reader.impl

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.miterix.domain.billing.model.constant.IdType
import com.miterix.domain.common.config.Config
import com.miterix.domain.hardware.passport.PassportResult
import com.valvora.sikcore.SIKCore
import com.valvora.siknet.http.HttpUtils
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config as RoboConfig

/** Polling the passport reader's GetReadResult on a local server until a passport is read. */
@RunWith(RobolectricTestRunner::class)
@RoboConfig(application = Application::class)
class PassportReaderRepositoryImplTest {
    private val server = MockWebServer()

    @Before
    fun setUp() {
        SIKCore.init(ApplicationProvider.getApplicationContext())
        Config.tollSystemServer = "passport-reader.test"
        server.start()
        HttpUtils.interceptor += Interceptor { chain ->
            val url = chain.request().url.newBuilder().host(server.hostName).port(server.port).build()
            chain.proceed(chain.request().newBuilder().url(url).build())
        }
    }

    @After
    fun tearDown() {
        HttpUtils.interceptor.clear()
        server.shutdown()
    }

    @Test
    fun pollsUntilTheReaderHasAResult() {
        server.enqueue(MockResponse().setBody("""{"ret":0,"msg":"","data":{"reader_stat":"reading"},"timestamp":1}"""))
        server.enqueue(MockResponse().setBody("""{"ret":5,"msg":"busy","data":null,"timestamp":2}"""))
        server.enqueue(
            MockResponse().setBody(
                """{"ret":0,"msg":"","timestamp":3,"data":{"reader_stat":"done","card_type":"TD3",
                "ocr_result":{"doc_number":"E12345678","name":"ZHANG SAN","pic_face":"http://r/face.jpg",
                "birth_DateFormat":"1990-01-01","expired_DateFormat":"2030-01-01"}}}"""
            )
        )
        val repo = PassportReaderRepositoryImpl()
        val seen = mutableListOf<PassportResult?>()
        var result: PassportResult? = null
        while (result?.success() != true && seen.size < 5) {
            result = runBlocking { repo.getReadResult() }
            seen += result
        }
        assertEquals(3, seen.size)
        assertFalse(seen[0]!!.success())
        assertEquals("reading", seen[0]!!.readState)
        assertEquals(null, seen[1])
        assertTrue(result!!.success())
        assertEquals("E12345678", result.idNo)
        assertEquals("http://r/face.jpg", result.avatarUrl)
        assertEquals(IdType.PASSPORT, result.idType)
        assertEquals("/PassportReader/GetReadResult", server.takeRequest().path)
    }

    @Test
    fun anOcrOnlyReadWithAnEmptyNfcResultUsesTheOcrData() {
        server.enqueue(
            MockResponse().setBody(
                """{"ret":0,"msg":"","timestamp":1,"data":{"reader_stat":"done","card_type":"TD3",
                "nfc_result":{"doc_number":"","name":"","dg11":{"name":""},"pic_nfc_face":"","birth_DateFormat":"","expired_DateFormat":""},
                "ocr_result":{"doc_number":"E12345678","name":"ZHANG SAN","pic_face":"http://r/face.jpg",
                "birth_DateFormat":"1990-01-01","expired_DateFormat":"2030-01-01"}}}"""
            )
        )
        val result = runBlocking { PassportReaderRepositoryImpl().getReadResult() }!!
        assertTrue(result.success())
        assertEquals("E12345678", result.idNo)
        assertEquals("ZHANG SAN", result.name)
        assertEquals("http://r/face.jpg", result.avatarUrl)
    }
}

package com.miterix.data.audit.realname.chenshuo

import android.app.Application
import android.util.Base64
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonParser
import com.miterix.domain.audit.realname.AuditRealNameVendor
import com.miterix.domain.audit.realname.error.AuditRealNameError
import com.miterix.domain.audit.realname.model.idcard.IdCardActivateReq
import com.miterix.domain.audit.realname.model.login.RealNameLoginReq
import com.miterix.domain.utils.sdk.GlobalSDK
import com.miterix.shared.SharedOption
import com.miterix.zenridex.SDKUtilsImpl
import com.valvora.sikcore.SIKCore
import com.valvora.siknet.http.HttpUtils
import java.io.File
import java.util.Properties
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** ChenShuo Login and ActiveRequest against a local server; the cert travels DES-encrypted with the key the native library gives. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ChenShuoAuditRealNameRepositoryTest {
    private val server = MockWebServer()
    private lateinit var repo: ChenShuoAuditRealNameRepository

    @Before
    fun setUp() {
        SharedOption.nativeLibLoader()
        SIKCore.init(ApplicationProvider.getApplicationContext())
        GlobalSDK.sdkUtils = SDKUtilsImpl()
        server.start()
        HttpUtils.interceptor += Interceptor { chain ->
            val url = chain.request().url.newBuilder().host(server.hostName).port(server.port).build()
            chain.proceed(chain.request().newBuilder().url(url).build())
        }
        com.miterix.domain.common.config.Config.tollSystemServer = "toll.test"
        repo = ChenShuoAuditRealNameRepository(AuditRealNameVendor.CHEN_SHUO)
    }

    @After
    fun tearDown() {
        HttpUtils.interceptor.clear()
        server.shutdown()
    }

    @Test
    fun loginSendsSerialNoAndMapsVendorCodes() {
        server.enqueue(MockResponse().setBody("""{"Code":100,"Msg":""}"""))
        server.enqueue(MockResponse().setBody("""{"Code":3,"Msg":"未注册"}"""))
        runBlocking { repo.login(RealNameLoginReq()) }.getOrThrow()
        val sent = server.takeRequest()
        assertEquals("/Login", sent.path)
        assertEquals(GlobalSDK.sdkUtils.getMachineId(), JsonParser.parseString(sent.body.readUtf8()).asJsonObject["SerialNo"].asString)

        val failed = runBlocking { repo.login(RealNameLoginReq()) }.exceptionOrNull() as AuditRealNameError.VendorError
        assertEquals(3, failed.code)
        assertEquals("未注册", failed.messageFromVendor)
    }

    @Test
    fun activeRequestCarriesTheCertInADesEnvelope() {
        server.enqueue(MockResponse().setBody("""{"Code":100}"""))
        val req = IdCardActivateReq(idNo = "110101199001011234", name = "张三", nation = "汉", livePhotoBase64 = "TElWRQ==")
        runBlocking { repo.activateByIdCard(req) }.getOrThrow()

        val sent = server.takeRequest()
        assertEquals("/ActiveRequest", sent.path)
        val body = JsonParser.parseString(sent.body.readUtf8()).asJsonObject
        assertEquals("TElWRQ==", body["LivePhoto"].asString)
        val key = Properties().apply {
            File(System.getProperty("selfopencard.keys.file")).reader(Charsets.UTF_8).use { load(it) }
        }.getProperty("ChenShuoEncryptConfig.chenShuoDesKey").toByteArray()
        val des = Cipher.getInstance("DES/CBC/PKCS5Padding")
        des.init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "DES"), IvParameterSpec(key))
        val cert = String(des.doFinal(Base64.decode(body["CertInfo"].asString, Base64.DEFAULT)), Charsets.UTF_8)
        assertTrue(cert, cert.contains("110101199001011234") && cert.contains("汉族") && cert.contains("111"))
    }
}

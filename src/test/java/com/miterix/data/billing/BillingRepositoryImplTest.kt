package com.miterix.data.billing

import android.app.Application
import com.google.gson.JsonParser
import com.miterix.domain.audit.realname.AuditRealNameVendor
import com.miterix.domain.audit.realname.model.billing.PostBillingReq
import com.miterix.domain.audit.realname.model.common.CommonResponse
import com.miterix.domain.audit.realname.repository.AuditRealNameTransportRepository
import com.miterix.domain.billing.model.query.PhoneBusinessEventReq
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Msg 32929 (phone business event): the billing request as built, and the reply as parsed. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BillingRepositoryImplTest {
    private class RecordingTransport(private val reply: String) : AuditRealNameTransportRepository {
        val sent = mutableListOf<Pair<PostBillingReq, Any?>>()
        override val vendor = AuditRealNameVendor.REN_ZI_XING
        override suspend fun postBillingCommonRequest(postBillingReq: PostBillingReq, rawData: Any?): Result<String> {
            sent += postBillingReq to rawData
            return Result.success(reply)
        }
        override suspend fun postBillingCommonRequestForward(postBillingReq: PostBillingReq): Result<CommonResponse> =
            throw UnsupportedOperationException()
    }

    @Test
    fun phoneBusinessEventBuildsMsg32929AndParsesTheModes() {
        val transport = RecordingTransport(
            """{"head":{"errcode":0,"errmsg":"ok"},"bindmobilemode":1,"checkcode":1,"enablemobile":0,"phone":"13800000000"}"""
        )
        val req = PhoneBusinessEventReq(eventType = "9", idCode = "110101199001011234", idType = 1, phoneNumber = "13800000000")
        val rsp = runBlocking { BillingRepositoryImpl(transport).phoneBusinessEvent(req) }.getOrThrow()

        val (post, raw) = transport.sent.single()
        assertEquals(32929L, post.msgID)
        assertEquals(post.msgData.toByteArray(Charsets.UTF_8).size, post.msgLen)
        val body = JsonParser.parseString(post.msgData).asJsonObject
        assertEquals("9", body["event_type"].asString)
        assertEquals("110101199001011234", body["id_code"].asString)
        assertEquals("13800000000", body["phone_number"].asString)
        assertEquals(req, raw)

        assertEquals(1, rsp.bindMobileMode)
        assertEquals(1, rsp.checkCode)
        assertEquals(0, rsp.enableMobile)
        assertEquals("13800000000", rsp.phone)
    }
}

package com.miterix.selfopencard.features.main

import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.lifecycle.ViewModelProvider
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.miterix.domain.common.config.Config
import com.miterix.domain.common.repository.GlobalRepository
import com.miterix.domain.entity.MainDataModel
import com.miterix.domain.entity.NoCardQRCodeModel
import com.miterix.domain.utils.EventController
import com.miterix.feature.realname.session.UserIntent
import com.miterix.feature.realname.session.UserSubIntent
import com.miterix.selfopencard.KioskTestHost
import com.miterix.selfopencard.features.charge.ChargeSelectFragment
import com.miterix.selfopencard.features.server.NoCardPayOnlyActivity
import com.miterix.ui_base.session.GlobalSession
import com.tencent.mmkv.MMKV
import com.valvora.siknet.http.HttpUtils
import java.net.URLEncoder
import okhttp3.Interceptor
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Paying from MainActivity: the member page's 充值 opens the package page (ChargeSelectFragment) for the
 * member billed by the bar's ChenShuo relay (a local server here), and the bar's pay-only QR
 * (EventController.noCardPayOnly, as the local server posts it) opens its page, its close message none.
 */
@RunWith(RobolectricTestRunner::class)
class PaymentPagesTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun memberPageChargeOpensThePackagesAsAMemberCharge() {
        val server = MockWebServer()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val param = when (JsonParser.parseString(request.body.readUtf8()).asJsonObject["MsgID"].asLong) {
                    0x8003L -> MEMBER
                    0x10002L -> """[{"MemLevel":"金卡会员","Encourage":[{"Money":"50","Reward":"5"}]}]"""
                    else -> """{"head":{"errcode":30013,"errmsg":"无记录"}}"""
                }
                return MockResponse().setBody(JsonObject().apply { addProperty("Code", 100); addProperty("Param", param) }.toString())
            }
        }
        server.start()
        val toServer = Interceptor { chain ->
            val url = chain.request().url
            chain.proceed(if (url.host != "toll.test") chain.request() else chain.request().newBuilder().url(url.newBuilder().host(server.hostName).port(server.port).build()).build())
        }
        HttpUtils.interceptor.add(0, toServer)
        Config.tollSystemServer = "toll.test"
        GlobalRepository.auditRealNameRepository.updateHost()
        MMKV.defaultMMKV().encode("KEY_CWDR_CONFIG", """{"storeConf":"${URLEncoder.encode("""[{"swRule":"1","memberUser":"1"}]""", "UTF-8")}"}""")
        MainDataModel.refreshMainData()
        GlobalSession.realNameSessionStore.apply {
            clearAll()
            setIdCardInfo("110101199001011234", "张三丰", "汉", null, null)
            pushUserIntent(UserIntent.CHARGE)
        }
        try {
            val main = KioskTestHost.startMain()
            ViewModelProvider(main)[MainComposeBridgeViewModel::class.java].navigate("main_member_detail")
            rule.waitUntil(20_000) { rule.onAllNodesWithText("会员等级：金卡会员").fetchSemanticsNodes().isNotEmpty() }

            rule.onNodeWithText("充值").performSemanticsAction(SemanticsActions.OnClick)
            rule.waitForIdle()
            rule.mainClock.advanceTimeBy(3000) // the page transition
            val page = { main.supportFragmentManager.findFragmentByTag("compose_fragment:main_charge_select_package") as? ChargeSelectFragment }
            rule.waitUntil(20_000) { page()?.adapter?.data.orEmpty().isNotEmpty() }
            assertEquals("充值50元", page()!!.adapter!!.data[0].chargeTitle)
            assertEquals(UserSubIntent.MEMBER_CHARGE, GlobalSession.realNameSessionStore.current.userSubIntent.peek())
        } finally {
            HttpUtils.interceptor.remove(toServer)
            server.shutdown()
        }
    }

    @Test
    fun barsPayOnlyQrOpensItsPageAndItsCloseMessageNone() {
        val main = KioskTestHost.startMain()
        EventController.noCardPayOnly(NoCardQRCodeModel().apply { isShow = 1; qrCode = "UVI="; price = 5f; timeOut = 60 })
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(NoCardPayOnlyActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        EventController.noCardPayOnly(NoCardQRCodeModel()) // the bar's close message: IsShow 0
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(main).nextStartedActivity)
    }

    private companion object {
        const val MEMBER = """{"head":{"errcode":0,"errmsg":""},"body":[{"card_no":"A001","id_card":"110101199001011234",""" +
            """"id_type":1,"member_level":"金卡会员","usable_integral":0,"user_password":"","user_name":"张三丰",""" +
            """"overage":88.5,"reward":10.0,"is_create_bar":1,"card_status":0}]}"""
    }
}

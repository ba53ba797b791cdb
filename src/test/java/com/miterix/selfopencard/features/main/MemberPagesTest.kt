package com.miterix.selfopencard.features.main

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.lifecycle.ViewModelProvider
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.miterix.data.config.encrypt.ChenShuoEncryptConfig
import com.miterix.domain.common.config.Config
import com.miterix.domain.common.repository.GlobalRepository
import com.miterix.feature.realname.session.UserIntent
import com.miterix.selfopencard.KioskTestHost
import com.miterix.selfopencard.R
import com.miterix.selfopencard.features.updatemember.UpdateMemberMessageDialog
import com.miterix.ui_base.session.GlobalSession
import com.valvora.sikencrypt.EncryptUtils
import com.valvora.siknet.http.HttpUtils
import okhttp3.Interceptor
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The member pages of MainActivity's nav host, opened the way a page leaves for them (the compose
 * bridge), with the member coming from the billing relay of the bar's audit service (ChenShuo
 * CommonRequest, a local server here; the bar server address is the setting "toll.test").
 */
@RunWith(RobolectricTestRunner::class)
class MemberPagesTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    private lateinit var main: MainActivity

    private val server = MockWebServer()
    private val billingMsgIds = mutableListOf<Long>()
    @Volatile private var memberUpdate: String? = null
    private val toStandIn = Interceptor { chain ->
        val request = chain.request()
        if (request.url.host != "toll.test") return@Interceptor chain.proceed(request)
        chain.proceed(request.newBuilder().url(request.url.newBuilder().host(server.hostName).port(server.port).build()).build())
    }

    @Before
    fun setUp() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                if (request.path != "/CommonRequest") return MockResponse().setResponseCode(404)
                val body = JsonParser.parseString(request.body.readUtf8()).asJsonObject
                val msgId = body["MsgID"].asLong
                synchronized(billingMsgIds) { billingMsgIds += msgId }
                // 0x8003: member query; 0x8043: member update (kept as sent); every other billing message finds nothing
                if (msgId == 0x8043L) memberUpdate = EncryptUtils.getAlgorithm(ChenShuoEncryptConfig.defaultConfig).decryptFromBase64(body["MsgData"].asString)
                val param = when (msgId) {
                    0x8003L -> MEMBER
                    0x8043L -> """{"head":{"errcode":0,"errmsg":""}}"""
                    else -> """{"head":{"errcode":30013,"errmsg":"无记录"}}"""
                }
                return MockResponse().setBody(JsonObject().apply {
                    addProperty("Code", 100)
                    addProperty("Param", param)
                }.toString())
            }
        }
        server.start()
        // ahead of the app's own interceptors (its DNS check among them)
        HttpUtils.interceptor.add(0, toStandIn)
        Config.tollSystemServer = "toll.test"
        GlobalRepository.auditRealNameRepository.updateHost()
        GlobalSession.realNameSessionStore.apply {
            clearAll()
            // face-checked (a live photo), so a change of password goes straight to the billing
            setIdCardInfo("110101199001011234", "张三丰", "汉", null, "TElWRQ==")
            pushUserIntent(UserIntent.CHARGE)
        }
        main = KioskTestHost.startMain()
    }

    @After
    fun tearDown() {
        HttpUtils.interceptor.remove(toStandIn)
        server.shutdown()
    }

    private fun navigate(route: String) {
        ViewModelProvider(main)[MainComposeBridgeViewModel::class.java].navigate(route)
        rule.waitForIdle()
    }

    @Test
    fun memberDetailShowsTheBilledMemberAndItsOperations() {
        navigate("main_member_detail")

        rule.waitUntil(20_000) { rule.onAllNodesWithText("会员等级：金卡会员").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("张*丰  110101********1234").assertExists()
        rule.onNodeWithText("余额：88.50元").assertExists()
        listOf("标准开卡", "包时段开卡", "新办会员", "转包时", "购买商品", "查流水", "优惠券", "修改密码", "结账")
            .forEach { rule.onNodeWithText(it).assertExists() }
        // the two charge entries: only the main one is offered
        assertEquals(1, rule.onAllNodesWithText("充值").fetchSemanticsNodes().size)
        assertEquals(0x8003L, synchronized(billingMsgIds) { billingMsgIds.first() })
    }

    @Test
    fun changePasswordPageSendsTheNewPasswordForTheMemberItLoads() {
        navigate("main_change_member_password")

        val fragment = main.supportFragmentManager.findFragmentByTag("compose_fragment:main_change_member_password")!!
        val level = fragment.requireView().requireViewById<TextView>(R.id.member_level)
        rule.waitUntil(20_000) { level.text.isNotEmpty() }
        assertEquals("金卡会员", level.text.toString())
        assertEquals("张*丰", fragment.requireView().requireViewById<TextView>(R.id.name).text.toString())
        assertEquals("110101********1234", fragment.requireView().requireViewById<TextView>(R.id.idcard).text.toString())

        fragment.requireView().requireViewById<EditText>(R.id.password).setText("112233")
        fragment.requireView().requireViewById<View>(R.id.confirm).performClick()
        rule.waitUntil(20_000) {
            rule.waitForIdle()
            fragment.childFragmentManager.fragments.filterIsInstance<UpdateMemberMessageDialog>().lastOrNull()
                ?.view?.findViewById<TextView>(R.id.msg)?.text?.toString() == "修改成功"
        }
        assertEquals("112233", JsonParser.parseString(memberUpdate).asJsonObject["user_password"].asString)
    }

    private companion object {
        const val MEMBER = """{"head":{"errcode":0,"errmsg":""},"body":[{"card_no":"A001","id_card":"110101199001011234",""" +
            """"id_type":1,"member_level":"金卡会员","usable_integral":0,"user_password":"","user_name":"张三丰",""" +
            """"overage":88.5,"reward":10.0,"is_create_bar":1,"card_status":0}]}"""
    }
}

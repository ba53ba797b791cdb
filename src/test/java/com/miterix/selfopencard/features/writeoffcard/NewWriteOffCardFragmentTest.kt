package com.miterix.selfopencard.features.writeoffcard

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.miterix.domain.common.config.Config
import com.miterix.feature.realname.session.UserIntent
import com.miterix.selfopencard.KioskTestHost
import com.miterix.selfopencard.R
import com.miterix.selfopencard.features.main.MainActivity
import com.miterix.selfopencard.features.main.MainComposeBridgeViewModel
import com.miterix.ui_base.session.GlobalSession
import com.valvora.siknet.http.HttpUtils
import java.time.Duration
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
import org.robolectric.Shadows.shadowOf

/**
 * The voucher page (优惠券) of MainActivity's nav host: the voucher types and the write-off come from
 * the cloud (getDicList, newCancelCard; a local server here).
 */
@RunWith(RobolectricTestRunner::class)
class NewWriteOffCardFragmentTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    private val cloud = MockWebServer()
    private val toCloud = Interceptor { chain ->
        val request = chain.request()
        if (!request.url.encodedPath.endsWith("/getDicList") && !request.url.encodedPath.endsWith("/newCancelCard")) return@Interceptor chain.proceed(request)
        chain.proceed(request.newBuilder().url(request.url.newBuilder().scheme("http").host(cloud.hostName).port(cloud.port).build()).build())
    }
    private lateinit var main: MainActivity

    @Before
    fun setUp() {
        cloud.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = MockResponse().setBody(
                if (request.path!!.contains("getDicList")) """{"errcode":0,"data":[{"dictValue":"meituan","dictLabel":"美团"},{"dictValue":"douyin","dictLabel":"抖音"}]}"""
                else """{"errcode":0,"data":{"cardType":"member","principal":20.0,"reward":5.0,"isNeedRecharge":false,"orderId":"SO1"}}"""
            )
        }
        cloud.start()
        HttpUtils.interceptor.add(0, toCloud)
        Config.tokenGetTime = System.currentTimeMillis()
        GlobalSession.realNameSessionStore.apply {
            clearAll()
            setIdCardInfo("110101199001011234", "张三丰", "汉", null, null)
            pushUserIntent(UserIntent.CHARGE)
        }
        main = KioskTestHost.startMain()
    }

    @After
    fun tearDown() {
        HttpUtils.interceptor.remove(toCloud)
        cloud.shutdown()
    }

    private fun idle(until: () -> Boolean) = runCatching { rule.waitUntil(10_000) { until() } }

    private fun texts(v: View): List<String> = when {
        !v.isShown -> emptyList()
        v is TextView -> listOf(v.text.toString())
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun bothVoucherTypesShowAndTheWriteOffLeavesOnlyItsResult() {
        ViewModelProvider(main)[MainComposeBridgeViewModel::class.java].navigate("main_write_off_card")
        rule.waitForIdle()
        val page = main.supportFragmentManager.findFragmentByTag("compose_fragment:main_write_off_card")!!.requireView()
        val types = page.requireViewById<RecyclerView>(R.id.write_off_type_rv_list)
        idle { types.childCount == 2 }
        assertEquals(listOf("美团", "抖音"), (0 until types.childCount).flatMap { texts(types.getChildAt(it)) })

        page.requireViewById<EditText>(R.id.card_code).setText("TESTVOUCHER1")
        page.requireViewById<View>(R.id.confirm_write_off).performClick()
        idle { "核销成功" in texts(main.window.decorView) }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        // the 正在核销 progress dialog has gone; the result stays until its button
        assertEquals(listOf("核销成功"), texts(main.window.decorView).filter { it.startsWith("正在核销") || it == "核销成功" })
    }
}

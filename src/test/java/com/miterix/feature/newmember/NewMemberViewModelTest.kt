package com.miterix.feature.newmember

import android.os.Looper
import androidx.lifecycle.LiveData
import com.miterix.domain.common.config.Config
import com.miterix.domain.entity.MainDataModel
import com.miterix.service.GlobalService
import com.miterix.ui_base.session.GlobalSession
import com.tencent.mmkv.MMKV
import com.valvora.siknet.http.HttpUtils
import okhttp3.Interceptor
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * 新办会员 with the café's face check off (faceRecognition -1): no live photo was taken, so the card info posted to
 * the bar's ChenShuo /ActiveRequest carries the ID photo as the live photo, as the member page's open-card does.
 * Its 获取验证码: a code ChenShuo's /QueryVerifyCode sent (Code 100, Param its note) reads as sent.
 */
@RunWith(RobolectricTestRunner::class)
class NewMemberViewModelTest {
    private val server = MockWebServer()
    @Volatile private var activeRequest: JSONObject? = null

    @Before
    fun setUp() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = when (request.requestUrl!!.encodedPath) {
                "/ActiveRequest" -> MockResponse().setBody("""{"Code":100,"Msg":""}""").also { activeRequest = JSONObject(request.body.readUtf8()) }
                "/QueryVerifyCode" -> MockResponse().setBody("""{"Code":100,"Msg":"","Param":"验证码已发送"}""")
                else -> MockResponse().setResponseCode(404)
            }
        }
        server.start()
        HttpUtils.interceptor.add(0, Interceptor { chain ->
            val url = chain.request().url.newBuilder().scheme("http").host(server.hostName).port(server.port).build()
            chain.proceed(chain.request().newBuilder().url(url).build())
        })
        Config.tollSystemServer = "toll.test"
        GlobalService.configService.updateHost()
        Config.tokenGetTime = System.currentTimeMillis()
        MMKV.defaultMMKV().encode("KEY_CWDR_CONFIG", """{"machineConf":"{\"AccountSafeSet\":{\"faceRecognition\":\"-1\"}}"}""")
        MainDataModel.refreshMainData()
        GlobalSession.realNameSessionStore.setIdCardInfo("110101199001011234", "张三", "汉", "SURQSE9UTw==", null)
    }

    @After
    fun tearDown() {
        HttpUtils.interceptor.clear()
        server.shutdown()
    }

    private val viewModel by lazy {
        NewMemberViewModel(
            GlobalService.queryService,
            GlobalService.operationService,
            GlobalSession.realNameSessionStore,
            GlobalService.configService,
            GlobalService.cwdrRecordService,
        )
    }

    private fun LiveData<String?>.await(): String? {
        var done = false
        var result: String? = "pending"
        observeForever { result = it; done = true }
        for (i in 0 until 100) {
            if (done) break
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return result
    }

    @Test
    fun withoutFaceCheckTheIdPhotoGoesAsTheLivePhoto() {
        assertNull(viewModel.postActiveCardInfo().await())
        assertEquals(GlobalSession.realNameSessionStore.current.idPhotoBase64, GlobalSession.realNameSessionStore.current.livePhotoBase64)
        assertTrue(activeRequest!!.getString("LivePhoto").isNotEmpty())
        assertEquals(activeRequest!!.getString("CertPhoto"), activeRequest!!.getString("LivePhoto"))
    }

    @Test
    fun aVerifyCodeChenShuoSentReadsAsSent() {
        GlobalSession.realNameSessionStore.updatePhone("13800138000")
        assertNull(viewModel.sendCode().await())
    }
}

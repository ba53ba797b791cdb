package com.miterix.feature.newmember

import android.os.Looper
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
 */
@RunWith(RobolectricTestRunner::class)
class NewMemberViewModelTest {
    private val server = MockWebServer()
    @Volatile private var activeRequest: JSONObject? = null

    @Before
    fun setUp() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                if (request.requestUrl!!.encodedPath != "/ActiveRequest") return MockResponse().setResponseCode(404)
                activeRequest = JSONObject(request.body.readUtf8())
                return MockResponse().setBody("""{"Code":100,"Msg":""}""")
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

    @Test
    fun withoutFaceCheckTheIdPhotoGoesAsTheLivePhoto() {
        val viewModel = NewMemberViewModel(
            GlobalService.queryService,
            GlobalService.operationService,
            GlobalSession.realNameSessionStore,
            GlobalService.configService,
            GlobalService.cwdrRecordService,
        )
        var done = false
        var error: String? = "pending"
        viewModel.postActiveCardInfo().observeForever { error = it; done = true }
        for (i in 0 until 100) {
            if (done) break
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertNull(error)
        assertEquals(GlobalSession.realNameSessionStore.current.idPhotoBase64, GlobalSession.realNameSessionStore.current.livePhotoBase64)
        assertTrue(activeRequest!!.getString("LivePhoto").isNotEmpty())
        assertEquals(activeRequest!!.getString("CertPhoto"), activeRequest!!.getString("LivePhoto"))
    }
}

package com.miterix.data.cwdr

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.miterix.domain.common.config.Config
import com.miterix.domain.cwdr.error.CwdrError
import com.miterix.domain.entity.PushModel
import com.miterix.domain.utils.sdk.GlobalSDK
import com.miterix.zenridex.SDKUtilsImpl
import com.tencent.mmkv.MMKV
import com.valvora.sikcore.SIKCore
import com.valvora.siknet.http.HttpUtils
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config as RoboConfig
import java.util.Collections

/** CWDR errcode mapping through getSupportScanType against a local server. */
@RunWith(RobolectricTestRunner::class)
@RoboConfig(application = Application::class)
class CwdrErrcodeMappingTest {
    private val server = MockWebServer()
    private val paths: MutableList<String> = Collections.synchronizedList(mutableListOf())
    private val events: MutableList<String> = Collections.synchronizedList(mutableListOf())
    @Volatile private var scanErrcode = 0

    @Subscribe
    fun onPush(push: PushModel<Any>) {
        events += push.type
    }

    @Before
    fun setUp() {
        SIKCore.init(ApplicationProvider.getApplicationContext())
        GlobalSDK.sdkUtils = SDKUtilsImpl()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val path = request.requestUrl!!.encodedPath
                paths += path
                return when {
                    path.endsWith("/updToken") -> MockResponse().setBody("""{"errcode":0,"data":{"token":"t-2"}}""")
                    path.endsWith("/getScanSupport") -> MockResponse().setBody(
                        """{"errcode":$scanErrcode,"errmsg":"m","data":[{"qrTypr":1,"qrTypeName":"支付宝"}]}"""
                    )
                    path.endsWith("/getAd") -> MockResponse().setBody("""{"errcode":-1,"errmsg":"m"}""")
                    else -> MockResponse().setResponseCode(404)
                }
            }
        }
        server.start()
        // 所有 CWDR 请求改发到本地服务器
        HttpUtils.interceptor += Interceptor { chain ->
            val url = chain.request().url.newBuilder().scheme("http").host(server.hostName).port(server.port).build()
            chain.proceed(chain.request().newBuilder().url(url).build())
        }
        EventBus.getDefault().register(this)
        Config.tokenGetTime = System.currentTimeMillis()
    }

    @After
    fun tearDown() {
        EventBus.getDefault().unregister(this)
        HttpUtils.interceptor.clear()
        server.shutdown()
    }

    private fun query(errcode: Int): Result<*> {
        scanErrcode = errcode
        return runBlocking { CwdrRepositoryImpl().getSupportScanType() }
    }

    private fun errCodeOf(result: Result<*>) = (result.exceptionOrNull() as CwdrError.ServerError).errCode

    @Test
    fun errcode0IsSuccessWithTypedData() {
        val result = query(0)
        assertTrue(result.isSuccess)
        assertEquals(1, (result.getOrNull() as List<*>).size)
    }

    @Test
    fun errcode1009PostsExpiredEvent() {
        assertEquals(1009, errCodeOf(query(1009)))
        assertEquals(listOf("expired"), events)
    }

    @Test
    fun errcode1003RefreshesTheToken() {
        // 1004 shares this branch
        assertEquals(1003, errCodeOf(query(1003)))
        assertEquals(listOf("/openapp/Android/getScanSupport", "/openapp/Android/updToken"), paths.toList())
        assertEquals("t-2", Config.token)
        assertTrue(events.isEmpty())
    }

    @Test
    fun errcode1005PostsUnbindEvent() {
        assertEquals(1005, errCodeOf(query(1005)))
        assertEquals(listOf("unbind"), events)
    }

    @Test
    fun aFailedAdUpdateKeepsTheCachedAds() {
        MMKV.defaultMMKV().encode("KEY_CWDR_AD", """[{"id":"ad-1","title":"a","path":"http://r/a.jpg"}]""")
        val repo = CwdrRepositoryImpl()
        val result = runBlocking { repo.updateAdData() }
        assertEquals(listOf("ad-1"), repo.queryAdData().map { it.id })
        assertTrue(result.isFailure)
    }
}

package com.miterix.selfopencard

import androidx.test.core.app.ApplicationProvider
import com.miterix.domain.common.repository.GlobalRepository
import com.miterix.domain.utils.sdk.GlobalSDK
import com.miterix.service.GlobalService
import com.miterix.ui_base.session.GlobalSession
import java.io.IOException
import java.net.URL
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The manifest's App starts whole: Hilt injects it, AppBaseCore fills the globals from the entry
 * points and the local face server (port 32110, for the bar PC) is started last and answers.
 */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    /** The server binds in the background, so the first tries may be refused. */
    private fun getFromThisMachine(port: Int, path: String): String {
        repeat(50) {
            try {
                return URL("http://127.0.0.1:$port$path").readText()
            } catch (e: IOException) {
                Thread.sleep(100)
            }
        }
        throw AssertionError("nothing answers on port $port")
    }

    @Test
    fun appStartsWithInjectionGlobalsAndFaceServer() {
        val app = ApplicationProvider.getApplicationContext<App>()
        assertTrue(App.getApp() === app)
        assertTrue(app.faceDetectServer.isRunning)
        assertTrue(getFromThisMachine(32110, "/getPlaceId").startsWith("{\"placeId\":"))
        assertNotNull(GlobalSDK.sdkUtils)
        assertNotNull(GlobalRepository.billingRepository)
        assertNotNull(GlobalRepository.auditRealNameRepository)
        assertNotNull(GlobalService.configService)
        assertNotNull(GlobalService.cwdrRecordService)
        assertNotNull(GlobalService.operationService)
        assertNotNull(GlobalService.queryService)
        assertNotNull(GlobalSession.realNameSessionStore)
        assertNotNull(GlobalSession.noCertSessionStore)
    }
}

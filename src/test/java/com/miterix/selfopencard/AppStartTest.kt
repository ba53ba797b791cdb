package com.miterix.selfopencard

import androidx.test.core.app.ApplicationProvider
import com.miterix.domain.common.repository.GlobalRepository
import com.miterix.domain.utils.sdk.GlobalSDK
import com.miterix.service.GlobalService
import com.miterix.ui_base.session.GlobalSession
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The manifest's App starts whole: Hilt injects it, AppBaseCore fills the globals from the entry
 * points and the local face server is started last.
 */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun appStartsWithInjectionGlobalsAndFaceServer() {
        val app = ApplicationProvider.getApplicationContext<App>()
        assertTrue(App.getApp() === app)
        assertTrue(app.faceDetectServer.isRunning)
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

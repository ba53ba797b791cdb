package com.miterix.startup

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.miterix.domain.audit.realname.AuditRealNameVendor
import com.miterix.domain.entity.MainDataModel
import com.miterix.service.ConfigService
import com.miterix.service.QueryService
import com.tencent.mmkv.MMKV
import com.valvora.sikcore.SIKCore
import java.lang.reflect.Proxy
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The audit-login task picks the real-name vendor from the stored apiSource. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TaskProviderTest {
    private val selected = mutableListOf<Any?>()

    private inline fun <reified T> recorder(): T = Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, args ->
        if (method.name == "selectVendor") selected += args[0]
        null
    } as T

    private fun vendorFor(apiSource: String?): Any? {
        val selfService = if (apiSource == null) "" else """\"SelfServiceSet\":{\"apiSource\":\"$apiSource\"}"""
        MMKV.defaultMMKV().encode("KEY_CWDR_CONFIG", """{"machineConf":"{$selfService}"}""")
        MainDataModel.refreshMainData()
        selected.clear()
        val task = TaskProvider(recorder<QueryService>(), recorder<ConfigService>()).scheduleTask.single { it.taskId == "audit_login" }
        runBlocking { task.action() }
        return selected.single()
    }

    @Test
    fun apiSourceMapsToVendor() {
        SIKCore.init(ApplicationProvider.getApplicationContext())
        assertEquals(AuditRealNameVendor.REN_ZI_XING, vendorFor("rzx"))
        assertEquals(AuditRealNameVendor.HUO_YAN, vendorFor("hy"))
        assertEquals(AuditRealNameVendor.TIAN_BO, vendorFor("pb"))
        assertEquals(AuditRealNameVendor.CHEN_SHUO, vendorFor("cs"))
        assertEquals(AuditRealNameVendor.CHEN_SHUO, vendorFor("xx"))
        assertEquals(AuditRealNameVendor.CHEN_SHUO, vendorFor(null))
    }
}

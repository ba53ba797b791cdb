package com.miterix.startup

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.miterix.domain.audit.realname.AuditRealNameVendor
import com.miterix.domain.entity.MainDataModel
import com.miterix.service.ConfigService
import com.miterix.service.QueryService
import com.miterix.shared.scheduler.AppSchedulerManager
import com.tencent.mmkv.MMKV
import com.valvora.sikcore.SIKCore
import java.lang.reflect.Proxy
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.coroutines.test.TestCoroutineScheduler
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The audit-login task picks the real-name vendor from the stored apiSource; AppSchedulerManager runs
 * the tasks on their intervals. It initialises once per class loader, so this class has a sandbox of
 * its own (instrumentedPackages) where nothing else (MainActivity) has initialised it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, instrumentedPackages = ["com.miterix.shared.scheduler"])
class TaskProviderTest {
    private val selected = mutableListOf<Any?>()
    private val calls = mutableListOf<String>()

    private inline fun <reified T> recorder(): T = Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, args ->
        if (method.name == "selectVendor") selected += args[0]
        calls += method.name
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

    @Test
    fun adUpdateRunsEveryHourButNotAtStartup() {
        val scheduler = TestCoroutineScheduler()
        val adUpdate = TaskProvider(recorder(), recorder()).scheduleTask.single { it.taskId == "ad_update" }
        AppSchedulerManager.registerAll(listOf(adUpdate.copy(dispatcher = StandardTestDispatcher(scheduler))))
        runBlocking { AppSchedulerManager.initializeAndAwait() }

        val runs = (0..2).map { hour ->
            if (hour > 0) scheduler.advanceTimeBy(TimeUnit.HOURS.toMillis(1))
            scheduler.runCurrent()
            calls.count { it == "updateAdData" }
        }
        AppSchedulerManager.cancel("ad_update")
        assertEquals(listOf(0, 1, 2), runs)
    }
}

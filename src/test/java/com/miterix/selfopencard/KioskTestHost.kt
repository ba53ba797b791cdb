package com.miterix.selfopencard

import android.Manifest
import android.app.AppOpsManager
import android.graphics.Bitmap
import android.os.Looper
import android.os.Process
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.miterix.domain.common.config.Config as AppConfig
import com.miterix.domain.common.config.MMKVConstants
import com.miterix.domain.cwdr.model.req.SaveConfigReq
import com.miterix.domain.entity.TollSystemDevModel
import com.miterix.feature.realname.session.RealNameSessionStore
import com.miterix.feature.realname.session.UserIntent
import com.miterix.selfopencard.features.main.MainActivity
import com.miterix.selfopencard.features.main.MainComposeBridgeViewModel
import com.miterix.service.GlobalService
import com.miterix.shared.utils.md5Hex
import com.miterix.startup.AppBaseCore
import com.miterix.ui_base.session.GlobalSession
import com.tencent.mmkv.MMKV
import com.valvora.siknet.mqtt.EMQXHelper
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowEnvironment
import standins.StandInServers

/** What a kiosk device has and Robolectric lacks, and the cloud's fallback address on the cloud stand-in's HTTPS here. */
object KioskTestHost {

    private val app: App get() = ApplicationProvider.getApplicationContext()

    /** A storage volume, the all-files app op (or its refusal) and the runtime permissions: SplashActivity then routes on. */
    fun setUpDevice(allFilesAccess: Boolean = true) {
        ShadowEnvironment.addExternalDir("emulated/0")
        shadowOf(app.getSystemService(AppOpsManager::class.java)).setMode(
            AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.packageName,
            if (allFilesAccess) AppOpsManager.MODE_ALLOWED else AppOpsManager.MODE_ERRORED
        )
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
        pointCloudFallbackHere()
    }

    /** App.onCreate already read the fallback (AppBaseCore.reloadDnsFallback), so it is read again. */
    fun pointCloudFallbackHere() {
        MMKV.defaultMMKV().encode(MMKVConstants.KEY_CWDR_FALLBACK_HOST, "127.0.0.1")
        MMKV.defaultMMKV().encode(MMKVConstants.KEY_CWDR_FALLBACK_PORT, 9000)
        AppBaseCore.reloadDnsFallback()
    }

    /** As the config page's 确定 leaves a kiosk of vendor 辰朔 registered on the stand-ins (ConfigViewModel.saveConfig). */
    fun registerWithChenShuo() {
        pointCloudFallbackHere()
        val msg = runBlocking { GlobalService.configService.saveConfig(SaveConfigReq("BAR01", "127.0.0.1", machinePsd = "123456", pubwinProduct = "辰朔")) }
        check(msg == "") { msg.toString() }
        AppConfig.registerNum = "BAR01"
        AppConfig.tollSystemServer = "127.0.0.1"
        AppConfig.setConfig = true
        AppBaseCore.updateDefaultHttpHeaderAndParams()
        GlobalService.configService.updateHost()
    }

    /** MainActivity created, started and resumed, its first frame composed. */
    fun startMain(): MainActivity {
        pointCloudFallbackHere()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return main
    }
}

/** A kiosk on the stand-in servers (the café of bar-data.json), registered with 辰朔 unless [register] is false; one test a class. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1080dp-h1920dp-mdpi")
abstract class StandInTest(protected val servers: StandInServers = StandInServers(), private val register: Boolean = true) {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Before
    fun startServers() {
        servers.start()
        if (register) KioskTestHost.registerWithChenShuo()
    }

    @After
    fun stopServers() = servers.stop()

    /** Waits for what the kiosk's calls bring about; false when it never came, and the assertions after it tell what did. */
    protected fun waitFor(ms: Long = 30_000, condition: () -> Boolean) = runCatching { rule.waitUntil(ms) { rule.waitForIdle(); condition() } }.isSuccess

    protected fun waitForText(text: String) = rule.waitUntil(30_000) { rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    /** MainActivity at home once the bar service and the push broker are connected: the menu opens nothing before. */
    protected fun startHome(): MainActivity = KioskTestHost.startMain().also {
        waitForText("上网开卡")
        assertTrue("bar service and push broker connected", waitFor { AppConfig.connectTollSystem && EMQXHelper.instance.isMqttConnect() })
    }

    /** MainActivity once the bar's packages came too, with the guest's ID card read as [intent] from home leaves it, then [guest]. */
    protected fun startWith(idNo: String, name: String, intent: UserIntent = UserIntent.OPEN_CARD, guest: RealNameSessionStore.() -> Unit = {}): MainActivity {
        val main = startHome()
        assertTrue(waitFor { TollSystemDevModel.getDevSync().operationList.isNotEmpty() })
        GlobalSession.realNameSessionStore.apply { clearAll(); pushUserIntent(intent); setIdCardInfo(idNo, name, "汉", null, null); guest() }
        return main
    }

    /** MainActivity on the member page of 李四 (bar-data.json), his ID card read as 续费/充值 leaves it. */
    protected fun startOnMemberPage(): MainActivity = startWith(LI_SI, "李四", UserIntent.CHARGE).also {
        navigate(it, "main_member_detail")
        waitForText("会员等级：普通会员")
    }

    /** Taps [word] on the member page: the view of the fragment page [route] it opens. */
    protected fun tapOnMemberPage(main: MainActivity, word: String, route: String): View {
        rule.onNodeWithText(word).performSemanticsAction(SemanticsActions.OnClick)
        return page(main, route, open = false)
    }

    /** Places the ID card of [name] ([idNo]) with a plain photo on the reader (devices/idcard.txt, written by renaming). */
    protected fun placeIdCard(idNo: String, name: String) {
        val dir = File(ApplicationProvider.getApplicationContext<App>().filesDir, "devices").apply { mkdirs() }
        val photo = File(dir, "head.png").apply { outputStream().use { Bitmap.createBitmap(102, 126, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) } }
        File(dir, "idcard.txt.tmp").apply { writeText("name=$name\nsex=男\nnation=汉\nborn=19900101\nno=$idNo\nperiod=2020.01.01-2040.01.01\nhead_photo=${photo.path}\n") }.renameTo(File(dir, "idcard.txt"))
    }

    /** Opens [route] in MainActivity's nav host as a page leaves for it (the compose bridge). */
    protected fun navigate(main: MainActivity, route: String) = ViewModelProvider(main)[MainComposeBridgeViewModel::class.java].navigate(route)

    /** The view of [route]'s fragment page, opened by a page before (or by the compose bridge when [open]). */
    protected fun page(main: MainActivity, route: String, open: Boolean = true): View {
        if (open) navigate(main, route)
        assertTrue(route, waitFor(10_000) { main.supportFragmentManager.findFragmentByTag("compose_fragment:$route")?.view != null })
        return main.supportFragmentManager.findFragmentByTag("compose_fragment:$route")!!.requireView()
    }

    /** Every view under [view], itself first. */
    protected fun all(view: View): List<View> = listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())

    protected fun shownTexts(view: View) = all(view).filter { it.isShown }.filterIsInstance<TextView>().map { it.text.toString() }

    /** Picks the [index]th package of the first area (大厅: 10元 3 hours, 20元 6 hours), then 确定. */
    protected fun confirmPackage(page: View, index: Int) {
        val list = page.requireViewById<RecyclerView>(R.id.time_type)
        waitFor(10_000) { list.childCount > index }
        list.getChildAt(index).requireViewById<View>(R.id.time_type_layout).performClick()
        page.requireViewById<View>(R.id.confirm).performClick()
    }

    /** The guest pays, on the phone, the order the QR page asked the cloud for. */
    protected fun payTheQrPageOrder() {
        waitFor { servers.cloud.orders.isNotEmpty() }
        assertEquals("orders the QR page made", 1, servers.cloud.orders.size)
        assertTrue(servers.cloud.pay(servers.cloud.orders.keys.single()))
    }

    protected fun member(idNo: String) = servers.billing.members.values.single { it["id_card"].asString == idNo }

    protected fun balance(idNo: String) = member(idNo)["overage"].asDouble

    /** The card the billing system has open for [idNo]; a temporary card is filed under "-" and the hash. */
    protected fun card(idNo: String, temporary: Boolean = false) = servers.billing.active[(if (temporary) "-" else "") + idNo.md5Hex().lowercase()]

    protected companion object {
        const val LI_SI = "110101198505052011" // the café's member, balance 100
        const val ZHANG_SAN = "110101199001011234" // no member
    }
}

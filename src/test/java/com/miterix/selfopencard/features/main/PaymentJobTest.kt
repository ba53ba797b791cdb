package com.miterix.selfopencard.features.main

import android.view.View
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.miterix.domain.billing.model.member.MemberInfo
import com.miterix.domain.common.config.Config
import com.miterix.domain.cwdr.model.req.SaveConfigReq
import com.miterix.domain.entity.TollSystemDevModel
import com.miterix.feature.realname.session.RealNameSessionStore
import com.miterix.feature.realname.session.UserIntent
import com.miterix.feature.realname.session.UserSubIntent
import com.miterix.selfopencard.KioskTestHost
import com.miterix.selfopencard.R
import com.miterix.service.GlobalService
import com.miterix.shared.utils.md5Hex
import com.miterix.startup.AppBaseCore
import com.miterix.ui_base.session.GlobalSession
import com.valvora.siknet.mqtt.EMQXHelper
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standins.StandInServers

/**
 * The jobs that end in a payment, each from its page of MainActivity to what the café's billing system
 * holds once the guest paid the QR page's order: a kiosk registered with 辰朔 on the stand-ins (the café
 * and its member 李四 of bar-data.json). One job a class, since each needs an App of its own: App keeps its
 * connections and running jobs in statics that outlive a test.
 */
@RunWith(RobolectricTestRunner::class)
abstract class PaymentJobTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    protected val servers = StandInServers()

    @After
    fun tearDown() {
        servers.stop()
    }

    /** As the config page's 确定 leaves the kiosk, then MainActivity once the bar's relay (with its packages) and the push broker answer; [guest] read. */
    protected fun startMain(idNo: String, name: String, guest: RealNameSessionStore.() -> Unit): MainActivity {
        servers.start()
        KioskTestHost.pointCloudFallbackHere()
        assertEquals("", runBlocking { GlobalService.configService.saveConfig(SaveConfigReq("BAR01", "127.0.0.1", machinePsd = "123456", pubwinProduct = "辰朔")) })
        Config.tollSystemServer = "127.0.0.1"
        Config.setConfig = true
        AppBaseCore.updateDefaultHttpHeaderAndParams()
        GlobalService.configService.updateHost()
        val main = KioskTestHost.startMain()
        rule.waitUntil(30_000) {
            rule.waitForIdle()
            Config.connectTollSystem && EMQXHelper.instance.isMqttConnect() && TollSystemDevModel.getDevSync().operationList.isNotEmpty()
        }
        // as home's 上网开卡 and the ID card on the reader leave it
        GlobalSession.realNameSessionStore.apply { clearAll(); pushUserIntent(UserIntent.OPEN_CARD); setIdCardInfo(idNo, name, "汉", null, null); guest() }
        return main
    }

    protected fun page(main: MainActivity, route: String): View {
        ViewModelProvider(main)[MainComposeBridgeViewModel::class.java].navigate(route)
        rule.waitUntil(10_000) { rule.waitForIdle(); main.supportFragmentManager.findFragmentByTag("compose_fragment:$route")?.view != null }
        return main.supportFragmentManager.findFragmentByTag("compose_fragment:$route")!!.requireView()
    }

    /** Picks the [index]th package of the first area (大厅: 10元 3 hours, 20元 6 hours), then 确定. */
    protected fun confirmPackage(page: View, index: Int) {
        val list = page.requireViewById<RecyclerView>(R.id.time_type)
        rule.waitUntil(10_000) { rule.waitForIdle(); list.childCount > index }
        list.getChildAt(index).requireViewById<View>(R.id.time_type_layout).performClick()
        page.requireViewById<View>(R.id.confirm).performClick()
    }

    /** Waits for what the kiosk's calls bring about; the assertions after it tell what came. */
    protected fun waitFor(condition: () -> Boolean) {
        runCatching { rule.waitUntil(30_000) { rule.waitForIdle(); condition() } }
    }

    /** The guest pays, on the phone, the order the QR page asked the cloud for. */
    protected fun payTheQrPageOrder() {
        waitFor { servers.cloud.orders.isNotEmpty() }
        assertEquals("orders the QR page made", 1, servers.cloud.orders.size)
        assertTrue(servers.cloud.pay(servers.cloud.orders.keys.single()))
    }

    protected fun balance(idNo: String) = servers.billing.members.values.single { it["id_card"].asString == idNo }["overage"].asDouble

    /** The card the billing system has open for [idNo]; a temporary card is filed under "-" and the hash. */
    protected fun card(idNo: String, temporary: Boolean = false) = servers.billing.active[(if (temporary) "-" else "") + idNo.md5Hex().lowercase()]

    protected companion object {
        const val LI_SI = "110101198505052011" // the café's member, balance 100
        const val ZHANG_SAN = "110101199001011234" // no member
    }
}

/** 充值 → 自定义金额: the amount typed on the keypad is what the member's balance gains. */
class ChargeCustomAmountTest : PaymentJobTest() {
    @Test
    fun amountTypedOnTheKeypadIsBookedOnceThePhonePays() {
        val main = startMain(LI_SI, "李四") {
            setMemberInfo(MemberInfo(memberLevel = "普通会员"))
            pushUserSubIntent(UserSubIntent.MEMBER_CHARGE) // as the member page's 充值 pushes it
        }
        val keypad = page(main, "main_CUSTOM_CHARGE")
        listOf(R.id.eight, R.id.eight, R.id.pay).forEach { keypad.requireViewById<View>(it).performClick() }

        payTheQrPageOrder()
        waitFor { balance(LI_SI) != 100.0 }
        assertEquals(188.0, balance(LI_SI), 0.001)
    }
}

/** 包时段开卡 for a guest who is no member: once the package's QR is paid, the card opens on the package. */
class OpenCardWithTimeTest : PaymentJobTest() {
    @Test
    fun paidPackageOpensTheCardOnIt() {
        val main = startMain(ZHANG_SAN, "张三") { updateIdPhoto("cGhvdG8="); updateLivePhoto("cGhvdG8=") }
        confirmPackage(page(main, "main_open_card_select_package"), 0)

        payTheQrPageOrder()
        waitFor { card(ZHANG_SAN, temporary = true) != null }
        val card = card(ZHANG_SAN, temporary = true)
        assertNotNull("the card opened", card)
        assertEquals(10.0, card!!["deposit"].asDouble, 0.001)
        assertEquals("1", card["fee_type"].asString) // billed by the package
    }
}

/** 转包时 for the member's open card, where the café has the package paid (isOpenCardWithTimeNeedFee "0"). */
class ConvertToPackageTest : PaymentJobTest() {
    @Test
    fun paidPackageGoesOnTheBalanceAndTheCardOnThePackage() {
        servers.billing.handle(0x8044L, """{"id_card":"$LI_SI","user_name":"李四"}""") // 标准开卡 done
        val main = startMain(LI_SI, "李四") { setMemberInfo(MemberInfo(memberLevel = "普通会员")) }
        confirmPackage(page(main, "main_convert_to_package"), 1)

        payTheQrPageOrder()
        waitFor { balance(LI_SI) != 100.0 }
        assertEquals(120.0, balance(LI_SI), 0.001)
        assertEquals("1", card(LI_SI)!!["fee_type"].asString)
    }
}

/** 转包时 for a temporary card where the café asks no fee: the billing system's temporary-card request, no QR. */
class ConvertTemporaryCardToPackageTest : PaymentJobTest() {
    @Test
    fun temporaryCardGoesOnThePackage() {
        servers.data["store"].asJsonObject["storeConf"].asJsonArray[0].asJsonObject.addProperty("isOpenCardWithTimeNeedFee", "1")
        servers.billing.handle(0x8061L, """{"id_card":"$ZHANG_SAN","user_name":"张三"}""") // 标准开卡 done
        val main = startMain(ZHANG_SAN, "张三") {}
        confirmPackage(page(main, "main_convert_to_package"), 0)

        waitFor { card(ZHANG_SAN, temporary = true)!!["fee_type"].asString.isNotEmpty() }
        assertEquals("1", card(ZHANG_SAN, temporary = true)!!["fee_type"].asString)
    }
}

package com.miterix.selfopencard.features.main

import android.view.View
import com.miterix.domain.billing.model.member.MemberInfo
import com.miterix.feature.realname.session.UserSubIntent
import com.miterix.selfopencard.R
import com.miterix.selfopencard.StandInTest
import com.miterix.selfopencard.features.charge.ChargeSelectFragment
import com.miterix.ui_base.session.GlobalSession
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test

// The jobs that end in a payment, from their page to what the café's billing system holds once the guest paid.

/** Member page → 充值 (a member charge: the café's packages) → 自定义金额 → 88 on the keypad: once paid the balance gains it. */
class ChargeCustomAmountTest : StandInTest() {
    @Test
    fun amountTypedOnTheKeypadIsBookedOnceThePhonePays() {
        val main = startOnMemberPage()
        val packages = tapOnMemberPage(main, "充值", "main_charge_select_package")
        val fragment = main.supportFragmentManager.findFragmentByTag("compose_fragment:main_charge_select_package") as ChargeSelectFragment
        waitFor { fragment.adapter?.data.orEmpty().isNotEmpty() }
        assertEquals("充值50元", fragment.adapter!!.data[0].chargeTitle)
        assertEquals(UserSubIntent.MEMBER_CHARGE, GlobalSession.realNameSessionStore.current.userSubIntent.peek())

        packages.requireViewById<View>(R.id.custom_charge).performClick()
        val keypad = page(main, "main_CUSTOM_CHARGE", open = false)
        listOf(R.id.eight, R.id.eight, R.id.pay).forEach { keypad.requireViewById<View>(it).performClick() }
        payTheQrPageOrder()
        waitFor { balance(LI_SI) != 100.0 }
        assertEquals(188.0, balance(LI_SI), 0.001)
    }
}

/** 包时段开卡 for a guest who is no member: once the package's QR is paid, the card opens on the package. */
class OpenCardWithTimeTest : StandInTest() {
    @Test
    fun paidPackageOpensTheCardOnIt() {
        val main = startWith(ZHANG_SAN, "张三") { updateIdPhoto("cGhvdG8="); updateLivePhoto("cGhvdG8=") }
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
class ConvertToPackageTest : StandInTest() {
    @Test
    fun paidPackageGoesOnTheBalanceAndTheCardOnThePackage() {
        servers.billing.handle(0x8044L, """{"id_card":"$LI_SI","user_name":"李四"}""") // 标准开卡 done
        val main = startWith(LI_SI, "李四") { setMemberInfo(MemberInfo(memberLevel = "普通会员")) }
        confirmPackage(page(main, "main_convert_to_package"), 1)

        payTheQrPageOrder()
        waitFor { balance(LI_SI) != 100.0 }
        assertEquals(120.0, balance(LI_SI), 0.001)
        assertEquals("1", card(LI_SI)!!["fee_type"].asString)
    }
}

/** 转包时 for a temporary card where the café asks no fee: the billing system's temporary-card request, no QR. */
class ConvertTemporaryCardToPackageTest : StandInTest() {
    @Test
    fun temporaryCardGoesOnThePackage() {
        servers.data["store"].asJsonObject["storeConf"].asJsonArray[0].asJsonObject.addProperty("isOpenCardWithTimeNeedFee", "1")
        servers.billing.handle(0x8061L, """{"id_card":"$ZHANG_SAN","user_name":"张三"}""") // 标准开卡 done
        val main = startWith(ZHANG_SAN, "张三")
        confirmPackage(page(main, "main_convert_to_package"), 0)

        waitFor { card(ZHANG_SAN, temporary = true)!!["fee_type"].asString.isNotEmpty() }
        assertEquals("1", card(ZHANG_SAN, temporary = true)!!["fee_type"].asString)
    }
}

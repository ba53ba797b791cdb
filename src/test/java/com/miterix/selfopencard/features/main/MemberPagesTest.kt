package com.miterix.selfopencard.features.main

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import com.miterix.selfopencard.R
import com.miterix.selfopencard.StandInTest
import com.miterix.selfopencard.features.updatemember.UpdateMemberMessageDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The member page of 李四 from the billing relay (0x8003), and its 修改密码 (host/member-password.txt): 修改成功, the new password in 0x8043. */
class MemberPagesTest : StandInTest() {
    @Test
    fun memberPageShowsTheBilledMemberAndItsPasswordChanges() {
        val main = startOnMemberPage()
        rule.onNodeWithText("李*  110101********2011").assertExists()
        rule.onNodeWithText("余额：100.00元").assertExists()
        listOf("标准开卡", "包时段开卡", "新办会员", "转包时", "购买商品", "查流水", "优惠券", "修改密码", "结账")
            .forEach { rule.onNodeWithText(it).assertExists() }
        // the two charge entries: only the main one is offered
        assertEquals(1, rule.onAllNodesWithText("充值").fetchSemanticsNodes().size)

        val page = tapOnMemberPage(main, "修改密码", "main_change_member_password")
        val level = page.requireViewById<TextView>(R.id.member_level)
        waitFor(20_000) { level.text.isNotEmpty() }
        assertEquals("普通会员", level.text.toString())
        assertEquals("李*", page.requireViewById<TextView>(R.id.name).text.toString())
        assertEquals("110101********2011", page.requireViewById<TextView>(R.id.idcard).text.toString())

        page.requireViewById<EditText>(R.id.password).setText("112233")
        page.requireViewById<View>(R.id.confirm).performClick()
        val fragment = main.supportFragmentManager.findFragmentByTag("compose_fragment:main_change_member_password")!!
        assertTrue(waitFor(20_000) {
            fragment.childFragmentManager.fragments.filterIsInstance<UpdateMemberMessageDialog>().lastOrNull()?.view?.findViewById<TextView>(R.id.msg)?.text?.toString() == "修改成功"
        })
        assertEquals("112233", member(LI_SI)["user_password"].asString)
    }
}

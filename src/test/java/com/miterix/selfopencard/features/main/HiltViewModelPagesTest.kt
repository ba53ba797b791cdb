package com.miterix.selfopencard.features.main

import android.os.Looper
import android.widget.TextView
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import com.miterix.domain.billing.model.member.MemberInfo
import com.miterix.selfopencard.KioskTestHost
import com.miterix.selfopencard.R
import com.miterix.selfopencard.features.bill.BillFinishFragment
import com.miterix.selfopencard.features.main.page.QueryFeeFlowScreen
import com.miterix.ui_base.session.GlobalSession
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * A fragment and a Compose page inside MainActivity get their @HiltViewModel view models from
 * Hilt's factory, and those read the same singleton session that App put into GlobalSession.
 */
@RunWith(RobolectricTestRunner::class)
class HiltViewModelPagesTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun billFinishFragmentSeesTheMemberInTheSession() {
        GlobalSession.realNameSessionStore.setMemberInfo(MemberInfo(cardNo = "8001"))
        val main = KioskTestHost.startMain()
        val fragment = BillFinishFragment()
        main.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(
            main.getString(R.string.bill_success_formal_text),
            fragment.requireView().findViewById<TextView>(R.id.tips)!!.text
        )
    }

    @Test
    fun queryFeeFlowPageShowsTheSessionsMaskedName() {
        GlobalSession.realNameSessionStore.setIdCardInfo("110101199001011234", "张三丰", null, null, null)
        val main = KioskTestHost.startMain()
        main.setContent { QueryFeeFlowScreen(onBackToMemberDetail = {}) }
        compose.onNodeWithText("张*丰", substring = true).assertExists()
    }
}

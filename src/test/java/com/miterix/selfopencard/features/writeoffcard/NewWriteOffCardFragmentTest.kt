package com.miterix.selfopencard.features.writeoffcard

import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.miterix.selfopencard.R
import com.miterix.selfopencard.StandInTest
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The member page's 优惠券 (host/write-off.txt): both voucher types the cloud serves show; the write-off leaves only its result, 正在核销 closed. */
class NewWriteOffCardFragmentTest : StandInTest() {
    @Test
    fun bothVoucherTypesShowAndTheWriteOffLeavesOnlyItsResult() {
        val main = startOnMemberPage()
        val page = tapOnMemberPage(main, "优惠券", "main_write_off_card")
        val types = page.requireViewById<RecyclerView>(R.id.write_off_type_rv_list)
        waitFor(10_000) { types.childCount == 2 }
        assertEquals(listOf("美团", "抖音"), (0 until types.childCount).flatMap { shownTexts(types.getChildAt(it)) })

        page.requireViewById<EditText>(R.id.card_code).setText("TESTVOUCHER1")
        page.requireViewById<View>(R.id.confirm_write_off).performClick()
        waitFor(10_000) { "核销成功" in shownTexts(main.window.decorView) }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(listOf("核销成功"), shownTexts(main.window.decorView).filter { it.startsWith("正在核销") || it == "核销成功" })
        assertEquals(120.0, balance(LI_SI), 0.001) // the voucher's 20 booked
    }
}

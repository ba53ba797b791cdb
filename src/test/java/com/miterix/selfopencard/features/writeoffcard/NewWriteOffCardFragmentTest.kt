package com.miterix.selfopencard.features.writeoffcard

import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import com.miterix.selfopencard.R
import com.miterix.selfopencard.StandInTest
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/**
 * The member page's 优惠券 (host/write-off.txt): the voucher types the cloud serves show once, the hidden x_card aside,
 * the first shown chosen; the write-off leaves only its result, 正在核销 closed.
 */
class NewWriteOffCardFragmentTest : StandInTest() {
    @Test
    fun bothVoucherTypesShowAndTheWriteOffLeavesOnlyItsResult() {
        val store = servers.data["store"].asJsonObject
        store.add("cancelCardTypes", JsonArray().apply { add(JsonParser.parseString("""{"dictValue": "x_card", "dictLabel": "卡通"}""")); addAll(store["cancelCardTypes"].asJsonArray) })
        val main = startOnMemberPage()
        val page = tapOnMemberPage(main, "优惠券", "main_write_off_card")
        val types = page.requireViewById<RecyclerView>(R.id.write_off_type_rv_list)
        waitFor(10_000) { types.childCount == 2 }
        assertEquals(listOf("美团", "抖音"), (0 until types.childCount).flatMap { shownTexts(types.getChildAt(it)) })
        assertTrue(types.getChildAt(0).requireViewById<View>(R.id.write_off_card_type_layout).isSelected)

        // back to the front (paused, resumed): the types are asked again and still show once
        val fragment = main.supportFragmentManager.findFragmentByTag("compose_fragment:main_write_off_card")!!
        main.supportFragmentManager.beginTransaction().setMaxLifecycle(fragment, Lifecycle.State.STARTED).commitNow()
        main.supportFragmentManager.beginTransaction().setMaxLifecycle(fragment, Lifecycle.State.RESUMED).commitNow()
        waitFor(3_000) { types.childCount != 2 }
        assertEquals(2, types.childCount)

        page.requireViewById<EditText>(R.id.card_code).setText("TESTVOUCHER1")
        page.requireViewById<View>(R.id.confirm_write_off).performClick()
        waitFor(10_000) { "核销成功" in shownTexts(main.window.decorView) }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(listOf("核销成功"), shownTexts(main.window.decorView).filter { it.startsWith("正在核销") || it == "核销成功" })
        assertEquals(120.0, balance(LI_SI), 0.001) // the voucher's 20 booked
    }
}

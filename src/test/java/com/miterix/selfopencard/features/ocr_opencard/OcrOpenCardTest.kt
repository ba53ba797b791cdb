package com.miterix.selfopencard.features.ocr_opencard

import android.view.View
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.miterix.selfopencard.R
import com.miterix.selfopencard.StandInTest
import org.junit.Assert.assertTrue
import org.junit.Test

/** 上网开卡 → 证件识别开卡 (host/ocr-card.txt): the mini-program's QR the cloud serves, then its result (ocrActive push) opens the member page. */
class OcrOpenCardTest : StandInTest() {
    @Test
    fun theMiniProgramsResultOpensTheMemberPage() {
        val main = startHome()
        rule.onNodeWithText("上网开卡", substring = true).performClick()
        waitForText("证件识别开卡")
        rule.onNodeWithText("证件识别开卡").performClick()
        // the QR picture loaded (the page's loading view goes with it)
        assertTrue(waitFor(20_000) {
            main.supportFragmentManager.findFragmentByTag("compose_fragment:main_open_card_ocr")?.view?.findViewById<View>(R.id.loading)?.visibility == View.GONE
        })

        servers.cloud.ocrResult(servers.cloud.machines.keys.single(), ZHANG_SAN, "张三")

        waitForText("张*  110101********1234")
    }
}

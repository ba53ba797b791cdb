package com.miterix.selfopencard.features.main

import android.os.Looper
import com.miterix.domain.entity.NoCardQRCodeModel
import com.miterix.domain.entity.PushModel
import com.miterix.selfopencard.StandInTest
import com.miterix.selfopencard.features.server.NoCardPayOnlyActivity
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The bar's pay-only QR (host/pay-only.txt), posted to /AssistRequest and pushed over MQTT: its page opens; paid, the bar's close message opens none. */
class PaymentPagesTest : StandInTest() {
    private val shown = LinkedBlockingQueue<Int>()

    /** As MainActivity, which casts the NoCardPayOnly data to the bar's QR model. */
    @Subscribe
    fun onPush(push: PushModel<*>) {
        if (push.type == "NoCardPayOnly") shown += (push.data as NoCardQRCodeModel).isShow
    }

    @Test
    fun barsPayOnlyQrOpensItsPageAndItsCloseMessageNone() {
        val main = startHome()
        EventBus.getDefault().register(this)
        for (via in listOf("http", "mqtt")) {
            val order = servers.bar.show(5.0, 60, via)
            assertEquals(via, 1, shown.poll(10, TimeUnit.SECONDS))
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(NoCardPayOnlyActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

            assertTrue(servers.cloud.pay(order))
            assertEquals(via, 0, shown.poll(10, TimeUnit.SECONDS))
            shadowOf(Looper.getMainLooper()).idle()
            assertNull(shadowOf(main).nextStartedActivity)
        }
    }
}

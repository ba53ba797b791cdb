package com.miterix.feature.init

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.miterix.host.EthernetStandIn
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.net.Inet4Address
import java.net.NetworkInterface
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** host/init-tool.txt as far as it runs on any machine: Steps 1–2 hand the ethernet service a static address on this machine's /24, gateway .1. */
@RunWith(RobolectricTestRunner::class)
class InitActivityTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun startSetsAFreeAddressOfTheMachinesSubnetOnEth0() {
        val printed = ByteArrayOutputStream()
        EthernetStandIn.install(ApplicationProvider.getApplicationContext(), PrintStream(printed, true))
        val tool = Robolectric.buildActivity(InitActivity::class.java).setup()
        rule.onNodeWithText("开始").performClick()

        rule.waitUntil(30_000) { "gateway" in printed.toString() }
        tool.pause().stop().destroy() // the gateway check and the later steps need the café's network: not run here
        val (address, subnet, gateway) = Regex("eth0 STATIC address ((\\S+)\\.\\d+)/24 gateway (\\S+) ").find(printed.toString())!!.destructured
        val machine = NetworkInterface.getNetworkInterfaces().toList().filter { it.isUp && !it.isLoopback }
            .flatMap { it.inetAddresses.toList() }.filterIsInstance<Inet4Address>().map { it.hostAddress }
        assertTrue("$address on one of $machine's /24", machine.any { it.substringBeforeLast('.') == subnet } && address !in machine)
        assertEquals("$subnet.1", gateway)
    }
}

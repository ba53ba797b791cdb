// Stand-in for the device's "ethernet" system service (the framework's EthernetManager, which a kiosk's system
// serves and Robolectric does not): the provisioning tool (InitActivity) reaches it by reflection and calls only
// setConfiguration("eth0", IpConfiguration). It prints the address, gateway and DNS it was given and changes nothing
// on this machine. Used by the host (DeviceHost) and the tests.
package com.miterix.host

import android.app.Application
import android.net.IpConfiguration
import java.io.PrintStream
import org.robolectric.Shadows.shadowOf

class EthernetStandIn(private val out: PrintStream) {
    fun setConfiguration(iface: String, config: IpConfiguration) {
        val s = config.staticIpConfiguration
        out.println("(ethernet: $iface ${config.ipAssignment} address ${s?.ipAddress} gateway ${s?.gateway?.hostAddress} " +
            "DNS ${s?.dnsServers?.joinToString { it.hostAddress.orEmpty() }}; nothing changed on this machine)")
    }

    companion object {
        /** getSystemService("ethernet") answers it on the app's contexts (Robolectric's activities have the app's base context). */
        fun install(app: Application, out: PrintStream = System.out) = shadowOf(app).setSystemService("ethernet", EthernetStandIn(out))
    }
}

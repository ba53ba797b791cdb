package com.valvora.siknet

import android.util.Log

import java.net.Inet4Address
import java.net.NetworkInterface

/**
 *Describe: 本机网络信息
 */
object NetUtil {
    private const val TAG = "NetUtil"

    /**
     * 第一个已启用、非回环网卡的 IPv4 地址；没有时为 ""。
     */
    val localIpAddress: String
        get() = try {
            upInterfaces()
                .flatMap { it.inetAddresses.toList() }
                .firstOrNull { it is Inet4Address && !it.isLoopbackAddress }
                ?.hostAddress ?: ""
        } catch (e: Exception) {
            Log.w(TAG, "获取本机IP失败: ${e.message}")
            ""
        }

    /**
     * MAC 地址，大写冒号分隔（如 "AA:BB:CC:00:11:22"）；优先 wlan0/eth0，取不到时为 ""。
     */
    fun getMacAddress(): String = try {
        val candidates = upInterfaces().filter { it.hardwareAddress?.isNotEmpty() == true }
        val nic = candidates.firstOrNull { it.name == "wlan0" }
            ?: candidates.firstOrNull { it.name == "eth0" }
            ?: candidates.firstOrNull()
        nic?.hardwareAddress?.joinToString(":") { "%02X".format(it) } ?: ""
    } catch (e: Exception) {
        Log.w(TAG, "获取MAC地址失败: ${e.message}")
        ""
    }

    private fun upInterfaces(): List<NetworkInterface> =
        NetworkInterface.getNetworkInterfaces()?.toList().orEmpty()
            .filter { it.isUp && !it.isLoopback }
}

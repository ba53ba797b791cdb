package com.valvora.comm.internal.channel

import android.content.Context
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import com.valvora.comm.CommConfig
import com.valvora.comm.CommException
import com.valvora.sikcore.SIKCore

/**
 * USB 通道公共部分：按 vendorId/productId 找到设备（需已获得 USB 权限），
 * 认领含 [transferType] 类型输入/输出端点的接口后用 bulkTransfer 收发
 */
internal abstract class UsbChannel(
    private val config: CommConfig,
    private val vendorId: Int,
    private val productId: Int,
    private val transferType: Int
) : BaseChannel(config) {

    protected var connection: UsbDeviceConnection? = null
    private var usbInterface: UsbInterface? = null
    private var inEndpoint: UsbEndpoint? = null
    private var outEndpoint: UsbEndpoint? = null

    override fun doOpen() {
        val manager = SIKCore.application.getSystemService(Context.USB_SERVICE) as UsbManager
        val device = manager.deviceList.values.firstOrNull { it.vendorId == vendorId && it.productId == productId }
            ?: throw CommException.OpenFailed(config.id, 1)
        if (!manager.hasPermission(device)) throw CommException.OpenFailed(config.id, 2)
        val conn = manager.openDevice(device) ?: throw CommException.OpenFailed(config.id, 3)
        for (i in 0 until device.interfaceCount) {
            val intf = device.getInterface(i)
            val endpoints = (0 until intf.endpointCount).map { intf.getEndpoint(it) }.filter { it.type == transferType }
            val inEp = endpoints.firstOrNull { it.direction == UsbConstants.USB_DIR_IN }
            val outEp = endpoints.firstOrNull { it.direction == UsbConstants.USB_DIR_OUT }
            if (inEp != null && conn.claimInterface(intf, true)) {
                connection = conn
                usbInterface = intf
                inEndpoint = inEp
                outEndpoint = outEp
                onOpened(conn, i)
                return
            }
        }
        conn.close()
        throw CommException.OpenFailed(config.id, 4)
    }

    /** 接口认领成功后的设备初始化 */
    protected open fun onOpened(connection: UsbDeviceConnection, interfaceIndex: Int) {}

    override fun doClose() {
        connection?.let { conn ->
            usbInterface?.let { conn.releaseInterface(it) }
            conn.close()
        }
        connection = null
        usbInterface = null
        inEndpoint = null
        outEndpoint = null
    }

    override fun read(buffer: ByteArray): Int {
        val conn = connection ?: return -1
        val size = conn.bulkTransfer(inEndpoint, buffer, buffer.size, config.readTimeoutMs)
        // 超时没有数据时返回负数，当作无数据
        return if (size < 0) 0 else size
    }

    override fun write(bytes: ByteArray, timeoutMs: Int): Int {
        val conn = connection ?: throw CommException.NotOpen(config.id)
        val out = outEndpoint ?: return conn.controlTransfer(0x21, 0x09, 0x0200, usbInterface?.id ?: 0, bytes, bytes.size, timeoutMs)
        return conn.bulkTransfer(out, bytes, bytes.size, timeoutMs)
    }
}

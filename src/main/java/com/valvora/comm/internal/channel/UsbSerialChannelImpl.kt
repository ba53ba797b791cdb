package com.valvora.comm.internal.channel

import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDeviceConnection
import com.valvora.comm.UsbSerialConfig

/**
 * USB 转串口（CDC-ACM）通道：批量端点收发，打开时设置波特率 8N1 并拉高 DTR/RTS
 */
internal class UsbSerialChannelImpl(private val config: UsbSerialConfig) :
    UsbChannel(config, config.vendorId, config.productId, UsbConstants.USB_ENDPOINT_XFER_BULK) {

    override fun onOpened(connection: UsbDeviceConnection, interfaceIndex: Int) {
        val baud = config.baudRate
        val lineCoding = byteArrayOf(
            (baud and 0xFF).toByte(), (baud shr 8 and 0xFF).toByte(),
            (baud shr 16 and 0xFF).toByte(), (baud shr 24 and 0xFF).toByte(),
            0, 0, 8
        )
        // CDC 的控制请求发往通信接口（数据接口的前一个）
        val controlIndex = if (interfaceIndex > 0) interfaceIndex - 1 else 0
        // SET_LINE_CODING
        connection.controlTransfer(0x21, 0x20, 0, controlIndex, lineCoding, lineCoding.size, config.writeTimeoutMs)
        // SET_CONTROL_LINE_STATE: DTR | RTS
        connection.controlTransfer(0x21, 0x22, 0x03, controlIndex, null, 0, config.writeTimeoutMs)
    }
}

package com.valvora.comm.internal.channel

import android.hardware.usb.UsbConstants
import com.valvora.comm.UsbHidConfig

/**
 * USB HID 通道：中断端点收发；设备没有输出端点时用 SET_REPORT 控制传输发送
 */
internal class UsbHidChannelImpl(config: UsbHidConfig) :
    UsbChannel(config, config.vendorId, config.productId, UsbConstants.USB_ENDPOINT_XFER_INT)

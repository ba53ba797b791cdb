package com.valvora.comm

/**
 * USB HID 配置，按 vendorId/productId 查找设备
 */
data class UsbHidConfig(
    override val id: String,
    val vendorId: Int,
    val productId: Int,
    override val readTimeoutMs: Int = 100,
    override val writeTimeoutMs: Int = 500
) : CommConfig

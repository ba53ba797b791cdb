package com.valvora.comm

/**
 * USB 转串口（CDC-ACM）配置，按 vendorId/productId 查找设备
 */
data class UsbSerialConfig(
    override val id: String,
    val vendorId: Int,
    val productId: Int,
    val baudRate: Int = 9600,
    override val readTimeoutMs: Int = 100,
    override val writeTimeoutMs: Int = 500
) : CommConfig

package com.valvora.comm

/**
 * 串口配置
 * @param devPath 设备节点，如 /dev/ttyS1
 * @param baudRate 波特率
 */
data class SerialConfig(
    override val id: String,
    val devPath: String,
    val baudRate: Int,
    override val readTimeoutMs: Int = 100,
    override val writeTimeoutMs: Int = 500
) : CommConfig

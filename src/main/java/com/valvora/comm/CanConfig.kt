package com.valvora.comm

/**
 * CAN 总线配置（Linux SocketCAN 网卡）
 * @param canName 网卡名，如 can0
 * @param bitrate 总线波特率
 */
data class CanConfig(
    override val id: String,
    val canName: String = "can0",
    val bitrate: Int = 250000,
    override val readTimeoutMs: Int = 100,
    override val writeTimeoutMs: Int = 500
) : CommConfig

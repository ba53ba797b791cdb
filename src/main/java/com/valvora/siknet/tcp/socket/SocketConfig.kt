package com.valvora.siknet.tcp.socket

/**
 * 一条 Socket 连接的配置；configId 是它在 ConnectionManager 里的键。
 */
data class SocketConfig(
    val configId: String,
    val host: String,
    val port: Int,
    val messageListener: MessageListener? = null,
    val connectTimeoutMillis: Int = 10_000,
)

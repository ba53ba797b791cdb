package com.valvora.siknet.tcp.socket

import android.util.Log

import java.net.InetSocketAddress
import java.net.Socket
import java.nio.charset.Charset

/**
 * 单条 TCP 连接：connect 在后台线程连接并持续读取，每次读到的数据同时以原始字节和文本交给监听器。
 */
class SocketUtils(private val config: SocketConfig) {

    private val TAG: String = "SocketUtils"

    @Volatile
    private var socket: Socket? = null

    fun connect() {
        Thread({
            try {
                val s = Socket()
                s.connect(InetSocketAddress(config.host, config.port), config.connectTimeoutMillis)
                socket = s
                Log.i(TAG, "已连接 ${config.host}:${config.port}，配置ID: ${config.configId}")
                val input = s.getInputStream()
                val buffer = ByteArray(8192)
                while (true) {
                    val length = input.read(buffer)
                    if (length < 0) break
                    val data = buffer.copyOf(length)
                    config.messageListener?.onMessageReceivedRawData(data)
                    config.messageListener?.onMessageReceived(String(data, Charset.defaultCharset()))
                }
            } catch (e: Exception) {
                Log.w(TAG, "连接异常，配置ID: ${config.configId}: ${e.message}")
            } finally {
                disconnect()
            }
        }, "socket-${config.configId}").start()
    }

    fun disconnect() {
        try {
            socket?.close()
        } catch (e: Exception) {
        }
        socket = null
    }
}

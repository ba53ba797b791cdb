package com.valvora.siknet.tcp.socket

import android.util.Log

import java.net.InetSocketAddress
import java.net.Socket
import java.nio.ByteBuffer
import java.nio.CharBuffer
import java.nio.charset.Charset
import java.nio.charset.CodingErrorAction

/**
 * 单条 TCP 连接：connect 在后台线程连接并持续读取，每次读到的数据同时以原始字节和文本交给监听器。
 */
class SocketUtils(private val config: SocketConfig) {

    private val TAG: String = "SocketUtils"

    @Volatile
    private var socket: Socket? = null

    fun connect() {
        Thread({
            val s = Socket()
            try {
                s.connect(InetSocketAddress(config.host, config.port), config.connectTimeoutMillis)
                socket = s
                Log.i(TAG, "已连接 ${config.host}:${config.port}，配置ID: ${config.configId}")
                val input = s.getInputStream()
                val buffer = ByteArray(8192)
                val decoder = Charset.defaultCharset().newDecoder()
                    .onMalformedInput(CodingErrorAction.REPLACE)
                    .onUnmappableCharacter(CodingErrorAction.REPLACE)
                val inBuf = ByteBuffer.allocate(buffer.size + 16)
                val outBuf = CharBuffer.allocate((inBuf.capacity() * decoder.maxCharsPerByte()).toInt() + 1)
                while (true) {
                    val length = input.read(buffer)
                    if (length < 0) break
                    val data = buffer.copyOf(length)
                    config.messageListener?.onMessageReceivedRawData(data)
                    inBuf.put(data)
                    inBuf.flip()
                    outBuf.clear()
                    decoder.decode(inBuf, outBuf, false)
                    inBuf.compact()
                    outBuf.flip()
                    config.messageListener?.onMessageReceived(outBuf.toString())
                }
            } catch (e: Exception) {
                Log.w(TAG, "连接异常，配置ID: ${config.configId}: ${e.message}")
            } finally {
                try {
                    s.close()
                } catch (e: Exception) {
                }
                synchronized(this) {
                    if (socket === s) socket = null
                }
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

/*
 * Callbacks that deliver received data, either as text or as raw bytes.
 */
package com.valvora.siknet.tcp.socket

interface MessageListener {
    fun onMessageReceived(message: String)        // 接收文本消息
    fun onMessageReceivedRawData(data: ByteArray) // 接收原始字节数据
}

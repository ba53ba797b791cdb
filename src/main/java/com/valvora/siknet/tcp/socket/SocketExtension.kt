/*
 * Shortcuts that route connect, lookup and close calls by config or ID through the shared
 * ConnectionManager.
 */
package com.valvora.siknet.tcp.socket

fun SocketConfig.connect() {
    val socketUtils = ConnectionManager.instance.createConnection(this)
    // createConnection only registers the connection, so the connect happens here.
    socketUtils.connect() // 确保调用连接方法
}

fun String.closeConnection() {
    ConnectionManager.instance.closeConnection(this)
}

fun String.getConnection(): SocketUtils? {
    return ConnectionManager.instance.getConnection(this) // 使用 Socket 配置 ID
}

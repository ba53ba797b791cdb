/*
 * Keeps one SocketUtils per config ID in a single lazily created shared instance. Creating a
 * connection for an ID already in use disconnects and replaces the old one. Closing disconnects
 * before removing. The map is a plain mutable map with no locking.
 */
package com.valvora.siknet.tcp.socket

import android.util.Log

class ConnectionManager {
    // 使用延迟初始化的单例
    companion object {
        val instance: ConnectionManager by lazy { ConnectionManager() }
    }

    private val connections: MutableMap<String, SocketUtils> = mutableMapOf()

    fun createConnection(config: SocketConfig): SocketUtils {
        val connection = SocketUtils(config) // 使用SocketConfig实例创建SocketUtils
        // put returns the value it replaced, so any prior connection under this ID is
        // disconnected. The new one is stored without being connected.
        connections.put(config.configId, connection)?.disconnect() // 使用config.configId作为键
        Log.i("ConnectionManager", "创建了新的连接，配置ID: ${config.configId}")
        return connection
    }

    fun getConnection(configId: String): SocketUtils? {
        val connection = connections[configId]
        Log.i("ConnectionManager", "获取了连接，配置ID: $configId")
        return connection
    }

    fun closeConnection(configId: String) {
        // An unknown ID does nothing here except log.
        connections[configId]?.disconnect() // 关闭指定ID的 Socket 连接
        connections.remove(configId) // 移除指定ID的连接
        Log.i("ConnectionManager", "关闭并移除了连接，配置ID: $configId")
    }

    fun closeAllConnections() {
        connections.forEach { (configId, socketUtils) ->
            socketUtils.disconnect()
            Log.i("ConnectionManager", "关闭了连接，配置ID: $configId")
        }
        // Cleared after the loop, not during it, because removing entries inside forEach would
        // throw.
        connections.clear() // 清空所有连接
        Log.i("ConnectionManager", "已关闭所有连接")
    }
}

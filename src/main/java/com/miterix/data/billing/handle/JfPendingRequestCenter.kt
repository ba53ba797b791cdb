/*
 * Matches outbound requests to inbound response packets through a concurrent map from packetId to
 * the expected message type and a CompletableDeferred. A caller registers before sending and
 * awaits the Deferred. complete resolves it when a packet arrives, remove drops it without
 * resolving it, and failAll resolves every outstanding entry with an error. An entry leaves the
 * map when it is resolved or dropped, so a second response with the same id finds nothing.
 */
package com.miterix.data.billing.handle

import android.util.Log

import com.miterix.domain.billing.model.constant.JfConstants
import com.miterix.domain.billing.model.packet.JfPacket

import java.util.concurrent.ConcurrentHashMap

import kotlinx.coroutines.CompletableDeferred

/**
 * 管理待响应的请求表。
 * 以 packetId 为唯一键，记录待响应请求。
 * 请求匹配以 packetId 为主。
 */
object JfPendingRequestCenter {
    private const val TAG = "JfPendingRequestCenter"
    private val pendingMap = ConcurrentHashMap<Long, PendingEntry>()

    /**
     * 注册一个待响应请求。调用方拿到返回的 Deferred，然后 await 等待结果。
     */
    fun register(packetId: Long, msgType: Long): CompletableDeferred<JfPacket> {
        val deferred = CompletableDeferred<JfPacket>()
        // Registering an existing packetId replaces the earlier entry, and that earlier Deferred
        // can then no longer be completed through this map.
        pendingMap[packetId] = PendingEntry(msgType = msgType, deferred = deferred)
        Log.i(TAG, "注册请求 packetId=$packetId, msgType=0x${msgType.toString(16)}, pendingCount=${pendingMap.size}")
        return deferred
    }

    /**
     * 收到响应包：优先按 id 精确匹配；登录响应偶发换 packetId 时，兜底匹配登录请求。
     */
    fun complete(packet: JfPacket): Boolean {
        // The map's remove hands the entry to only one caller, so this exact-match path completes
        // a given packetId at most once.
        val direct = pendingMap.remove(packet.id)
        if (direct != null) {
            direct.deferred.complete(packet)
            Log.i(TAG, "精确匹配完成 id=${packet.id}, type=0x${packet.type.toString(16)}, pendingCount=${pendingMap.size}")
            return true
        }

        // 登录响应偶发与请求 packetId 不一致，兜底按 MsgID 匹配（只匹配 msgType 0x8001 的请求）
        if (packet.type == 0x80008001L || packet.type == JfConstants.TYPE_LOGIN) {
            // ConcurrentHashMap iteration order is unspecified, so when several login requests are
            // pending, which one receives this packet is not defined.
            val loginEntry = pendingMap.entries.firstOrNull { it.value.msgType == JfConstants.TYPE_LOGIN }
            if (loginEntry != null) {
                pendingMap.remove(loginEntry.key)
                loginEntry.value.deferred.complete(packet)
                Log.i(TAG, "登录响应兜底匹配 响应id=${packet.id} 与请求id=${loginEntry.key} 不一致, type=0x${packet.type.toString(16)}, pendingCount=${pendingMap.size}")
                return true
            }
        }

        Log.w(TAG, "无待处理请求 响应id=${packet.id}, type=0x${packet.type.toString(16)}, pendingCount=${pendingMap.size}")
        return false
    }

    /**
     * 按 packetId 丢弃 Deferred
     */
    fun remove(packetId: Long) {
        // The Deferred is neither completed nor cancelled here, so a coroutine awaiting it is not
        // resumed by this call.
        val removed = pendingMap.remove(packetId)
        Log.i(TAG, "移除请求 packetId=$packetId, removed=${removed != null}, pendingCount=${pendingMap.size}")
    }

    /**
     * 以 cause 使所有待处理请求异常完成。
     */
    fun failAll(cause: Throwable) {
        // Each key is removed on its own, and mapNotNull skips keys that a concurrent complete or
        // remove already took.
        val entries = pendingMap.keys.mapNotNull { pendingMap.remove(it) }
        val before = entries.size
        Log.e(TAG, "全部失败 count=$before, cause=${cause.message}")
        entries.forEach { entry ->
            entry.deferred.completeExceptionally(cause)
        }
    }

    private data class PendingEntry(
        val msgType: Long,
        val deferred: CompletableDeferred<JfPacket>,
    )
}

package com.miterix.data.billing.handle

/**
 * 为封包请求生成业务层 packetId。
 *
 * 说明：
 * 1. packetId 取当前毫秒时间戳。
 */
object JfPacketIdGenerator {
    /**
     * Two calls within the same millisecond return the same id.
     */
    fun nextId(): Long = System.currentTimeMillis()
}

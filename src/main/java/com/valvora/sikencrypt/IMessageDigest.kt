package com.valvora.sikencrypt

/**
 * 消息摘要
 */
interface IMessageDigest {
    fun digest(dataBytes: ByteArray): ByteArray

    /**
     * 摘要结果转大写十六进制字符串
     */
    fun digestToHex(dataBytes: ByteArray): String
}

package com.valvora.sikencrypt

import com.valvora.sikcore.data.ConvertUtils
import java.security.MessageDigest

/**
 * 消息摘要工具
 */
object MessageDigestUtils {

    @JvmStatic
    fun getMode(type: MessageDigestTypes): IMessageDigest = object : IMessageDigest {
        override fun digest(dataBytes: ByteArray): ByteArray =
            MessageDigest.getInstance(type.algorithm).digest(dataBytes)

        override fun digestToHex(dataBytes: ByteArray): String = ConvertUtils.bytesToHex(digest(dataBytes))
    }
}

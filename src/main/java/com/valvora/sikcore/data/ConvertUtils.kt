package com.valvora.sikcore.data

import android.util.Base64

/**
 * 数据转换工具
 */
object ConvertUtils {

    private val HEX_DIGITS = "0123456789ABCDEF".toCharArray()

    /**
     * 字节数组转大写十六进制字符串
     */
    @JvmStatic
    fun bytesToHex(bytes: ByteArray): String {
        val chars = CharArray(bytes.size * 2)
        bytes.forEachIndexed { i, b ->
            chars[i * 2] = HEX_DIGITS[(b.toInt() shr 4) and 0x0F]
            chars[i * 2 + 1] = HEX_DIGITS[b.toInt() and 0x0F]
        }
        return String(chars)
    }

    /**
     * 十六进制字符串（大小写均可）转字节数组，奇数长度时前补 0
     */
    @JvmStatic
    fun hexToBytes(hex: String): ByteArray {
        val str = if (hex.length % 2 != 0) "0$hex" else hex
        return ByteArray(str.length / 2) { i ->
            ((Character.digit(str[i * 2], 16) shl 4) or Character.digit(str[i * 2 + 1], 16)).toByte()
        }
    }

    /**
     * 字节数组转 Base64（不换行）
     */
    @JvmStatic
    fun bytesToBase64String(bytes: ByteArray): String = Base64.encodeToString(bytes, Base64.NO_WRAP)

    @JvmStatic
    fun base64StringToBytes(base64: String): ByteArray = Base64.decode(base64, Base64.NO_WRAP)
}

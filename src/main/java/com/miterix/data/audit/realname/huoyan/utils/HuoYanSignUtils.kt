/*
 * Builds a request signature by joining an API key, an API secret and the current millisecond
 * timestamp, then hashing that string with MD5 into lowercase hex. HuoYanTestMode.IS_TEST_MODE
 * picks the test or production key pair, which is read through native functions. getSignData
 * returns the hash together with the same timestamp string, so a caller can send both values as a
 * matching pair.
 */
package com.miterix.data.audit.realname.huoyan.utils

import com.valvora.sikencrypt.MessageDigestTypes
import com.valvora.sikencrypt.MessageDigestUtils
import com.miterix.domain.audit.realname.config.HuoYanTestMode

/**
 * @see [com.valvora.sikencrypt.MessageDigestUtils.getMode]
 */
object HuoYanSignUtils {

    private const val MD5_HEX_RADIX = 16

    /**
     * 获取签名信息
     * @return Pair<String, String> 前者为加密的信息，后者是加密时的时间
     */
    fun getSignData(): Pair<String, String> {
        val currentTime = System.currentTimeMillis()
        val builder = StringBuilder()
        if (HuoYanTestMode.IS_TEST_MODE) {
            builder.append(testApiKey())
            builder.append(testApiSecret())
            builder.append(currentTime)
        } else {
            builder.append(prodApiKey())
            builder.append(prodApiSecret())
            builder.append(currentTime)
        }
        val signEncrypt = builder.toString()
        return customMD5(signEncrypt) to currentTime.toString()
    }

    /**
     * 获取APIKey
     */
    fun getApiKeY(): String = if (HuoYanTestMode.IS_TEST_MODE) testApiKey() else prodApiKey()

    /**
     * 自定义组合md5
     */
    private fun customMD5(str: String): String {
        val md5 = MessageDigestUtils.getMode(MessageDigestTypes.MD5)
        val digest = md5.digest(str.toByteArray())
        return buildString(digest.size * 2) {
            digest.forEach { byte ->
                val value = byte.toInt() and 0xFF
                // Padding keeps every byte at two hex digits, for example 0x0A becomes "0a" rather
                // than "a", so the 16-byte MD5 digest always gives 32 characters.
                if (value < 16) append("0")
                append(value.toString(MD5_HEX_RADIX))
            }
        }
    }

    private external fun testApiKey(): String
    private external fun testApiSecret(): String
    private external fun prodApiKey(): String
    private external fun prodApiSecret(): String
}

/*
 * Builds two kinds of request signature for real-name verification calls. getSignData packs a
 * 76-byte binding record from the app key, the body's lowercase MD5 hex, the current epoch second
 * and a nonce. It then encrypts that record with the algorithm from the default encryption config
 * and returns lowercase hex. getAlipayPaiboSign sorts the usable parameters, joins them as
 * key=value, appends the merchant key and returns the MD5 hex. Both keys are read once, when the
 * object is first initialized.
 */
package com.miterix.data.audit.realname.renzixing.utils

import com.valvora.alogx.ALog
import com.valvora.sikencrypt.EncryptUtils
import com.miterix.data.config.encrypt.RenZiXingEncryptConfig
import com.miterix.domain.audit.realname.config.RenZiXingConstants
import com.miterix.shared.utils.md5Hex
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * 仁字星实名认证签名工具类
 */
object RenZiXingSignUtils {
    /**
     * A key longer than 32 UTF-8 bytes makes every getSignData call throw in padRightWithZero; a
     * shorter one is zero-padded.
     */
    private val APP_KEY_32: String = RenZiXingConstants.getAppKey()
    private val ALIPAY_PAIBO_SIGN_KEY: String = RenZiXingConstants.getAlipayPaiboSignKey()

    fun getSignData(httpBody: String): String {
        // 1. AppKey -> UTF-8 -> 32 bytes
        val appKeyBytes: ByteArray = APP_KEY_32.toByteArray(Charsets.UTF_8)
        val appKeyFixed: ByteArray = padRightWithZero(appKeyBytes, 32)
        require(appKeyFixed.size == 32) { "AppKey 处理后必须是 32 字节，当前=" + appKeyFixed.size }

        // 2. Body MD5 -> hex string -> 小写 -> ASCII bytes (长度 32)
        val md5Hex: String = httpBody.md5Hex().lowercase()
        val md5Ascii: ByteArray = md5Hex.toByteArray(Charsets.UTF_8)
        // An MD5 hex string is always 32 ASCII characters, so the padding adds nothing here and
        // the check only guards the layout.
        val md5Bytes: ByteArray = padRightWithZero(md5Ascii, 32)
        require(md5Bytes.size == 32) { "MD5 hex 处理后必须是 32 字节，当前=" + md5Bytes.size }

        // 3. time -> 4 bytes + 4. nonce -> 8 bytes
        val sec: Int = (System.currentTimeMillis() / 1000).toInt()
        // Little-endian order, so a value of 1 second is written as bytes 01 00 00 00.
        val timeBytes: ByteArray = ByteBuffer.allocate(4)
            .order(ByteOrder.LITTLE_ENDIAN)
            .putInt(sec)
            .array()
        require(timeBytes.size == 4) { "时间戳字节长度必须是 4，当前=" + timeBytes.size }

        val nonceRaw: String = "12345678"
        val nonceFixed: ByteArray = padRightWithZero(nonceRaw.toByteArray(Charsets.UTF_8), 8)
        require(nonceFixed.size == 8) { "nonce 处理后必须是 8 字节，当前=" + nonceFixed.size }

        // 5. 拼接绑定串: appKey(32) + md5(32) + time(4) + nonce(8) = 76
        val bindData: ByteArray = ByteArray(76)
        // The offsets 0, 32, 64 and 68 are running sums of the field widths 32, 32, 4 and 8, which
        // together fill all 76 bytes.
        System.arraycopy(appKeyFixed, 0, bindData, 0, 32)
        System.arraycopy(md5Bytes, 0, bindData, 32, 32)
        System.arraycopy(timeBytes, 0, bindData, 64, 4)
        System.arraycopy(nonceFixed, 0, bindData, 68, 8)

        val algorithm =
            EncryptUtils.getAlgorithm(RenZiXingEncryptConfig.defaultConfig)
        return algorithm.encryptToHex(bindData).lowercase()
    }

    fun getAlipayPaiboSign(params: Map<String, Any?>): String {
        // Throws IllegalArgumentException on an empty map, and again below if every entry is
        // "sign" or has a null value.
        require(!params.isEmpty()) { "签名参数不能为空" }
        val signParams =
            params.filterKeys { it: String -> it != "sign" }
                .filterValues { it1 -> it1 != null }

        require(!signParams.isEmpty()) { "参与签名的参数不能为空" }

        // 按参数名 ASCII 升序排序，并拼接 key=value，参数间用 & 连接
        val sortedParams = signParams.toSortedMap()
            .entries
            .joinToString("&") { (key: String?, value: Any?) -> "$key=$value" }

        // 在尾部拼接 key=商户密钥
        val signContent = "$sortedParams&key=$ALIPAY_PAIBO_SIGN_KEY"

        // Only the joined parameters are logged; the signing key is replaced by ***.
        ALog.d("getAlipayPaiboSign signContent = $sortedParams&key=***")
        // MD5 计算，小写输出
        return signContent.md5Hex().lowercase()
    }

    // 右侧用 0 补齐到 size 字节（对应 Python ljust 的 bytes 版本）
    private fun padRightWithZero(input: ByteArray, size: Int): ByteArray {
        require(input.size <= size) {
            "原始字节长度 " + input.size +
                    " 超过目标长度 " + size + "，不能对齐 Python ljust"
        }
        // An input that is already the right size is returned as the same array, with no copy.
        if (input.size == size) return input
        return input + ByteArray(size - input.size)
    }

    @Throws(IOException::class)
    private fun toHex(data: ByteArray): String {
        return data.joinToString("") { "%02x".format(it) }
    }
}

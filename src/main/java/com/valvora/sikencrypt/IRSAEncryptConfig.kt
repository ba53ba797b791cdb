package com.valvora.sikencrypt

import com.valvora.sikcore.data.ConvertUtils

/**
 * RSA 加密配置：公钥（X.509）加密，私钥（PKCS#8）解密
 */
abstract class IRSAEncryptConfig {

    abstract fun privateKey(): ByteArray

    abstract fun publicKey(): ByteArray

    /**
     * 密钥位数，如 1024、2048，用于计算分段大小
     */
    abstract fun privateKeySize(): Int

    abstract fun padding(): EncryptPadding

    /**
     * PEM 文本转密钥字节：去掉 -----BEGIN/END----- 行与空白后 Base64 解码
     */
    fun convertPemToBytes(pem: String): ByteArray {
        val base64 = pem.lines()
            .filterNot { it.startsWith("-----") }
            .joinToString("")
            .replace(Regex("\\s"), "")
        return ConvertUtils.base64StringToBytes(base64)
    }
}

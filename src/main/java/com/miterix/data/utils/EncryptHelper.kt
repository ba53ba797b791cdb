/*
 * Wraps EncryptUtils in Kotlin extension functions, one group per config. AppEncryptConfig (log)
 * and XGuanJiaConfig output hex, while ChenShuoEncryptConfig and TianBoEncryptConfig output
 * Base64. Each call requests the algorithm from EncryptUtils.getAlgorithm with that config's
 * defaultConfig. It then encrypts raw bytes or a string's UTF-8 bytes, or decrypts text in the
 * matching encoding. The auditRealName functions pick one of these helpers by AuditRealNameVendor,
 * and for some vendors they pass the data through as plain text.
 */
package com.miterix.data.utils

import com.valvora.sikencrypt.EncryptException
import com.valvora.sikencrypt.EncryptUtils
import com.miterix.data.config.encrypt.AppEncryptConfig
import com.miterix.data.config.encrypt.ChenShuoEncryptConfig
import com.miterix.data.config.encrypt.TianBoEncryptConfig
import com.miterix.data.config.encrypt.XGuanJiaConfig
import com.miterix.domain.audit.realname.AuditRealNameVendor
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.security.spec.InvalidKeySpecException
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import kotlin.text.Charsets

/**
 * 加密助手，集合各类加密的快捷函数
 */
object EncryptHelper {
    /**
     * 日志加密
     */
    @Throws(
        EncryptException::class,
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        InvalidKeySpecException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class
    )
    /**
     * Encodes the string as UTF-8 and hex-encodes the ciphertext, so s.logEncrypt() equals
     * s.toByteArray(Charsets.UTF_8).logEncrypt(). The algorithm is requested on every call, and
     * any declared exception propagates to the caller.
     */
    fun String.logEncrypt(): String {
        val encrypt = EncryptUtils.getAlgorithm(AppEncryptConfig.defaultConfig)
        return encrypt.encryptToHex(this.toByteArray(Charsets.UTF_8))
    }

    @Throws(
        EncryptException::class,
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        InvalidKeySpecException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class
    )
    fun ByteArray.logEncrypt(): String {
        val encrypt = EncryptUtils.getAlgorithm(AppEncryptConfig.defaultConfig)
        return encrypt.encryptToHex(this)
    }

    fun String.chenShuoEncrypt(): String {
        val encrypt = EncryptUtils.getAlgorithm(ChenShuoEncryptConfig.defaultConfig)
        return encrypt.encryptToBase64(this.toByteArray(Charsets.UTF_8))
    }

    @Throws(
        EncryptException::class,
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        InvalidKeySpecException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class
    )
    fun ByteArray.chenShuoEncrypt(): String {
        val encrypt = EncryptUtils.getAlgorithm(ChenShuoEncryptConfig.defaultConfig)
        return encrypt.encryptToBase64(this)
    }

    /**
     * Inverse of chenShuoEncrypt: it expects Base64 text made with the same config, and a decrypt
     * failure propagates.
     */
    fun String.chenShuoDecrypt(): String {
        val encrypt = EncryptUtils.getAlgorithm(ChenShuoEncryptConfig.defaultConfig)
        return encrypt.decryptFromBase64(this)
    }

    /**
     * Mirrors chenShuoEncrypt with TianBoEncryptConfig; only tianBoDecrypt with the same config
     * reverses its Base64 output.
     */
    fun String.tianBoEncrypt(): String {
        val encrypt = EncryptUtils.getAlgorithm(TianBoEncryptConfig.defaultConfig)
        return encrypt.encryptToBase64(this.toByteArray(Charsets.UTF_8))
    }

    @Throws(
        EncryptException::class,
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        InvalidKeySpecException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class
    )
    fun ByteArray.tianBoEncrypt(): String {
        val encrypt = EncryptUtils.getAlgorithm(TianBoEncryptConfig.defaultConfig)
        return encrypt.encryptToBase64(this)
    }

    fun String.tianBoDecrypt(): String {
        val encrypt = EncryptUtils.getAlgorithm(TianBoEncryptConfig.defaultConfig)
        return encrypt.decryptFromBase64(this)
    }

    @Throws(
        EncryptException::class,
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        InvalidKeySpecException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class
    )
    /**
     * Unlike the ChenShuo and TianBo helpers this emits hex, so its output goes back through
     * xButlerDecrypt rather than a Base64 decoder.
     */
    fun String.xButlerEncrypt(): String {
        val encrypt = EncryptUtils.getAlgorithm(XGuanJiaConfig.defaultConfig)
        return encrypt.encryptToHex(this.toByteArray(Charsets.UTF_8))
    }

    @Throws(
        EncryptException::class,
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        InvalidKeySpecException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class
    )
    fun ByteArray.xButlerEncrypt(): String {
        val encrypt = EncryptUtils.getAlgorithm(XGuanJiaConfig.defaultConfig)
        return encrypt.encryptToHex(this)
    }

    @Throws(
        EncryptException::class,
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        InvalidKeySpecException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class
    )
    /**
     * Expects hex text as produced by xButlerEncrypt.
     */
    fun String.xButlerDecrypt(): String {
        val encrypt = EncryptUtils.getAlgorithm(XGuanJiaConfig.defaultConfig)
        return encrypt.decryptFromHex(this)
    }

    @Throws(
        EncryptException::class,
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        InvalidKeySpecException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class
    )
    /**
     * Chooses each vendor's encoding for raw bytes. The when is an expression over the enum with
     * no else branch, so a new AuditRealNameVendor constant fails compilation until a branch is
     * added here and in the two functions below.
     */
    fun ByteArray.auditRealNameEncrypt(vendor: AuditRealNameVendor): String {
        return when (vendor) {
            AuditRealNameVendor.CHEN_SHUO -> {
                this.chenShuoEncrypt()
            }

            AuditRealNameVendor.TIAN_BO -> {
                this.tianBoEncrypt()
            }

            AuditRealNameVendor.HUO_YAN -> {
                // No encryption for these vendors: the bytes are only decoded as UTF-8. For
                // example, bytes 0x61 0x62 yield "ab", and malformed sequences become replacement
                // characters.
                String(this, Charsets.UTF_8)
            }

            AuditRealNameVendor.REN_ZI_XING -> {
                String(this, Charsets.UTF_8)
            }
        }
    }


    /**
     * String counterpart of the byte version: CHEN_SHUO and TIAN_BO encrypt the UTF-8 bytes to
     * Base64, and the other two vendors return the receiver itself.
     */
    fun String.auditRealNameEncrypt(vendor: AuditRealNameVendor): String {
        return when (vendor) {
            AuditRealNameVendor.CHEN_SHUO -> {
                this.chenShuoEncrypt()
            }

            AuditRealNameVendor.TIAN_BO -> {
                this.tianBoEncrypt()
            }

            AuditRealNameVendor.HUO_YAN -> {
                this
            }

            AuditRealNameVendor.REN_ZI_XING -> {
                this
            }
        }
    }

    /**
     * Declared infix, so callers may write text auditRealNameDecrypt vendor. CHEN_SHUO and TIAN_BO
     * undo the Base64 encryption done by auditRealNameEncrypt, and REN_ZI_XING returns the text
     * unchanged.
     */
    infix fun String.auditRealNameDecrypt(vendor: AuditRealNameVendor): String {
        return when (vendor) {
            AuditRealNameVendor.CHEN_SHUO -> {
                this.chenShuoDecrypt()
            }

            AuditRealNameVendor.TIAN_BO -> {
                this.tianBoDecrypt()
            }

            AuditRealNameVendor.HUO_YAN -> {
                this.chenShuoDecrypt()
            }

            AuditRealNameVendor.REN_ZI_XING -> {
                this
            }
        }
    }
}

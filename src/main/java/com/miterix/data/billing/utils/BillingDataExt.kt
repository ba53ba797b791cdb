/*
 * Turns any value into vendor-specific billing text and back: toJson serialises it, then a when
 * over AuditRealNameVendor picks the cipher config for EncryptUtils.getAlgorithm, or leaves the
 * text as it is. Encryption yields Base64 and decryption reads it. Both functions return an empty
 * string for input that isNullOrEmpty rejects.
 */
package com.miterix.data.billing.utils

import com.valvora.sikcore.extension.isNullOrEmpty
import com.valvora.sikcore.extension.toJson
import com.valvora.sikencrypt.EncryptException
import com.valvora.sikencrypt.EncryptUtils
import com.miterix.data.config.encrypt.ChenShuoEncryptConfig
import com.miterix.data.config.encrypt.TianBoEncryptConfig
import com.miterix.domain.audit.realname.AuditRealNameVendor
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.security.spec.InvalidKeySpecException
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException

fun Any?.toBillingJsonEncrypt(vendor: AuditRealNameVendor): String {
    if (this.isNullOrEmpty()) {
        return ""
    }
    val json = this.toJson()
    // There is no else, so this compiles only while these four are the enum's only entries; a new
    // vendor needs a branch here and in toBillingJsonDecrypt.
    return when (vendor) {
        AuditRealNameVendor.CHEN_SHUO -> EncryptUtils.getAlgorithm(ChenShuoEncryptConfig.defaultConfig)
            .encryptToBase64(json.toByteArray())

        // The JSON text is returned without any cipher.
        AuditRealNameVendor.REN_ZI_XING -> {
            json
        }

        // HUO_YAN reuses the CHEN_SHUO config, so both vendors share one key and IV.
        AuditRealNameVendor.HUO_YAN -> EncryptUtils.getAlgorithm(ChenShuoEncryptConfig.defaultConfig)
            .encryptToBase64(json.toByteArray())

        AuditRealNameVendor.TIAN_BO -> EncryptUtils.getAlgorithm(TianBoEncryptConfig.defaultConfig)
            .encryptToBase64(json.toByteArray())
    }
}
/**
 * Kotlin has no checked exceptions; this list puts them in the JVM signature so Java callers must
 * handle them.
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
fun Any?.toBillingJsonDecrypt(vendor: AuditRealNameVendor): String {
    if (this.isNullOrEmpty()) {
        return ""
    }
    val json = this.toJson()
    // Each branch must mirror toBillingJsonEncrypt, or text encrypted for a vendor will not
    // decrypt.
    return when (vendor) {
        AuditRealNameVendor.CHEN_SHUO -> EncryptUtils.getAlgorithm(ChenShuoEncryptConfig.defaultConfig)
            .decryptFromBase64(json)

        AuditRealNameVendor.REN_ZI_XING -> {
            json
        }

        AuditRealNameVendor.HUO_YAN -> EncryptUtils.getAlgorithm(ChenShuoEncryptConfig.defaultConfig)
            .decryptFromBase64(json)

        AuditRealNameVendor.TIAN_BO -> EncryptUtils.getAlgorithm(TianBoEncryptConfig.defaultConfig)
            .decryptFromBase64(json)
    }
}

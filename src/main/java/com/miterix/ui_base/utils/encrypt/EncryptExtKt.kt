/*
 * Provides extension functions that encrypt and decrypt log text, real-name audit data and two
 * third-party payloads. Log and third-party helpers fetch an algorithm from EncryptUtils for a
 * fixed config and emit Base64 or hex text. Audit helpers read the shared mutable
 * EncryptExt.auditRealNameVendor on every call, so changing it switches the scheme for all later
 * calls. Data encrypted under one vendor decrypts correctly only while that vendor is still set.
 * HUO_YAN and REN_ZI_XING leave content unencrypted.
 */
package com.miterix.ui_base.utils.encrypt

import com.valvora.sikencrypt.EncryptUtils
import com.miterix.data.config.encrypt.AppEncryptConfig
import com.miterix.data.config.encrypt.XGuanJiaConfig
import com.miterix.data.config.encrypt.XiongShiYeConfig
import com.miterix.data.utils.EncryptHelper
import com.miterix.domain.audit.realname.AuditRealNameVendor

/**
 * Encodes the string as UTF-8 before encrypting, while the ByteArray overload below encrypts the
 * raw bytes unchanged.
 */
fun String.logEncrypt() = EncryptUtils.getAlgorithm(AppEncryptConfig.defaultConfig).encryptToBase64(this.toByteArray(Charsets.UTF_8))

fun ByteArray.logEncrypt() = EncryptUtils.getAlgorithm(AppEncryptConfig.defaultConfig).encryptToBase64(this)

fun String.logDecrypt() = EncryptUtils.getAlgorithm(AppEncryptConfig.defaultConfig).decryptFromBase64(this)

fun String.auditRealNameEncrypt() = when (EncryptExt.auditRealNameVendor) {
    AuditRealNameVendor.CHEN_SHUO -> this.chenShuoEncrypt()
    AuditRealNameVendor.TIAN_BO -> with(EncryptHelper) { tianBoEncrypt() }
    AuditRealNameVendor.HUO_YAN -> this
    AuditRealNameVendor.REN_ZI_XING -> this
}

fun ByteArray.auditRealNameEncrypt() = when (EncryptExt.auditRealNameVendor) {
    AuditRealNameVendor.CHEN_SHUO -> with(EncryptHelper) { chenShuoEncrypt() }
    AuditRealNameVendor.TIAN_BO -> with(EncryptHelper) { tianBoEncrypt() }
    // For these two vendors the bytes are only decoded as UTF-8 text, with no encryption.
    AuditRealNameVendor.HUO_YAN -> String(bytes = this)
    AuditRealNameVendor.REN_ZI_XING -> String(bytes = this)
}

fun String.auditRealNameDecrypt() = when (EncryptExt.auditRealNameVendor) {
    AuditRealNameVendor.CHEN_SHUO -> this.chenShuoDecrypt()
    AuditRealNameVendor.TIAN_BO -> with(EncryptHelper) { tianBoDecrypt() }
    AuditRealNameVendor.HUO_YAN -> this
    AuditRealNameVendor.REN_ZI_XING -> this
}

// ---------------------------第三方接口加密----------------------------

fun String.chenShuoEncrypt() = with(EncryptHelper) { chenShuoEncrypt() }

fun String.chenShuoDecrypt() = with(EncryptHelper) { chenShuoDecrypt() }

/**
 * Emits hex rather than the Base64 used by the log and XiongShiYe helpers, and xButlerDecrypt
 * reverses it with the same config.
 */
fun String.xButlerEncrypt() = EncryptUtils.getAlgorithm(XGuanJiaConfig.defaultConfig).encryptToHex(this.toByteArray(Charsets.UTF_8))

fun ByteArray.xButlerEncrypt() = EncryptUtils.getAlgorithm(XGuanJiaConfig.defaultConfig).encryptToHex(this)

// Call form used by the page code: xButlerEncrypt(json)
@JvmName("xButlerEncryptOf")
fun xButlerEncrypt(content: String) = content.xButlerEncrypt()

fun String.xButlerDecrypt() = EncryptUtils.getAlgorithm(XGuanJiaConfig.defaultConfig).decryptFromHex(this)

fun String.xiongSYEncrypt() = EncryptUtils.getAlgorithm(XiongShiYeConfig.defaultConfig).encryptToBase64(this.toByteArray(Charsets.UTF_8))

fun ByteArray.xiongSYEncrypt() = EncryptUtils.getAlgorithm(XiongShiYeConfig.defaultConfig).encryptToBase64(this)

// Call form used by the page code: xiongSYEncrypt(json)
@JvmName("xiongSYEncryptOf")
fun xiongSYEncrypt(content: String) = content.xiongSYEncrypt()

/*
 * Maps each vendor's failures onto one sealed Throwable hierarchy, so callers can match every case
 * exhaustively with when; most cases record the vendor, and several carry a cause.
 */
package com.miterix.domain.audit.realname.error

import com.miterix.domain.audit.realname.AuditRealNameVendor

/**
 * 实名认证错误（统一每个供应商的原始错误类型）
 */
sealed class AuditRealNameError : Throwable() {

    data class Network(override val cause: Throwable) : AuditRealNameError()

    data class Unknown(val vendor: AuditRealNameVendor, override val cause: Throwable) :
        AuditRealNameError()

    /**
     * Keeps the vendor's numeric code and optional text, with no cause attached.
     */
    data class VendorError(
        val vendor: AuditRealNameVendor,
        val code: Int,
        val messageFromVendor: String?
    ) : AuditRealNameError()

    data class NotSupported(val vendor: AuditRealNameVendor, val api: String) :
        AuditRealNameError()

    /**
     * cause defaults to null, for parse failures found without an underlying exception.
     */
    data class ProtocolParseError(
        val vendor: AuditRealNameVendor,
        val detail: String,
        override val cause: Throwable? = null
    ) : AuditRealNameError()

    /**
     * Only this case overrides message; the others keep Throwable's null message.
     */
    data class TokenExpired(override val message: String) : AuditRealNameError()

    /**
     * 来自调用方的业务拒绝
     */
    data class BusinessInvalid(val reason: String) : AuditRealNameError()
}

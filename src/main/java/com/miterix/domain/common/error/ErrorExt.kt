/*
 * Turns a Result's failure, or any Throwable, into text to show the user. Known subtypes of
 * AuditRealNameError, CwdrError and BillingError each use their own field, with a fixed text when
 * that field is null. Every other throwable uses message, then toString().
 */
package com.miterix.domain.common.error

import com.miterix.domain.audit.realname.error.AuditRealNameError
import com.miterix.domain.billing.error.BillingError
import com.miterix.domain.cwdr.error.CwdrError

/**
 * 把任意 Throwable 转为**用户可读**的错误文案.
 * - 命中 VendorError → 含 vendor 给的 msg
 * - 其余无专门文案的异常 → message，没有 message 时用 toString()
 */
fun <T> Result<T>.errorMessageOrNull(): String = exceptionOrNull().toDisplayMessage()

/**
 * A successful Result passes null here, so errorMessageOrNull yields "unknown error" for a success
 * as well.
 */
fun Throwable?.toDisplayMessage(): String {
    if (this == null) return "unknown error"
    // Each nullable field falls back to a fixed text: a CwdrError.ServerError with errMsg null and
    // errCode 500 gives "Server error(code=500)". The Network and Unknown branches read the
    // message of the wrapped cause.
    return when (this) {
        is AuditRealNameError.VendorError ->
            this.messageFromVendor ?: "Vendor error(code=${this.code})"

        is AuditRealNameError.Network ->
            this.cause.message ?: "网络异常"

        is AuditRealNameError.ProtocolParseError ->
            this.detail

        is AuditRealNameError.BusinessInvalid ->
            this.reason

        is AuditRealNameError.NotSupported ->
            "功能暂不支持: ${this.api}"

        is AuditRealNameError.TokenExpired ->
            this.message

        is AuditRealNameError.Unknown -> this.cause.message ?: "未知错误"

        is CwdrError.Network ->
            this.cause.message ?: "网络异常"

        is CwdrError.ServerError ->
            this.errMsg ?: "Server error(code=${this.errCode})"

        is CwdrError.ProtocolParseError ->
            this.detail

        is CwdrError.Unknown -> this.cause.message ?: "未知错误"

        is BillingError.Network ->
            this.cause.message ?: "网络异常"

        is BillingError.ServerError ->
            this.errMsg ?: "Server error(code=${this.errCode})"

        is BillingError.ProtocolParseError ->
            this.detail

        is BillingError.Unknown -> this.cause.message ?: "未知错误"


        else -> this.message ?: this.toString()
    }
}

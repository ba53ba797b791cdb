/*
 * Billing failures are modelled as a sealed Throwable hierarchy, so they can be thrown or held in
 * a Result, and a when over them must cover every case.
 */
package com.miterix.domain.billing.error

/**
 * 细分的错误分类：网络、协议解析、服务端及未知错误。
 */
sealed class BillingError : Throwable() {
    data class Network(override val cause: Throwable) : BillingError()

    data class Unknown(override val cause: Throwable) : BillingError()
    data class ProtocolParseError(
        val detail: String,
        override val cause: Throwable? = null,
    ) : BillingError()

    data class ServerError(
        val errCode: Long,
        val errMsg: String?,
    ) : BillingError()
}

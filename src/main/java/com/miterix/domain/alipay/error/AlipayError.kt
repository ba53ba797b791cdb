/*
 * A sealed Throwable hierarchy sorting failures into server codes, protocol parse problems,
 * network faults or unknown causes, so a `when` over them can be exhaustive.
 */
package com.miterix.domain.alipay.error

sealed class AlipayError : Throwable() {
    data class ServerError(
        val errCode: Int,
        val errMsg: String?,
    ) : AlipayError()
    
    data class ProtocolParseError(
        val detail: String,
        override val cause: Throwable? = null,
    ) : AlipayError()
    
    data class Network(override val cause: Throwable) : AlipayError()
    
    data class Unknown(override val cause: Throwable) : AlipayError()
}

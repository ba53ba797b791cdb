package com.miterix.domain.cwdr.error

/**
 * 透传层 typed error
 */
sealed class CwdrError : Throwable() {

    /** 网络层错误 */
    data class Network(override val cause: Throwable) : CwdrError()

    /** 服务器返回的错误 */
    data class ServerError(val errCode: Int, val errMsg: String?) : CwdrError()

    /** 本地协议解析失败 */
    data class ProtocolParseError(val detail: String, override val cause: Throwable? = null) : CwdrError()

    /** 其他未知错误 */
    data class Unknown(override val cause: Throwable) : CwdrError()
}

package com.valvora.siknet.http

import okhttp3.Request

/**
 * 网络请求异常：HTTP 状态非 2xx、非 JSON 响应或传输失败，都带上出错的 [request]。
 */
class NetException(
    val request: Request,
    message: String?,
    cause: Throwable?,
) : Exception(message, cause)

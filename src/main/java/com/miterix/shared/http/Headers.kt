package com.miterix.shared.http

/**
 * HTTP 请求头字段常量，统一管理。
 */
object Headers {
    /**
     * 幂等标记：值为 "true" 时，请求在网络类错误下将自动重试。
     * 请在 Retrofit 至少加 @Headers("X-Idempotent: true") （或仅对部分请求加 @Header("X-Idempotent") value: String）
     */
    const val IDEMPOTENT = "X-Idempotent"

    /**
     * 重试策略：值为 "true" 时，在请求取消后仍继续重试，不抛出 IOException("Canceled")。
     * 请在 Retrofit @Headers("X-Retry-Ignore-Cancel: true") 或按请求传入。
     */
    const val RETRY_IGNORE_CANCEL = "X-Retry-Ignore-Cancel"
}

/*
 * Retries an OkHttp call when NetworkErrorClassifier classes the failure as a real network error,
 * waiting a growing, capped delay between attempts. Requests with a one-shot body are passed
 * through once without retry, and any other IOException is rethrown at once.
 */
package com.miterix.shared.http

import java.io.IOException
import kotlin.math.min
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * 遇到“真正的网络异常”时按退避延迟自动重试的拦截器
 */
class RetryOnNetworkErrorInterceptor(
    private val maxRetries: Int = 2,          // 最大重试次数（不含首次请求）
    private val baseDelayMs: Long = 300L,     // 初始延迟
    private val maxDelayMs: Long = 2000L      // 最大延迟上限
) : Interceptor {
    /**
     * 拦截请求并在适当情况下进行重试
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        // 不可重试的 requestBody 直接放行
        if (!requestBodyIsOneShot(originalRequest)) {
            // Only the exact header value "true" turns off both cancellation checks.
            val ignoreCancel = originalRequest.header("X-Retry-Ignore-Cancel") == "true"
            var attempt = 0
            var lastException: IOException? = null
            // With the default maxRetries of 2, proceed can be called up to three times; a
            // negative maxRetries skips the loop and throws the fallback exception without any
            // call.
            while (attempt <= maxRetries) {
                try {
                    // 1) 调用前检查：避免“已取消仍进行网络请求”
                    if (!ignoreCancel && chain.call().isCanceled()) {
                        // This IOException is caught just below, and since its message matches no
                        // network pattern it is rethrown rather than retried.
                        throw IOException("Canceled")
                    }
                    val response = chain.proceed(originalRequest)
                    return response
                } catch (e: IOException) {
                    if (!NetworkErrorClassifier.isRealNetworkError(e)) throw e
                    // 最后一次失败：放弃重试
                    if (attempt >= maxRetries) {
                        lastException = e
                        break
                    }
                    // 2) sleep 前再检查一次取消：避免在 sleep 后才发现取消
                    if (!ignoreCancel && chain.call().isCanceled()) throw IOException("Canceled", e)
                    // 计算延迟并等待
                    sleep(backoffDelay(attempt))
                    lastException = e
                }
                attempt++
            }
            throw lastException ?: IOException("Network retry failed with unknown error")
        }
        return chain.proceed(originalRequest)
    }

    /** 计算下一次重试前的退避延迟 **/
    private fun backoffDelay(attempt: Int): Long {
        // The delay grows linearly: with base 300, the wait is 300 ms before the second attempt
        // and 600 ms before the third; attempt 6 would give 2100, which is capped to 2000.
        val delay = baseDelayMs * (attempt + 1)
        return min(delay, maxDelayMs)
    }

    /** 线程休眠封装，忽略中断 **/
    private fun sleep(ms: Long) {
        try {
            Thread.sleep(ms)
        } catch (_: InterruptedException) {
            // 被中断时直接结束等待，继续后续重试流程
        }
    }

    /** 检查请求体是否为 one-shot，若是则不能重试 **/
    private fun requestBodyIsOneShot(request: Request): Boolean {
        val body = request.body ?: return false
        return try {
            // Reflection finds a public zero-argument isOneShot on the body's runtime class; only
            // a Boolean true result counts as one-shot, and a null body counts as not one-shot.
            val method = body.javaClass.methods.firstOrNull {
                it.name == "isOneShot" && it.parameterCount == 0
            }
            (method?.invoke(body) as? Boolean) == true
        } catch (_: Throwable) {
            // 反射失败时保守返回 false（继续重试）
            false
        }
    }
}

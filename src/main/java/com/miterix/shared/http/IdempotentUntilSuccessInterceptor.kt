/*
 * Retries a request with exponential backoff until any response arrives. This applies only when
 * the request carries the idempotent header, its URL contains a whitelist keyword, and its body is
 * not one-shot. NetworkErrorClassifier decides which IOExceptions are retried; all other
 * exceptions propagate. sleep blocks the calling thread between attempts.
 */
package com.miterix.shared.http

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * 幂等请求重试拦截器：标记为幂等且 URL 命中白名单的请求，在真实网络错误时持续重试。
 * - 请求需带 header: X-Idempotent: true，且 URL 包含 [urlKeywordWhitelist] 中任一关键词
 * - 仅对 [NetworkErrorClassifier] 判定的“真实网络错误”重试，其余异常直接抛出
 * - 重试间隔由 [baseDelayMs]、[maxDelayMs] 及指数退避控制
 *
 * 配置示例：
 * ```
 * IdempotentUntilSuccessInterceptor(
 *     urlKeywordWhitelist = listOf("/api/example", "others")
 * )
 * ```
 *
 * @param urlKeywordWhitelist URL 须包含其中任一关键词（忽略大小写）才参与“标记+重试”
 * @param baseDelayMs 第一次重试前等待时长（毫秒）
 * @param maxDelayMs 单次等待上限（毫秒）
 */
class IdempotentUntilSuccessInterceptor(
    private val urlKeywordWhitelist: List<String>,
    private val baseDelayMs: Long = 2_000L,
    private val maxDelayMs: Long = 30_000L
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val urlString = request.url.toString()
        val isIdempotent = request.header(Headers.IDEMPOTENT) == "true"
        val matchWhitelist = urlKeywordWhitelist.any { keyword ->
            urlString.contains(keyword, ignoreCase = true)
        }
        // 仅「标记幂等 && 命中白名单」的请求才进入重试逻辑
        if (!isIdempotent || !matchWhitelist) {
            return chain.proceed(request)
        }
        // 单次写入的请求体无法重复发送，不重试
        if (requestBodyIsOneShot(request)) {
            return chain.proceed(request)
        }
        // Read once before the loop. When this flag is absent, cancellation is checked before each
        // attempt and again after each failure.
        val allowRetryOnCancel = request.header(Headers.RETRY_IGNORE_CANCEL) == "true"
        // 网络错误时以退避策略持续重试，直到拿到响应（不论响应是否成功）
        var attempt = 0
        while (true) {
            try {
                // 未携带“忽略取消重试”标记时，若请求已取消则不再重试
                if (!allowRetryOnCancel && chain.call().isCanceled()) {
                    throw IOException("Canceled")
                }
                // Any response ends the loop, including a 4xx or 5xx status; only a thrown
                // exception leads to a retry.
                val response = chain.proceed(request)
                response.isSuccessful
                return response
            } catch (e: IOException) {
                // 仅真实网络错误才重试，其余异常直接抛出
                if (!NetworkErrorClassifier.isRealNetworkError(e)) {
                    throw e
                }
                // 重试过程中若请求已取消则退出
                if (!allowRetryOnCancel && chain.call().isCanceled()) {
                    throw IOException("Canceled", e)
                }
                val delayMs = backoffDelay(attempt)
                sleep(delayMs)
                attempt++
            }
        }
    }

    private fun backoffDelay(attempt: Int): Long {
        // With the defaults, the waits are 2000, 4000, 8000 and 16000 ms, then 30000 ms from the
        // fifth retry on. The shift stops at 10, so the multiplier never exceeds 1024.
        val exp = baseDelayMs * (1L shl minOf(attempt, 10))
        return minOf(exp, maxDelayMs)
    }

    private fun sleep(ms: Long) {
        // Interruptions are swallowed, so an interrupted thread keeps retrying; only cancellation
        // or a non-network error ends the loop.
        try {
            Thread.sleep(ms)
        } catch (_: InterruptedException) {
            // 忽略中断，继续重试
        }
    }

    /**
     * 通过反射调用请求体的 isOneShot() 判断是否为单次写入；无该方法或调用失败时返回 false。
     */
    private fun requestBodyIsOneShot(request: Request): Boolean {
        val body = request.body ?: return false
        // A missing method, a non-Boolean result or any exception yields false, so such a request
        // still goes through the retry path.
        return runCatching {
            body.javaClass.methods
                .firstOrNull { it.name == "isOneShot" && it.parameterCount == 0 }
                ?.invoke(body) as? Boolean
        }.getOrNull() ?: false
    }
}

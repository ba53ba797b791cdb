/*
 * Logs each HTTP exchange passing through the OkHttp chain as one multi-line block: start lines
 * with method, URL, DNS result and time, then request headers and body, then either the failure or
 * the response code, elapsed time and body. intercept builds the block in a local StringBuilder
 * and calls printRequestData once the downstream call returns or fails. It then emits the block
 * once for each outcome through ALog. Text-like response bodies are read in full, logged through
 * formatBody and replaced by a new body built from the same bytes; other bodies are left unread.
 */
package com.miterix.shared.http

import com.valvora.alogx.ALog
import com.valvora.sikcore.date.TimeUtils
import java.net.SocketTimeoutException
import java.net.URLDecoder
import java.util.Locale
import okhttp3.Dns
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import okio.Buffer

/**
 * LoggerInterceptor
 *
 * OkHttp 日志拦截器：
 * - 打印请求方法、URL、Header、Body
 * - 打印响应状态码、耗时、Body
 * - 支持文本类型自动 UTF-8 解码，二进制内容只打印长度不打印内容
 * - 忽略重试等场景导致的 RequestBody 已被消费的异常
 */
internal class LoggerInterceptor : Interceptor {

    // 添加不需要记录日志的接口路径配置
    private val ignoreRequestBodyLogUrls = setOf(
        "Android/uploadLog",
    )

    /**
     * Each path through this method appends the end marker and logs the block once, then returns a
     * response or rethrows the caught exception as it is.
     */
    @Suppress("NAME_SHADOWING")
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val logBuilder = StringBuilder()
        // The DNS line runs its own lookup of the host through the system resolver, separate from
        // the call itself; a lookup failure is written as text instead of being thrown.
        logBuilder.appendLine("========== 网络请求开始 ==========")
            .appendLine("➡️ 请求方法    ：${request.method}")
            .appendLine("➡️ 请求 URL    ：${request.url}")
            .appendLine("➡️ 请求域名解析：${runCatching { Dns.SYSTEM.lookup(request.url.host) }.getOrElse { "解析失败：$it" }}")
            .appendLine("➡️ 请求时间    ：${TimeUtils.nowString("yyyy-MM-dd HH:mm:ss:SSS")}")
        val startNs = System.nanoTime()
        val response = try {
            chain.proceed(request).apply {
                // Request headers and body are appended only after proceed returns, so in the log
                // they follow the start lines.
                printRequestData(request, logBuilder)
            }
        } catch (e: SocketTimeoutException) {
            // SocketTimeoutException must be caught ahead of the general Exception branch, because
            // it is a subclass and would otherwise never reach this clause.
            printRequestData(request, logBuilder)
            // Nanoseconds are truncated to whole milliseconds, so 1_234_567_890 ns gives 1234 ms.
            val tookMs = (System.nanoTime() - startNs) / 1_000_000
            logBuilder.appendLine("❌ 请求超时：$e")
                .appendLine("⏱ 耗时：${tookMs}ms")
                .appendLine("========== 网络请求结束 ==========")
            ALog.e("网络请求", logBuilder.toString())
            // The exception is rethrown so callers and outer interceptors still see the timeout.
            throw e
        } catch (e: Exception) {
            printRequestData(request, logBuilder)
            val tookMs = (System.nanoTime() - startNs) / 1_000_000
            logBuilder.appendLine("❌ 请求异常：$e")
                .appendLine("⏱ 耗时：${tookMs}ms")
                .appendLine("========== 网络请求结束 ==========")
            ALog.e("网络请求", logBuilder.toString())
            throw e
        }
        val tookMs = (System.nanoTime() - startNs) / 1_000_000
        logBuilder.appendLine("⬅️ 收到响应")
            .appendLine("⏱ 耗时：${tookMs}ms")
            .appendLine("⬅️ 响应码：${response.code}")
        val responseBody = response.body
        val mediaType = responseBody?.contentType()
        // 处理空 body
        if (responseBody == null) {
            logBuilder.appendLine("⬅️ 响应体：无")
                .appendLine("========== 网络请求结束 ==========")
            ALog.long("网络请求", logBuilder.toString())
            return response
        }
        // 判断是否可作为文本解析
        if (!isTextLike(mediaType)) {
            // contentLength is -1 when the length is unknown; the body is not read, so the caller
            // still gets the untouched stream.
            val length = responseBody.contentLength()
            logBuilder.appendLine("⬅️ 响应体：二进制内容，Content-Type=$mediaType, length=${length} bytes（未读取）")
                .appendLine("========== 网络请求结束 ==========")
            ALog.long("网络请求", logBuilder.toString())
            return response
        }
        // 读取完整响应体；原 body 被消费后需重新构造供后续使用
        val buffer = Buffer()
        val bodyBytes = try {
            // request(Long.MAX_VALUE) buffers the whole body, and use closes the original source
            // afterwards, which is why the response is rebuilt below; a read failure is logged and
            // then rethrown.
            responseBody.source().use { source ->
                source.request(Long.MAX_VALUE)
                source.readAll(buffer)
            }
            buffer.snapshot()
        } catch (e: Exception) {
            logBuilder.appendLine("⬅️ 读取响应体失败：$e")
                .appendLine("========== 网络请求结束 ==========")
            ALog.long("网络请求", logBuilder.toString())
            throw e
        }
        // The charset comes from the Content-Type parameter, so text/plain; charset=GBK decodes as
        // GBK; with no parameter, UTF-8 is used.
        val charset = mediaType?.charset(Charsets.UTF_8) ?: Charsets.UTF_8
        val textContent = runCatching {
            bodyBytes.string(charset)
        }.getOrElse { "读取响应体失败：$it" }
        val prettyText = formatBody(textContent)
        logBuilder.appendLine("⬅️ 响应体：${prettyText ?: "无"}")
            .appendLine("========== 网络请求结束 ==========")
        ALog.long("网络请求", logBuilder.toString())
        // 用已读取的原始字节重新构造新的 ResponseBody，避免后续消费再次触发 already closed
        val newBody = bodyBytes.toResponseBody(mediaType)
        // Only the body is replaced; code, headers and the other fields are copied from the
        // original response.
        return response.newBuilder()
            .body(newBody)
            .build()
    }

    /**
     * This is a case-insensitive substring match on the encoded path, so /api/android/uploadlog
     * matches Android/uploadLog.
     */
    private fun shouldIgnoreRequestBodyLog(request: Request): Boolean {
        val encodedPath = request.url.encodedPath
        return ignoreRequestBodyLogUrls.any { url ->
            encodedPath.contains(url, ignoreCase = true)
        }
    }

    /** 打印请求头和请求体 **/
    private fun printRequestData(request: Request, logBuilder: StringBuilder) {
        // 请求头
        if (request.headers.size > 0) {
            logBuilder.appendLine("➡️ 请求头：")
            // Values of the Authorization, Proxy-Authorization, Cookie and token headers (names
            // compared case-insensitively) are replaced by a placeholder; their names are still
            // printed.
            request.headers.forEach { (name, value) ->
                val hidden = name.equals("Authorization", true) || name.equals("Proxy-Authorization", true) || name.equals("Cookie", true) || name.equals("token", true)
                logBuilder.appendLine("$name: ${if (hidden) "██" else value}")
            }
        }
        // The check runs after the headers are written, so ignored endpoints still have their
        // headers logged.
        if (shouldIgnoreRequestBodyLog(request)) {
            logBuilder.appendLine("➡️ 请求体：已忽略日志输出（命中指定接口）")
            return
        }
        // 请求体（仅在可读取的情况下）
        val requestBody = request.body
        if (requestBody != null) {
            try {
                val buffer = Buffer()
                requestBody.writeTo(buffer)
                val charset = requestBody.contentType()?.charset(Charsets.UTF_8) ?: Charsets.UTF_8
                // req = true skips URL decoding, so the request text is logged as written and is
                // only replaced by a file reference when it is long.
                logBuilder.appendLine("➡️ 请求体：${formatBody(buffer.readString(charset), true)}")
            } catch (e: Exception) {
                // 避免因为重复读取同一个 RequestBody / 一次性 Body 导致的崩溃，做安全兜底
                logBuilder.appendLine("➡️ 请求体读取失败：$e")
            }
        } else {
            logBuilder.appendLine("➡️ 请求体：无")
        }
    }

    /** 是否为可文本解析的 MediaType **/
    private fun isTextLike(ct: MediaType?): Boolean {
        // With no Content-Type, the body counts as binary and is left unread.
        if (ct == null) return false
        val type = ct.type.lowercase(Locale.ROOT)
        val subtype = ct.subtype.lowercase(Locale.ROOT)
        return when {
            // Event streams never end, so they are not buffered.
            type == "text" && subtype == "event-stream" -> false
            type == "text" -> true
            // Substring checks on the subtype also accept suffixed types such as
            // application/problem+json or application/soap+xml.
            type == "application" && subtype.contains("json") -> true
            type == "application" && subtype.contains("xml") -> true
            type == "application" && subtype.contains("x-www-form-urlencoded") -> true
            else -> false
        }
    }

    /** 尝试进行 URLDecode，兼容包含 URL 编码内容的响应体 **/
    private fun tryURLDecodeBody(bodyString: String?): String? {
        if (bodyString == null) return null
        return try {
            // URLDecoder also turns '+' into a space, so a body containing a+b is logged as a b; a
            // malformed escape such as a lone % throws, and the untrimmed original is returned.
            URLDecoder.decode(bodyString, "UTF-8").trim()
        } catch (_: Exception) {
            bodyString
        }
    }

    /** 格式化响应体，超长时保存为文件 **/
    private fun formatBody(bodyString: String?, req: Boolean = false): String? {
        if (bodyString == null) return null
        var formattedBody: String? = if (req) bodyString else tryURLDecodeBody(bodyString)
        if (formattedBody == null) {
            formattedBody = "无响应体"
        }
        // Bodies of up to 1000 characters go inline; a 1001-character body is handed to
        // ALog.blobString, and only the path it returns appears in the log.
        return if (formattedBody.length <= 1000) {
            formattedBody
        } else {
            val prettyJson = formattedBody
            val filePath = ALog.blobString("网络请求", if (req) "请求内容" else "响应内容", prettyJson, ".txt")
            "[内容过长已保存，文件路径: $filePath]"
        }
    }
}

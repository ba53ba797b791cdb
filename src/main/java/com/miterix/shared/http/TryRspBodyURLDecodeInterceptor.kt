/*
 * Intercepts OkHttp responses, buffers the whole body and, when it is gzip-encoded, decompresses a
 * copy to get the real bytes. For text-like media types, it reads the text and URL-decodes it only
 * when it starts with an encoded "{" or "["; otherwise the text passes through unchanged. The
 * response is then rebuilt around the new body, keeping the original content type.
 */
package com.miterix.shared.http

import java.net.URLDecoder
import java.net.URLEncoder
import java.util.Locale

import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Response
import okhttp3.ResponseBody.Companion.asResponseBody

import okio.Buffer
import okio.GzipSource

/**
 * 尝试性地自动URL解码响应内容
 *
 * 功能：
 * - 读取且仅在文本类内容时进行处理，避免破坏二进制数据。
 * - 先判断字符串是否【看起来编码过】（以 URL 编码后的 "{" 或 "[" 起始），避免误对明文 JSON 做 URLDecoder。
 * - 若解码失败，则返回原文。
 */
class TryRspBodyURLDecodeInterceptor : Interceptor {
    companion object {
        /**
         * URLEncoder turns "{" into "%7B" and "[" into "%5B", and these are the only prefixes that
         * trigger decoding.
         */
        val objectPrefix: String = URLEncoder.encode("{", "UTF-8")
        val arrayPrefix: String = URLEncoder.encode("[", "UTF-8")
    }
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        // A response without a body is passed on unchanged.
        val body = response.body ?: return response
        val contentType: MediaType? = body.contentType()
        // Explicitly request full body to avoid truncation from streaming or split responses
        body.source().request(Long.MAX_VALUE)
        // Use the full buffer
        var buffer = body.source().buffer
        // If content is gzipped, decompress to obtain real bytes
        val contentEncoding = response.header("Content-Encoding")
        if (contentEncoding.equals("gzip", ignoreCase = true)) {
            // Decompressing a clone leaves the buffered source bytes in place, and buffer then
            // points at the plain bytes.
            GzipSource(buffer.clone()).use { gzip ->
                val decompressed = Buffer()
                decompressed.writeAll(gzip)
                buffer = decompressed
            }
        }
        // With a null or non-text content type, the original response is returned untouched.
        if (!isTextLike(contentType)) {
            // 非文本不处理
            return response
        }
        // Falls back to UTF-8 when the media type names no charset.
        val charset = contentType?.charset(Charsets.UTF_8) ?: Charsets.UTF_8
        val raw = buffer.clone().readString(charset)
        val newString = tryURLDecodeBody(raw)
        val newBuffer = Buffer().writeString(newString, charset)
        val newBody = newBuffer.asResponseBody(contentType)
        val builder = response.newBuilder()
            .body(newBody)
        // The new body holds decompressed bytes, so the gzip encoding and old length headers no
        // longer describe it.
        if (contentEncoding.equals("gzip", ignoreCase = true)) {
            builder.removeHeader("Content-Encoding").removeHeader("Content-Length")
        }
        return builder.build()
    }
    /**
     * 判断是否为“文本类”响应，避免处理二进制内容
     */
    private fun isTextLike(ct: MediaType?): Boolean {
        if (ct == null) return false
        val type = ct.type.lowercase(Locale.ROOT)
        val sub = ct.subtype.lowercase(Locale.ROOT)
        if (type == "text") return true
        if (type == "application") {
            // For example, application/problem+json counts as text, while application/octet-stream
            // does not.
            return sub.contains("json") || sub.contains("xml") || sub.contains("x-www-form-urlencoded")
        }
        return false
    }
    /**
     * 尝试对 body 字符串执行 URL 解码；始终安全返回（最坏情况下返回原文）。
     * 仅当看起来是编码过的“{”或“[”时，才进行解码。
     */
    private fun tryURLDecodeBody(raw: String?): String {
        if (raw == null) return ""
        // Plain JSON starting with "{" is left alone, but "%7B%22a%22%3A1%7D" is decoded to
        // {"a":1}.
        if (raw.startsWith(objectPrefix) || raw.startsWith(arrayPrefix)) {
            try {
                return URLDecoder.decode(raw, "UTF-8")
            } catch (e: Exception) {
                // Malformed escapes, such as a trailing "%", make URLDecoder throw, so the raw
                // text is kept.
                return raw
            }
        }
        return raw
    }
}

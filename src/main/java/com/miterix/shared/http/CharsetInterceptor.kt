/*
 * Adds or rewrites the charset parameter of an outgoing request's Content-Type before passing the
 * request on. intercept reads the header, falling back to the body's type, and decides by mode
 * whether a change is needed. If so, rebuildContentTypeWithCharset strips any old charset and
 * appends the default in lower case. Requests with no body, or with a blank or unparseable type,
 * pass through unchanged.
 */
package com.miterix.shared.http

import java.nio.charset.Charset
import java.nio.charset.StandardCharsets
import java.util.Locale

import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Response

/**
 * 字符集拦截器
 * - 若 Content-Type 缺失字符集：补上 defaultCharset（小写，如 utf-8）
 * - 可选覆盖模式：字符集与 defaultCharset 不一致时，替换为 defaultCharset（小写）
 */
class CharsetInterceptor(
    private val defaultCharset: Charset = StandardCharsets.UTF_8, // 代码中使用的Charset（大写）
    private val forceOverride: Boolean = false
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        if (originalRequest.body == null) return chain.proceed(originalRequest)

        // 优先取已设置的 Content-Type，否则取原始 Body 的类型
        val orgContentType = originalRequest.header("Content-Type")
            ?: originalRequest.body?.contentType()?.toString()

        if (orgContentType.isNullOrBlank()) return chain.proceed(originalRequest)

        val mediaType = orgContentType.toMediaTypeOrNull() ?: return chain.proceed(originalRequest)
        val orgCharset = mediaType.charset()

        // ------------------------------
        // 核心规则：
        // 1. 默认模式：仅在缺失字符集时补充
        // 2. 覆盖模式：缺失或与 defaultCharset 不一致时，强制统一为 defaultCharset
        // ------------------------------
        val needModify = if (forceOverride) {
            // A missing charset is null, which never equals defaultCharset, so override mode also
            // adds a charset when none is present.
            orgCharset != defaultCharset
        } else {
            orgCharset == null
        }

        // 无需修改，直接放行请求
        if (!needModify) {
            return chain.proceed(originalRequest)
        }

        // 构建新的 Content-Type：小写短横线格式
        val newContentType = rebuildContentTypeWithCharset(orgContentType, defaultCharset)
        // header() replaces any existing Content-Type value on the request rather than adding a
        // second one.
        val newRequest = originalRequest.newBuilder()
            .header("Content-Type", newContentType)
            .build()

        return chain.proceed(newRequest)
    }

    /**
     * 重新构建 Content-Type：移除原有字符集，添加新的字符集（小写短横线格式）
     * @param originalContentType 原始 Content-Type（如 "application/json; charset=ISO-8859-1"）
     * @param newCharset 新字符集，写入时转为小写（如 "utf-8"）
     */
    private fun rebuildContentTypeWithCharset(originalContentType: String, newCharset: Charset): String {
        // Removes every "; charset=..." segment, quoted or not, ignoring case. For example,
        // "application/json; Charset=ISO-8859-1" becomes "application/json", and then
        // "application/json; charset=utf-8".
        val clean = originalContentType.replace(Regex(";\\s*charset\\s*=\\s*(\"[^\"]*\"|[^;]+)", RegexOption.IGNORE_CASE), "").trim()
        // 核心修改：转换为小写短横线格式（如 utf-8）
        val charsetStr = newCharset.name().lowercase(Locale.ROOT) // 大写→小写（如 UTF-8→utf-8）
        return "$clean; charset=$charsetStr"
    }
}

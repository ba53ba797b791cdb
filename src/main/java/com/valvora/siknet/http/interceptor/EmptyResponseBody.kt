package com.valvora.siknet.http.interceptor

import okhttp3.MediaType
import okhttp3.ResponseBody

import okio.Buffer
import okio.BufferedSource

/**
 * 内容已被读走（如写入文件）后替换原响应的空响应体，保留原 Content-Type 与给定长度。
 */
class EmptyResponseBody(
    private val contentType: MediaType?,
    private val contentLength: Long,
) : ResponseBody() {
    constructor(contentType: MediaType?, contentLength: Int) : this(contentType, contentLength.toLong())

    override fun contentType(): MediaType? = contentType

    override fun contentLength(): Long = contentLength

    override fun source(): BufferedSource = Buffer()
}

package com.valvora.siknet.http.interceptor

import java.util.concurrent.ConcurrentHashMap

import okhttp3.Interceptor
import okhttp3.Response

/**
 *Describe: 按 host 添加默认请求头
 */
object DefaultHeaderInterceptor : Interceptor {

    private val headers = ConcurrentHashMap<String, MutableMap<String, String>>()

    /**
     * 该 host（不含协议与端口）的请求头表，可直接修改；请求已带同名头时不覆盖。
     */
    fun headersForHost(host: String): MutableMap<String, String> =
        headers.getOrPut(host) { ConcurrentHashMap() }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val defaults = headers[request.url.host]
        if (defaults.isNullOrEmpty()) return chain.proceed(request)
        val builder = request.newBuilder()
        for ((name, value) in defaults) {
            if (request.header(name) == null) builder.header(name, value)
        }
        return chain.proceed(builder.build())
    }
}

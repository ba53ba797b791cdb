package com.valvora.siknet.http.interceptor

import java.util.concurrent.ConcurrentHashMap

import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.Response

/**
 *Describe: 按 host 添加默认参数
 */
object DefaultParameterInterceptor : Interceptor {

    private val params = ConcurrentHashMap<String, MutableMap<String, String>>()

    /**
     * 该 host（不含协议与端口）的参数表，可直接修改。表单 POST 加进表单，其余请求加进 url 查询串；
     * 请求已带同名参数时不覆盖。
     */
    fun paramsForHost(host: String): MutableMap<String, String> =
        params.getOrPut(host) { ConcurrentHashMap() }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val defaults = params[request.url.host]
        if (defaults.isNullOrEmpty()) return chain.proceed(request)
        val body = request.body
        if (body is FormBody) {
            val names = (0 until body.size).map { body.name(it) }.toSet()
            val form = FormBody.Builder()
            for (i in 0 until body.size) form.addEncoded(body.encodedName(i), body.encodedValue(i))
            for ((name, value) in defaults) {
                if (name !in names) form.add(name, value)
            }
            return chain.proceed(request.newBuilder().method(request.method, form.build()).build())
        }
        val url = request.url.newBuilder()
        for ((name, value) in defaults) {
            if (request.url.queryParameter(name) == null) url.addQueryParameter(name, value)
        }
        return chain.proceed(request.newBuilder().url(url.build()).build())
    }
}

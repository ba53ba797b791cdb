package com.valvora.siknet.http

import com.valvora.siknet.http.interceptor.DefaultHeaderInterceptor
import com.valvora.siknet.http.interceptor.DefaultParameterInterceptor

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 *Describe: 全局 OkHttp 客户端与网络异常处理
 */
object HttpUtils {

    /**
     * 调用方追加的拦截器，按加入顺序执行；每次请求时读取，所以客户端建好后再加入也生效。
     * 默认请求头、默认参数两个拦截器总在它们之前执行（此时 host 还未被改写）。
     */
    val interceptor: MutableList<Interceptor> = CopyOnWriteArrayList()

    /**
     * 为 true 时，请求扩展函数把 url 与参数打印到 "HttpExtension" 日志。
     */
    var isLoggerInRequest: Boolean = true

    /**
     * 网络异常的默认兜底，只做通知（如记日志），不改变异常的去向。
     */
    var defaultErrorFallback: ((Request, NetException) -> Unit)? = null

    /**
     * 全局网络异常处理：返回 true 表示异常已被接管，调用方改用空对象（"{}" 或 "[]"）继续；
     * 返回 false 时调用方抛出异常。默认只交给 [defaultErrorFallback]，然后返回 false。
     */
    var globalNetExceptionHandler: (Request, NetException) -> Boolean = { request, exception ->
        defaultErrorFallback?.invoke(request, exception)
        false
    }

    val apiClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(DefaultHeaderInterceptor)
            .addInterceptor(DefaultParameterInterceptor)
            .addInterceptor(Interceptor { chain -> ListChain(chain, interceptor.toList(), 0, chain.request()).proceed(chain.request()) })
            .build()
    }

    /**
     * 依次经过 [interceptors]，最后交回 OkHttp 自己的链。
     */
    private class ListChain(
        private val real: Interceptor.Chain,
        private val interceptors: List<Interceptor>,
        private val index: Int,
        private val request: Request,
    ) : Interceptor.Chain by real {
        override fun request(): Request = request

        override fun proceed(request: Request): Response =
            if (index < interceptors.size) {
                interceptors[index].intercept(ListChain(real, interceptors, index + 1, request))
            } else {
                real.proceed(request)
            }
    }
}

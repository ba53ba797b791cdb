package com.miterix.shared.http

import com.valvora.alogx.ALog

import java.net.UnknownHostException

import okhttp3.Dns
import okhttp3.Interceptor
import okhttp3.Response

/**
 * 域名解析失败时的 DNS 回落拦截器。
 *
 * 使用方式（手动挂载到 OkHttp 拦截器链）：
 * ```
 * okHttpClient = okHttpClient.newBuilder()
 *     .addInterceptor(DnsCheckInterceptor())
 *     .build()
 * ```
 *
 * 回落规则通过静态 Map 管理，调用方可在任意时机更新：
 * ```
 * // 当域名解析失败时，自动尝试用 IP + 固定端口替代
 * DnsCheckInterceptor.hostFallback["api.example"] = "203.0.113.10"
 * DnsCheckInterceptor.portFallback["api.example"] = 6800  // 可选，不设则沿用 URL 原始端口
 * ```
 */
class DnsCheckInterceptor : Interceptor {

    /**
     * Shared by every instance. Keys are matched exactly against the request URL host, which
     * OkHttp keeps in lowercase.
     */
    companion object {
        /**
         * 域名 → 回落 Host（IP 或替代域名）。
         *
         * - 换成 IP：`hostFallback["api.example"] = "203.0.113.4"`
         * - 换成其他域名：`hostFallback["api.example"] = "backup.example"`
         *
         * 仅当 [Dns.SYSTEM] 解析失败（列表为空）时生效，正常解析不受影响。
         */
        val hostFallback: HashMap<String, String> = HashMap()

        /**
         * 域名（对应 [hostFallback] 的 Key）→ 覆盖端口。
         *
         * 未设置时沿用请求 URL 原始端口。
         */
        val portFallback: HashMap<String, Int> = HashMap()
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        val host = request.url.host

        // 已是 IP 地址，跳过 DNS 检查
        if (isIpAddress(host)) {
            return chain.proceed(request)
        }

        // 尝试系统 DNS 解析
        val addresses = try {
            // Runs on every non-IP request, separate from the lookup OkHttp makes when it
            // connects.
            Dns.SYSTEM.lookup(host)
        } catch (e: UnknownHostException) {
            // Only UnknownHostException counts as failure. Any other exception from lookup
            // propagates.
            emptyList()
        }

        // 域名无法解析，应用回落规则
        if (addresses.isEmpty()) {
            val fallbackHost = hostFallback[host]
            val fallbackPort = portFallback[host]
            val logHost = fallbackHost ?: host
            val logPort = fallbackPort ?: request.url.port
            ALog.w("域名解析失败，进行回落处理，回落域名:$logHost，端口:$logPort")

            // With no entry in either map, the host and port stay the same, so the request goes on
            // as before.
            val newUrl = request.url.newBuilder()
                // 替换 Host（IP 或替代域名均可）
                .host(hostFallback[host] ?: host)
                // 端口允许单独覆盖；portFallback 未设置时用请求 URL 自带端口（如 443）
                .port(portFallback[host] ?: request.url.port)
                .build()

            request = request.newBuilder()
                .url(newUrl)
                .build()
        }

        return chain.proceed(request)
    }

    /**
     * 判断字符串是否为 IP 地址（不触发 DNS 解析）。
     * - IPv4 示例：203.0.113.4
     * - IPv6 示例：2001:db8::1（含 "::" 缩写形式）
     */
    private fun isIpAddress(host: String): Boolean {
        // 先检查 IPv6（特征：包含冒号）
        if (host.contains(":")) {
            // IPv6 支持缩写形式，只需检查字符合法性
            return host.matches("^[0-9a-fA-F:]+$".toRegex())
        }
        // 再检查 IPv4（纯数字 + 点号，4 段，每段 0~255）
        return isIpv4Address(host)
    }

    private fun isIpv4Address(host: String): Boolean {
        val parts = host.split(".")
        if (parts.size != 4) return false
        return parts.all { part ->
            val num = part.toIntOrNull() ?: return@all false
            // 处理前导零（如 01.02.03.04 认为非法）
            if (part.length > 1 && part.startsWith("0")) return@all false
            num in 0..255
        }
    }
}

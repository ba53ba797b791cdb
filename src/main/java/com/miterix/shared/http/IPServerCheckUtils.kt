/*
 * Checks whether a TCP connection to a host and port can be opened within a timeout. The check
 * runs on the IO dispatcher and returns null on success, or a Chinese message naming the kind of
 * failure.
 */
package com.miterix.shared.http

import java.net.ConnectException
import java.net.InetSocketAddress
import java.net.Socket
import java.net.SocketTimeoutException
import java.net.UnknownHostException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 简单的服务端IP+端口连通性检测工具
 */
object IPServerCheckUtils {

    /**
     * 检测IP:端口是否可访问
     * @param host 服务端IP/域名
     * @param port 服务端端口
     * @param timeoutMillis 超时时间（毫秒）
     * @return 为 null 表示可达；否则为错误描述。
     */
    suspend fun checkIpPort(
        host: String,
        port: Int,
        timeoutMillis: Int = 3000
    ): String? = withContext(Dispatchers.IO) {
        if (host.isBlank()) return@withContext "IP/域名不能为空"
        // Port 0 or any port above 65535 is rejected before a socket is created, so
        // InetSocketAddress never sees it.
        if (port !in 1..65535) return@withContext "端口不合法：$port"

        try {
            // use closes the socket right after the connect succeeds; no data is sent.
            Socket().use { socket ->
                val socketAddress = InetSocketAddress(host, port)
                socket.connect(socketAddress, timeoutMillis)
            }
            null
        } catch (e: SocketTimeoutException) {
            "连接超时：$host:$port，可能网络不通、防火墙拦截或端口未开放"
        } catch (e: UnknownHostException) {
            "地址解析失败：$host"
        } catch (e: ConnectException) {
            "连接被拒绝：$host:$port，IP可达但端口未监听，请检查实名是否开启"
        } catch (e: Exception) {
            "连接失败：$host:$port，原因：${e.message ?: e.javaClass.simpleName}"
        }
    }
}

package com.miterix.shared.http

import java.io.IOException
import java.net.ConnectException
import java.net.NoRouteToHostException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.Locale

/**
 * 真实网络异常判定规则
 * -------------------------------
 * 什么是「真正的网络错误」？
 *
 * ✅ 会命中的异常：
 *  - SocketTimeoutException
 *      连接超时、读取超时、TLS 握手超时等
 *      说明：请求已进入网络链路，但在规定时间内未完成
 *
 *  - ConnectException
 *      建立 TCP 连接时被拒绝（Connection refused / failed to connect）
 *      说明：目标主机或端口不可达
 *
 *  - UnknownHostException
 *      DNS 解析失败（设备未联网、域名不可解析）
 *
 *  - NoRouteToHostException
 *      路由不可达（网络通，但目标不可达）
 *
 *  - SocketException（仅匹配“真正的连接重置 / 中断”）
 *      如：
 *        * Connection reset
 *        * ECONNRESET
 *        * Broken pipe
 *        * Socket closed
 *        * Software caused connection abort
 *      说明：请求已经进入 TCP 层，被服务器或网络主动中断
 *
 *  - 消息兜底（针对非常规实现的 IOException）
 *      包含但不限于：
 *        * failed to connect
 *        * cannot connect
 *        * connection refused
 *        * network is unreachable
 *        * no route to host
 *
 * ❌ 不命中的异常（直接放行，交由上层处理）：
 *  - JsonSyntaxException / JsonIOException
 *      JSON 解析失败、数据结构不匹配
 *
 *  - HttpException
 *      HTTP 状态码非 2xx（401 / 403 / 404 / 500 等）
 *
 *  - 业务层异常
 *      token 过期、登录失败、权限不足等
 *
 *  - IllegalStateException / RequestBody one-shot
 *      请求体不可复用（如一次性 InputStream）
 *
 * -------------------------------
 * 设计目的：
 * - 为网络兜底提供一个“保守但稳健”的判断标准
 * - 避免误判业务错误为网络异常
 * - 与 OkHttp Retry / 自定义网络兜底策略解耦
 */
object NetworkErrorClassifier {
    /**
     * 判断异常是否应该被视为“真正的网络异常”
     *
     * - true：触发重试 / 网络兜底
     * - false：直接向外抛出，交由业务或 UI 层处理
     */
    fun isRealNetworkError(e: IOException): Boolean {
        // Only the innermost cause is classified. An IOException that wraps a
        // SocketTimeoutException counts as a network error, whatever the outer type is.
        val root = rootCause(e)

        // ConnectException and NoRouteToHostException are subclasses of SocketException, so they
        // must be matched before the SocketException branch, which only checks the message.
        return when (root) {
            // 1) 超时：最可靠
            is SocketTimeoutException -> true
            // 2) Java 连不上：最可靠
            is ConnectException -> true
            // 3) DNS 解析失败
            is UnknownHostException -> true
            // 4) 路由不可达
            is NoRouteToHostException -> true
            // 5) Socket 级错误：只匹配“真连接中断语义”
            is SocketException -> socketExceptionLooksLikeNetworkReset(root)
            else -> {
                // 6) 消息兜底：专门兜“非常规 IOException”
                val msg = root.message
                // After unwrapping, the root may be any Throwable, not only an IOException. Its
                // message is matched the same way.
                looksLikeCantConnectMessage(msg)
            }
        }
    }

    private fun socketExceptionLooksLikeNetworkReset(e: SocketException): Boolean {
        // A null message becomes empty and never matches.
        val msg = (e.message ?: "").lowercase(Locale.ROOT)
        return msg.contains("connection reset")
                || msg.contains("econnreset")
                || msg.contains("broken pipe")
                || msg.contains("socket closed")
                || msg.contains("software caused connection abort")
    }

    /**
     * 匹配“连接失败 / 网络不可达”等语义
     */
    private fun looksLikeCantConnectMessage(msg: String?): Boolean {
        val m = (msg ?: "").lowercase(Locale.ROOT)
        return m.contains("failed to connect")
                || m.contains("cannot connect")
                || m.contains("can't connect")
                || m.contains("connection refused")
                || m.contains("network is unreachable")
                || m.contains("no route to host")
                || m.contains("host is unreachable")
    }

    /**
     * 逐层查找异常的根因，避免被包装异常隐藏真实原因。
     */
    private fun rootCause(t: Throwable): Throwable {
        var cur = t
        // The loop stops when an exception reports itself as its own cause.
        while (cur.cause != null && cur.cause !== cur) {
            cur = cur.cause!!
        }
        return cur
    }
}

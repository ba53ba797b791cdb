/*
 * Keeps the shared billing connection objects in step with TCP channel events. On connect it binds
 * the channel in JfChannelHolder and sets JfBillingState.connected before it launches the
 * automatic login. On disconnect it undoes both and fails every pending request in
 * JfPendingRequestCenter. An exception fails pending requests but leaves the binding and state as
 * they are.
 */
package com.miterix.data.billing.plugin

import android.util.Log
import io.netty.channel.ChannelHandlerContext
import com.valvora.sikcore.thread.ThreadUtils
import com.valvora.siknet.tcp.netty.core.plugin.simple.SimplePlugin
import com.miterix.data.billing.handle.JfBillingState
import com.miterix.data.billing.handle.JfBillingTransportRegistry
import com.miterix.data.billing.handle.JfChannelHolder
import com.miterix.data.billing.handle.JfPendingRequestCenter

/**
 * 计费 TCP 连接生命周期 / 异常插件。
 *
 * 负责：
 * - onConnect：将 Channel 存入 JfChannelHolder，标记已连接，触发自动登录
 * - onDisconnect：清除 Channel 引用，重置状态，失败全部 pending 请求
 * - onException：记录异常，失败全部 pending 请求
 */
internal class JfChannelPlugin : SimplePlugin("jf-channel") {

    companion object {
        private const val TAG = "JfChannelPlugin"
    }

    override fun onConnect(ctx: ChannelHandlerContext) {
        Log.i(TAG, "onConnect remote=${ctx.channel().remoteAddress()}")
        JfChannelHolder.bind(ctx.channel())
        JfBillingState.connected = true
        // The login runs on an IO thread rather than the calling thread. Its outcome is only
        // logged, so a failed login still leaves connected set to true.
        ThreadUtils.runOnIO {
            try {
                // If no loginAction is registered, the result is null. That case falls into the
                // failure branch and logs a null message.
                val result = JfBillingTransportRegistry.loginAction?.invoke()
                if (result?.isSuccess == true) {
                    Log.i(TAG, "onConnect 自动登录成功")
                } else {
                    Log.w(TAG, "onConnect 自动登录失败: ${result?.exceptionOrNull()?.message}")
                }
            } catch (e: Exception) {
                Log.w(TAG, "onConnect 自动登录异常: ${e.message}", e)
            }
        }
    }

    override fun onDisconnect(ctx: ChannelHandlerContext) {
        Log.i(TAG, "onDisconnect remote=${ctx.channel().remoteAddress()}")
        JfChannelHolder.unbind(ctx.channel())
        JfBillingState.reset()
        JfPendingRequestCenter.failAll(IllegalStateException("计费 TCP 连接已断开"))
    }

    override fun onException(ctx: ChannelHandlerContext, cause: Throwable) {
        Log.w(TAG, "onException: ${cause.message}", cause)
        // Unlike onDisconnect, this leaves the channel bound and the billing state unchanged.
        JfPendingRequestCenter.failAll(cause)
    }
}

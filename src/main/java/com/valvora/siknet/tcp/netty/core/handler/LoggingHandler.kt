/*
 * Logs a Netty channel's opening and closing, its inbound and outbound messages, and its
 * exceptions, then hands each event on to the next handler. As a duplex handler it sees both
 * directions of the pipeline. Only exceptionCaught stops propagation: it logs the message and
 * closes the channel instead of forwarding.
 */
package com.valvora.siknet.tcp.netty.core.handler

import android.util.Log
import io.netty.channel.ChannelDuplexHandler
import io.netty.channel.ChannelHandlerContext
import io.netty.channel.ChannelPromise

/**
 *Describe: 打印日志
 */
public class LoggingHandler : ChannelDuplexHandler() {
    private val TAG: String = "LoggingHandler"

    @Throws(Exception::class)
    override fun channelActive(ctx: ChannelHandlerContext) {
        // The short channel id tells connections apart in the log.
        Log.i(TAG, "连接已建立: ${ctx.channel().remoteAddress()} id=${ctx.channel().id().asShortText()}")
        super.channelActive(ctx)
    }

    @Throws(Exception::class)
    override fun channelInactive(ctx: ChannelHandlerContext) {
        Log.i(TAG, "连接已关闭: ${ctx.channel().remoteAddress()} id=${ctx.channel().id().asShortText()}")
        super.channelInactive(ctx)
    }

    @Throws(Exception::class)
    override fun exceptionCaught(ctx: ChannelHandlerContext, cause: Throwable) {
        Log.i(TAG, "捕获到异常: ${cause.message}")
        ctx.close()
    }

    @Throws(Exception::class)
    override fun write(ctx: ChannelHandlerContext, msg: Any, promise: ChannelPromise) {
        // The message is logged before the write is passed on, so it appears even if the write
        // later fails.
        Log.i(TAG, "发送消息: $msg")
        super.write(ctx, msg, promise)
    }

    @Throws(Exception::class)
    override fun channelRead(ctx: ChannelHandlerContext, msg: Any) {
        Log.i(TAG, "接收到消息: $msg")
        super.channelRead(ctx, msg)
    }
}

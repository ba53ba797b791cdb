package com.valvora.siknet.tcp.netty.core.plugin.simple

import io.netty.channel.ChannelHandler
import io.netty.channel.ChannelHandlerContext
import io.netty.channel.ChannelInboundHandlerAdapter
import io.netty.handler.timeout.IdleStateEvent

/**
 *Describe: 简单插件，以 [name] 加入每个连接的 pipeline；事件回调后照常向后传递。
 * 同一实例会加入每次（重）连的 channel，所以是 Sharable。
 */
@ChannelHandler.Sharable
abstract class SimplePlugin(val name: String) : ChannelInboundHandlerAdapter() {

    open fun onConnect(ctx: ChannelHandlerContext) {}

    open fun onDisconnect(ctx: ChannelHandlerContext) {}

    open fun onException(ctx: ChannelHandlerContext, cause: Throwable) {}

    open fun onIdle(ctx: ChannelHandlerContext, evt: IdleStateEvent) {}

    @Throws(Exception::class)
    final override fun channelActive(ctx: ChannelHandlerContext) {
        onConnect(ctx)
        super.channelActive(ctx)
    }

    @Throws(Exception::class)
    final override fun channelInactive(ctx: ChannelHandlerContext) {
        onDisconnect(ctx)
        super.channelInactive(ctx)
    }

    @Throws(Exception::class)
    final override fun userEventTriggered(ctx: ChannelHandlerContext, evt: Any) {
        if (evt is IdleStateEvent) onIdle(ctx, evt)
        super.userEventTriggered(ctx, evt)
    }

    @Deprecated("Deprecated in Java")
    @Throws(Exception::class)
    final override fun exceptionCaught(ctx: ChannelHandlerContext, cause: Throwable) {
        onException(ctx, cause)
        // 最后一个插件之后没有处理器，不再向 tail 传递（tail 只会打印“未处理异常”）
        if (ctx.pipeline().last() !== this) super.exceptionCaught(ctx, cause)
    }
}

package com.valvora.siknet.tcp.netty.core.manager

import com.valvora.siknet.tcp.netty.core.common.NettyConfig

import io.netty.channel.ChannelInitializer
import io.netty.channel.socket.SocketChannel
import io.netty.handler.timeout.IdleStateHandler

import java.util.concurrent.TimeUnit

/**
 * 每个连接的 pipeline：空闲检测（heartbeatInterval > 0 时）→ config.channelInit 的处理器 → 插件。
 */
internal class NettyPipeline(private val config: NettyConfig) : ChannelInitializer<SocketChannel>() {
    override fun initChannel(ch: SocketChannel) {
        if (config.heartbeatInterval > 0) {
            ch.pipeline().addLast("idleState", IdleStateHandler(0, config.heartbeatInterval, 0, TimeUnit.SECONDS))
        }
        config.channelInit(ch)
        config.plugins.filterNotNull().forEach { ch.pipeline().addLast(it.name, it) }
    }
}

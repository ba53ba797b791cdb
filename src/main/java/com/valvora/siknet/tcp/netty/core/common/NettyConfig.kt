package com.valvora.siknet.tcp.netty.core.common

import com.valvora.siknet.tcp.netty.core.plugin.simple.SimplePlugin

import io.netty.channel.socket.SocketChannel

/**
 *Describe: Netty 客户端/服务端配置
 */
abstract class NettyConfig {

    enum class Mode { CLIENT, SERVER }

    /**
     * 客户端：要连接的地址；服务端：绑定的地址。
     */
    abstract val host: String

    abstract val port: Int

    abstract val mode: Mode

    /**
     * 挂在 channelInit 加入的处理器之后，按顺序收到连接、断开、异常、空闲事件。
     */
    open val plugins: List<SimplePlugin?> = emptyList()

    /**
     * 工作线程数；0 表示 Netty 默认（CPU 核数 × 2）。
     */
    open val threadGroupSize: Int = 0

    /**
     * 写空闲多少秒触发一次 IdleStateEvent（交给插件的 onIdle）；0 表示不检测。
     */
    open val heartbeatInterval: Long = 0

    /**
     * 为每个新连接装配编解码器与业务处理器。
     */
    open fun channelInit(ch: SocketChannel) {}
}

/*
 * Sets up a Netty TCP client to the billing server, by default at Config.tollSystemServer on port
 * 11018. It sets the socket options, then builds a pipeline that cuts the byte stream into
 * length-prefixed frames before the packets are decoded and handed to the response handler.
 */
package com.miterix.data.billing.config

import com.valvora.siknet.tcp.netty.core.common.NettyConfig
import com.valvora.siknet.tcp.netty.core.plugin.simple.SimplePlugin
import com.miterix.data.billing.handle.JfPacketDecoder
import com.miterix.data.billing.handle.JfPacketEncoder
import com.miterix.data.billing.handle.JfResponseHandler
import com.miterix.data.billing.plugin.JfChannelPlugin
import com.miterix.data.billing.plugin.JfHeartbeatPlugin
import com.miterix.domain.common.config.Config

import io.netty.channel.FixedRecvByteBufAllocator
import io.netty.channel.socket.SocketChannel
import io.netty.handler.codec.LengthFieldBasedFrameDecoder

import java.nio.ByteOrder

class BillingChenShuoConfig(
    override val host: String = Config.tollSystemServer,
    override val mode: NettyConfig.Mode = NettyConfig.Mode.CLIENT,
    override val port: Int = 11018,
) : NettyConfig() {
    override val plugins: List<SimplePlugin?> = listOf(JfChannelPlugin(), JfHeartbeatPlugin())
    override val heartbeatInterval: Long = 20

    override fun channelInit(ch: SocketChannel) {
        ch.config().setTcpNoDelay(true)
        ch.config().setKeepAlive(true)
        ch.config().setRecvByteBufAllocator(FixedRecvByteBufAllocator(1024 * 1024))
        /* 接收数据粘包处理 */
        val lengthFieldLength = 4
        // Frame size is 4 + 4 + length + 12 bytes, with the length read little-endian at offset 4.
        // For example, a length value of 100 gives a 120-byte frame. Stripping 0 bytes keeps the
        // full header for JfPacketDecoder.
        ch.pipeline().addLast(
            "lengthFieldDecoder",
            LengthFieldBasedFrameDecoder(
                ByteOrder.LITTLE_ENDIAN,
                Int.MAX_VALUE,
                4,
                lengthFieldLength,
                12,
                0,
                true
            )
        )
        // These handlers must come after the frame decoder so that JfPacketDecoder only ever
        // receives whole frames.
        ch.pipeline().addLast("jfPacketDecoder", JfPacketDecoder())
        ch.pipeline().addLast("jfPacketEncoder", JfPacketEncoder())
        ch.pipeline().addLast("jfResponseHandler", JfResponseHandler())
    }

}

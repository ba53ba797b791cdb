package com.valvora.siknet.tcp.netty

import com.valvora.siknet.tcp.netty.core.common.NettyConfig
import com.valvora.siknet.tcp.netty.core.manager.NettyClientManager
import com.valvora.siknet.tcp.netty.core.manager.NettyServerManager
import com.valvora.siknet.tcp.netty.core.plugin.simple.SimplePlugin
import io.netty.channel.ChannelHandlerContext
import io.netty.channel.SimpleChannelInboundHandler
import io.netty.channel.socket.SocketChannel
import io.netty.handler.codec.LengthFieldBasedFrameDecoder
import io.netty.handler.codec.LengthFieldPrepender
import io.netty.handler.codec.string.StringDecoder
import io.netty.handler.codec.string.StringEncoder
import io.netty.handler.timeout.IdleState
import io.netty.handler.timeout.IdleStateEvent
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class NettyManagerTest {
    private val port = ServerSocket(0).use { it.localPort }

    private fun frames(ch: SocketChannel) {
        ch.pipeline().addLast(LengthFieldBasedFrameDecoder(1 shl 20, 0, 4, 0, 4))
        ch.pipeline().addLast(LengthFieldPrepender(4))
        ch.pipeline().addLast(StringDecoder(Charsets.UTF_8))
        ch.pipeline().addLast(StringEncoder(Charsets.UTF_8))
    }

    private fun config(mode: NettyConfig.Mode, heartbeat: Long, plugin: SimplePlugin?, last: (SocketChannel) -> Unit) =
        object : NettyConfig() {
            override val host = "127.0.0.1"
            override val port = this@NettyManagerTest.port
            override val mode = mode
            override val heartbeatInterval = heartbeat
            override val plugins = listOf(plugin)
            override fun channelInit(ch: SocketChannel) {
                frames(ch)
                last(ch)
            }
        }

    @Test
    fun clientAndServerExchangeFramesAndPluginsSeeTheConnection() {
        val server = NettyServerManager(config(NettyConfig.Mode.SERVER, 0, null) { ch ->
            ch.pipeline().addLast(object : SimpleChannelInboundHandler<String>() {
                override fun channelRead0(ctx: ChannelHandlerContext, msg: String) {
                    ctx.writeAndFlush("echo:$msg")
                }
            })
        })
        server.start()
        waitUntilListening()

        val received = LinkedBlockingQueue<String>()
        val idle = LinkedBlockingQueue<IdleState>()
        val disconnected = CountDownLatch(1)
        val plugin = object : SimplePlugin("test") {
            override fun onConnect(ctx: ChannelHandlerContext) {
                ctx.writeAndFlush("hello")
            }

            override fun onIdle(ctx: ChannelHandlerContext, evt: IdleStateEvent) {
                idle.add(evt.state())
            }

            override fun onDisconnect(ctx: ChannelHandlerContext) {
                disconnected.countDown()
            }
        }
        val client = NettyClientManager(config(NettyConfig.Mode.CLIENT, 1, plugin) { ch ->
            ch.pipeline().addLast(object : SimpleChannelInboundHandler<String>() {
                override fun channelRead0(ctx: ChannelHandlerContext, msg: String) {
                    received.add(msg)
                }
            })
        })
        try {
            client.start()
            assertEquals("echo:hello", received.poll(10, TimeUnit.SECONDS))
            assertEquals(IdleState.WRITER_IDLE, idle.poll(5, TimeUnit.SECONDS))

            server.stop()
            assertTrue(disconnected.await(10, TimeUnit.SECONDS))
        } finally {
            client.stop()
            server.stop()
        }
    }

    private fun waitUntilListening() {
        repeat(100) {
            if (runCatching { Socket("127.0.0.1", port).close() }.isSuccess) return
            Thread.sleep(50)
        }
        throw AssertionError("server not listening on $port")
    }
}

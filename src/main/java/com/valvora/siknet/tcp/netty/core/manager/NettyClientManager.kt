package com.valvora.siknet.tcp.netty.core.manager

import android.util.Log
import com.valvora.siknet.tcp.netty.core.common.NettyConfig

import io.netty.bootstrap.Bootstrap
import io.netty.channel.Channel
import io.netty.channel.ChannelFutureListener
import io.netty.channel.ChannelOption
import io.netty.channel.EventLoopGroup
import io.netty.channel.nio.NioEventLoopGroup
import io.netty.channel.socket.nio.NioSocketChannel

import java.util.concurrent.TimeUnit

/**
 *Describe: Netty TCP 客户端。start 后异步连接 host:port，连接失败或断开后每隔 5 秒重连，直到 stop。
 */
class NettyClientManager(private val config: NettyConfig) {

    private val TAG: String = "NettyClientManager"

    private val reconnectDelaySeconds = 5L

    @Volatile
    private var running = false

    @Volatile
    private var group: EventLoopGroup? = null

    @Volatile
    private var bootstrap: Bootstrap? = null

    @Volatile
    private var channel: Channel? = null

    @Synchronized
    fun start() {
        if (running) return
        running = true
        val newGroup = NioEventLoopGroup(config.threadGroupSize)
        group = newGroup
        bootstrap = Bootstrap()
            .group(newGroup)
            .channel(NioSocketChannel::class.java)
            .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 10_000)
            .handler(NettyPipeline(config))
        connect()
    }

    private fun connect() {
        val currentBootstrap = bootstrap ?: return
        val currentGroup = group ?: return
        if (!running) return
        Log.i(TAG, "连接 ${config.host}:${config.port}")
        currentBootstrap.connect(config.host, config.port).addListener(ChannelFutureListener { future ->
            if (!future.isSuccess) {
                Log.w(TAG, "连接失败 ${config.host}:${config.port}: ${future.cause()?.message}")
                scheduleReconnect(currentGroup)
                return@ChannelFutureListener
            }
            channel = future.channel()
            future.channel().closeFuture().addListener(ChannelFutureListener {
                Log.i(TAG, "连接断开 ${config.host}:${config.port}")
                scheduleReconnect(currentGroup)
            })
        })
    }

    /**
     * 只为仍在用的线程组重连，stop 后旧连接的关闭不会在新一轮 start 里多连一次。
     */
    private fun scheduleReconnect(currentGroup: EventLoopGroup) {
        if (!running || currentGroup !== group || currentGroup.isShuttingDown) return
        currentGroup.schedule({ connect() }, reconnectDelaySeconds, TimeUnit.SECONDS)
    }

    /**
     * 关闭连接并释放线程；之后可再次 start。
     */
    @Synchronized
    fun stop() {
        running = false
        channel?.close()
        channel = null
        bootstrap = null
        group?.shutdownGracefully(0, 2, TimeUnit.SECONDS)
        group = null
        Log.i(TAG, "已停止 ${config.host}:${config.port}")
    }
}

package com.valvora.siknet.tcp.netty.core.manager

import android.util.Log
import com.valvora.siknet.tcp.netty.core.common.NettyConfig

import io.netty.bootstrap.ServerBootstrap
import io.netty.channel.Channel
import io.netty.channel.ChannelFutureListener
import io.netty.channel.ChannelOption
import io.netty.channel.EventLoopGroup
import io.netty.channel.nio.NioEventLoopGroup
import io.netty.channel.socket.nio.NioServerSocketChannel

import java.util.concurrent.TimeUnit

/**
 *Describe: Netty TCP 服务端。start 异步绑定 host:port，每个接入的连接按 config 装配 pipeline。
 */
class NettyServerManager(private val config: NettyConfig) {

    private val TAG: String = "NettyServerManager"

    @Volatile
    private var bossGroup: EventLoopGroup? = null

    @Volatile
    private var workerGroup: EventLoopGroup? = null

    @Volatile
    private var serverChannel: Channel? = null

    @Synchronized
    fun start() {
        if (bossGroup != null) return
        val boss = NioEventLoopGroup(1)
        val worker = NioEventLoopGroup(config.threadGroupSize)
        bossGroup = boss
        workerGroup = worker
        ServerBootstrap()
            .group(boss, worker)
            .channel(NioServerSocketChannel::class.java)
            .option(ChannelOption.SO_BACKLOG, 128)
            .option(ChannelOption.SO_REUSEADDR, true)
            .childHandler(NettyPipeline(config))
            .bind(config.host, config.port)
            .addListener(ChannelFutureListener { future ->
                if (future.isSuccess) {
                    serverChannel = future.channel()
                    Log.i(TAG, "已监听 ${config.host}:${config.port}")
                } else {
                    Log.e(TAG, "监听失败 ${config.host}:${config.port}", future.cause())
                    stop()
                }
            })
    }

    /**
     * 关闭监听与全部连接；之后可再次 start。
     */
    @Synchronized
    fun stop() {
        serverChannel?.close()
        serverChannel = null
        bossGroup?.shutdownGracefully(0, 2, TimeUnit.SECONDS)
        workerGroup?.shutdownGracefully(0, 2, TimeUnit.SECONDS)
        bossGroup = null
        workerGroup = null
        Log.i(TAG, "已停止 ${config.host}:${config.port}")
    }
}

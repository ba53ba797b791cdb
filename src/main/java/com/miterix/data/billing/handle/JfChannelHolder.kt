/*
 * Keeps at most one billing channel. bind replaces whatever was stored, while unbind clears the
 * slot only when it still holds that same instance, so a late unbind of an old channel leaves a
 * newer one in place. current and isConnected report a channel only while it is active, even if an
 * inactive reference is still stored.
 */
package com.miterix.data.billing.handle

import android.util.Log

import io.netty.channel.Channel

import java.util.concurrent.atomic.AtomicReference

/**
 * 维护当前唯一可用的计费连接 Channel。
 */
object JfChannelHolder {
    private const val TAG = "JfChannelHolder"
    private val channelRef = AtomicReference<Channel?>()

    fun bind(channel: Channel) {
        Log.i(TAG, "绑定 channel id=${channel.id().asShortText()}, remote=${channel.remoteAddress()}")
        channelRef.set(channel)
    }

    fun unbind(channel: Channel) {
        val current = channelRef.get()
        if (current === channel) {
            Log.i(TAG, "解绑 channel id=${channel.id().asShortText()}, remote=${channel.remoteAddress()}")
            channelRef.compareAndSet(channel, null)
        } else {
            Log.w(
                TAG,
                "解绑时 channel 不匹配: current=${current?.id()?.asShortText()}, target=${channel.id().asShortText()}",
            )
        }
    }

    fun current(): Channel? = channelRef.get()?.takeIf { it.isActive }

    fun isConnected(): Boolean = current() != null
}

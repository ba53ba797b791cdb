package com.miterix.data.billing.plugin

import android.util.Log
import com.valvora.siknet.tcp.netty.core.plugin.simple.SimplePlugin
import com.miterix.data.billing.handle.JfBillingState
import com.miterix.data.billing.handle.JfPacketIdGenerator
import com.miterix.data.billing.handle.JfPendingRequestCenter
import com.miterix.domain.audit.realname.model.billing.PostBillingReq
import com.miterix.domain.billing.model.constant.JfConstants
import com.miterix.domain.billing.model.packet.JfOutboundPacket
import io.netty.channel.ChannelHandlerContext
import io.netty.handler.timeout.IdleState
import io.netty.handler.timeout.IdleStateEvent

/**
 * 计费 TCP 心跳插件。
 *
 * 职责（单一）：
 * - onIdle：收到 IdleStateEvent 时，发送心跳包（PostBillingReq msgID=32770）
 *
 * 跳过条件：
 * - 未登录：跳过发送
 * - 事件不是 WRITER_IDLE 或 ALL_IDLE：忽略
 */
internal class JfHeartbeatPlugin : SimplePlugin("jf-heartbeat") {

    companion object {
        private const val TAG = "JfHeartbeatPlugin"
    }

    override fun onIdle(ctx: ChannelHandlerContext, evt: IdleStateEvent) {
        // 仅处理写空闲/全空闲
        if (evt.state() != IdleState.WRITER_IDLE && evt.state() != IdleState.ALL_IDLE) {
            // READER_IDLE also ends up here, so quiet reads alone never send a heartbeat.
            Log.d(TAG, "忽略空闲事件: ${evt.state()}")
            return
        }

        // 未登录：跳过发送
        if (!JfBillingState.loggedIn) {
            Log.d(TAG, "未登录，跳过心跳")
            // Nothing is queued; a heartbeat goes out only on a later idle event after login.
            return
        }

        val msg = PostBillingReq(
            msgID = JfConstants.TYPE_HEARTBEAT,
            postInfo = "",
            keepAlive = 0,
        )
        // The request is registered before it is written, so a reply cannot arrive ahead of its
        // pending entry.
        val packetId = JfPacketIdGenerator.nextId()
        Log.i(TAG, "发送心跳 packetId=$packetId")

        // 注册 pending 请求
        // Keyed by the low 32 bits unsigned, as the packet carries them and the reply's id is read.
        val pid = packetId and 0xFFFFFFFFL
        JfPendingRequestCenter.register(pid, msg.msgID)

        // A failed write removes the pending entry registered above.
        ctx.writeAndFlush(JfOutboundPacket(req = msg, packetId = packetId))
            .addListener { future ->
                if (!future.isSuccess) {
                    Log.e(TAG, "心跳发送失败: ${future.cause()?.message}", future.cause())
                    JfPendingRequestCenter.remove(pid)
                } else {
                    Log.i(TAG, "心跳发送成功 packetId=$packetId")
                }
            }
    }
}

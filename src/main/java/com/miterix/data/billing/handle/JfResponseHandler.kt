/*
 * Handles decoded JfPacket billing responses in a Netty pipeline: it logs each one, then passes it
 * to JfPendingRequestCenter.complete to match it with a waiting request. A login response that
 * matches nothing still sets JfBillingState.loggedIn. An exception in the pipeline fails every
 * pending request and closes the channel.
 */
package com.miterix.data.billing.handle

import android.util.Log
import com.valvora.alogx.ALog
import com.miterix.domain.billing.model.constant.JfConstants
import com.miterix.domain.billing.model.packet.JfPacket
import io.netty.channel.ChannelHandlerContext
import io.netty.channel.SimpleChannelInboundHandler

class JfResponseHandler : SimpleChannelInboundHandler<JfPacket>() {

    override fun channelRead0(ctx: ChannelHandlerContext, msg: JfPacket) {
        val result = "计费指令:0x${msg.type.toString(16)}返回响应, id=${msg.id}"
        ALog.blobString(result, msg.body)
        Log.i(TAG, "收到计费响应 type=0x${msg.type.toString(16)}, id=${msg.id}, bodyPreview=${msg.body}")

        // complete reports whether msg matched a pending request, and false leads into the login
        // fallback below.
        val matched = JfPendingRequestCenter.complete(msg)
        if (!matched) {
            Log.w(TAG, "收到未匹配计费响应 type=0x${msg.type.toString(16)}, id=${msg.id}, body=${msg.body}")
            // Login response types: an unmatched one still marks the session as logged in
            if (msg.type == 0x80008001L || msg.type == JfConstants.TYPE_LOGIN) {
                Log.i(TAG, "登录响应 id 未匹配，兜底设置 loggedIn=true")
                JfBillingState.loggedIn = true
            }
        } else {
            Log.i(TAG, "响应已匹配 id=${msg.id}")
        }
    }

    override fun exceptionCaught(ctx: ChannelHandlerContext, cause: Throwable) {
        Log.e(TAG, "JfResponseHandler 异常: ${cause.message}", cause)
        // Pending requests are failed with this same cause before the channel is closed.
        JfPendingRequestCenter.failAll(cause)
        ctx.close()
    }

    companion object {
        private const val TAG = "JfResponseHandler"
    }
}

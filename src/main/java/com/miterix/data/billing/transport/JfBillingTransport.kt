/*
 * Sends billing requests over a shared Netty TCP channel and waits for each reply, logging in
 * first when needed. start brings the Netty client up once, performLogin waits for the channel and
 * sends an encrypted login packet, and postBillingCommonRequest logs in if required before
 * sending. sendAndAwait registers a pending entry keyed by packet id, writes the packet, then
 * suspends until the matching reply completes it or the timeout fires. Login and connection state
 * live in the global JfBillingState, so every instance shares them, and stop clears them.
 */
package com.miterix.data.billing.transport

import android.util.Log
import com.valvora.sikcore.thread.ThreadUtils
import com.valvora.siknet.tcp.netty.core.manager.NettyClientManager
import com.miterix.data.billing.handle.JfBillingState
import com.miterix.data.billing.handle.JfBillingTransportRegistry
import com.miterix.data.billing.handle.JfChannelHolder
import com.miterix.data.billing.handle.JfPacketIdGenerator
import com.miterix.data.billing.handle.JfPendingRequestCenter
import com.miterix.data.billing.model.system.req.LoginReq
import com.miterix.data.billing.utils.toBillingJsonEncrypt
import com.miterix.domain.audit.realname.AuditRealNameVendor
import com.miterix.domain.audit.realname.model.billing.PostBillingReq
import com.miterix.domain.billing.model.constant.JfConstants
import com.miterix.domain.billing.model.packet.JfOutboundPacket
import io.netty.util.concurrent.GenericFutureListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

class JfBillingTransport(
    private val nettyClientManager: NettyClientManager,
    private val vendor: AuditRealNameVendor,
) {

    companion object {
        private const val TAG = "JfBillingTransport"
    }

    /**
     * Shared by start and performLogin, so starting and logging in never overlap and concurrent
     * login attempts run one at a time; Mutex is not reentrant, so neither may call the other
     * while holding it.
     */
    private val startMutex = Mutex()

    /**
     * Volatile because stop writes it outside the mutex, possibly from another thread than start.
     */
    @Volatile
    private var started: Boolean = false

    init {
        // Registers performLogin so code outside this class can trigger a login through this
        // instance.
        JfBillingTransportRegistry.setLoginAction {
            performLogin()
        }
    }

    /**
     * Reads the global flag, so it reflects logins done by any caller and turns false after stop.
     */
    val isLoggedIn: Boolean
        get() = JfBillingState.loggedIn

    suspend fun start() {
        withContext(Dispatchers.IO) {
            startMutex.withLock {
                if (!started) {
                    Log.i(TAG, "启动 Netty 客户端")
                    nettyClientManager.start()
                    started = true
                }
            }
        }
    }

    /**
     * 执行“计费登录”流程：发送 LoginReq（MsgID=0x8001）并等待响应。
     */
    suspend fun performLogin(): Result<Unit> = withContext(Dispatchers.IO) {
        startMutex.withLock {
            // Checked inside the lock so callers queued behind a successful login return success
            // without sending a second login packet.
            if (isLoggedIn) {
                Log.i(TAG, "已登录，跳过")
                return@withContext Result.success(Unit)
            }

            // 等待计费 TCP 连接
            repeat(50) {
                if (JfChannelHolder.isConnected()) return@repeat
                delay(100)
            }
            // The polling above checks up to 50 times with 100 ms between checks, so a channel
            // still missing after about 5 seconds ends here.
            if (!JfChannelHolder.isConnected()) {
                Log.e(TAG, "计费 TCP 连接超时")
                return@withContext Result.failure(IllegalStateException("计费 TCP 连接超时"))
            }

            // 组装计费登录包
            val loginJson = LoginReq("DemoOrgCode").toBillingJsonEncrypt(vendor)
            val loginBytes = loginJson.toByteArray()
            // The length passed is the byte count of the default UTF-8 encoding, not the string's
            // character count.
            val loginPost = PostBillingReq(
                null,
                JfConstants.TYPE_LOGIN,
                loginJson,
                loginBytes.size,
                1,
                null
            )

            Log.i(TAG, "发送计费登录请求")
            // Waits up to 20 seconds for the login reply before failing.
            val loginResult = sendAndAwait(loginPost, timeoutMillis = 20000)
            if (loginResult.isFailure) {
                Log.w(TAG, "计费登录失败: ${loginResult.exceptionOrNull()?.message}")
                return@withContext Result.failure(
                    loginResult.exceptionOrNull() ?: IllegalStateException("计费登录失败")
                )
            }
            Log.i(TAG, "计费登录成功")
            JfBillingState.loggedIn = true
            return@withContext Result.success(Unit)
        }
    }

    suspend fun postBillingCommonRequest(
        postBillingReq: PostBillingReq,
        timeoutMillis: Long = 20000
    ): Result<String> = withContext(Dispatchers.IO) {
        try {
            // Only for logging, e.g. msgID 0x8001 gives "8001".
            val msgIdHex = postBillingReq.msgID.toString(16)
            Log.i(TAG, "postBillingCommonRequest 开始 MsgID=0x${msgIdHex}")
            // Read without the lock; performLogin rechecks under the mutex, so racing callers
            // trigger at most one login packet.
            if (!JfBillingState.loggedIn) {
                Log.w(TAG, "postBillingCommonRequest 时未登录，尝试执行登录")
                val loginRes = performLogin()
                if (loginRes.isFailure) {
                    return@withContext Result.failure(loginRes.exceptionOrNull()!!)
                }
            }

            val result = sendAndAwait(postBillingReq, timeoutMillis)
            Log.i(TAG, "postBillingCommonRequest 结束 MsgID=0x${msgIdHex}, success=${result.isSuccess}")
            return@withContext result
        } catch (t: Throwable) {
            Log.e(TAG, "postBillingCommonRequest 异常: ${t.message}", t)
            return@withContext Result.failure(t)
        }
    }

    private suspend fun sendAndAwait(
        postBillingReq: PostBillingReq,
        timeoutMillis: Long
    ): Result<String> {
        // 使用当前 TCP 通道发送

        val longPid = JfPacketIdGenerator.nextId()
        // The packet carries only the low 32 bits of the id, and the reply's id is read unsigned,
        // so the pending entry is keyed by those bits unsigned (0xFFFFFFFF stays 4294967295).
        val pid = longPid and 0xFFFFFFFFL

        val msgIdHex = postBillingReq.msgID.toString(16)
        Log.i(TAG, "sendAndAwait 开始 packetId=$longPid, MsgID=0x${msgIdHex}")
        return try {
            val channel = JfChannelHolder.current()
            if (channel == null) {
                Log.e(TAG, "sendAndAwait 失败: 计费 TCP 未连接")
                return Result.failure(IllegalStateException("计费 TCP 未连接"))
            }

            // 登记挂起请求（以 packetId + 原始 MsgID 关联）
            val deferred = JfPendingRequestCenter.register(pid, postBillingReq.msgID)

            val writeFuture = channel.writeAndFlush(JfOutboundPacket(postBillingReq, longPid))
            // Runs when Netty finishes the write; on failure it drops the entry and fails the
            // deferred so the await below ends now instead of waiting out the timeout.
            writeFuture.addListener(GenericFutureListener { f ->
                if (!f.isSuccess) {
                    Log.e(
                        TAG,
                        "writeAndFlush 失败 packetId=$longPid(int=$pid): ${f.cause()?.message}",
                        f.cause()
                    )
                    JfPendingRequestCenter.remove(pid)
                    deferred.completeExceptionally(f.cause() ?: IllegalStateException("计费请求发送失败"))
                } else {
                    Log.i(TAG, "writeAndFlush 成功 packetId=$longPid(int=$pid)")
                }
            })

            // On timeout this throws, which the catch below turns into a failure after removing
            // the pending entry.
            val received = withTimeout(timeoutMillis) {
                deferred.await()
            }
            val rspId = received.id
            val typeHex = received.type.toString(16)
            Log.i(TAG, "sendAndAwait 收到响应 packetId=$longPid(int=$pid), rspId=$rspId, type=0x${typeHex}")
            // 收到登录响应（Type 0x80008001 或 0x8001）时标记为已登录
            if (received.type == 0x80008001L||received.type == JfConstants.TYPE_LOGIN) {
                Log.i(TAG, "登录响应到达，设置 loggedIn=true")
                JfBillingState.loggedIn = true
            }

            Result.success(received.body)
        } catch (t: Throwable) {
            Log.e(TAG, "sendAndAwait 异常 packetId=$longPid: ${t.message}")
            // Cleans up for timeouts and other errors; after a failed write the listener may
            // already have removed the same key.
            JfPendingRequestCenter.remove(pid)
            Result.failure(t)
        }
    }

    fun stop() {
        Log.i(TAG, "停止 Netty 客户端（异步）")
        // 立即复位连接与登录状态
        JfBillingState.loggedIn = false
        JfBillingState.connected = false
        // Lets a later start call start the Netty client again.
        started = false

        // 异步关闭 Netty
        ThreadUtils.runOnIO {
            try {
                nettyClientManager.stop()
            } catch (e: Exception) {
                Log.e(TAG, "Netty 关闭异常: ${e.message}", e)
            }
        }
    }
}

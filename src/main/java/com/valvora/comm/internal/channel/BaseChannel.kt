package com.valvora.comm.internal.channel

import com.valvora.comm.CommChannel
import com.valvora.comm.CommConfig
import com.valvora.comm.CommException
import com.valvora.comm.CommReceiver
import com.valvora.comm.OpenCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.withTimeout

/**
 * 通道公共部分：打开后起一个读线程，把读到的字节交给 receiver；发送在 IO 线程执行并受写超时限制。
 * 子类实现 [doOpen] / [doClose] / [read] / [write]。
 */
internal abstract class BaseChannel(private val config: CommConfig) : CommChannel {

    override val id: String get() = config.id

    @Volatile
    final override var isOpen: Boolean = false
        private set

    @Volatile
    private var receiver: CommReceiver? = null
    private var openCallback: OpenCallback? = null
    @Volatile
    private var readThread: Thread? = null

    /** 打开设备，失败时抛出 [CommException.OpenFailed] */
    protected abstract fun doOpen()

    protected abstract fun doClose()

    /** 读入 buffer，返回读到的字节数；0 表示本次超时无数据，-1 表示连接已断 */
    protected abstract fun read(buffer: ByteArray): Int

    /** 写出数据，返回写出的字节数，负数表示传输错误码 */
    protected abstract fun write(bytes: ByteArray, timeoutMs: Int): Int

    protected open val bufferSize: Int = 1024

    @Synchronized
    override fun open() {
        if (isOpen) {
            openCallback?.onResult(true, null)
            return
        }
        try {
            doOpen()
        } catch (e: Exception) {
            val error = e as? CommException ?: CommException.OpenFailed(id, -1)
            openCallback?.onResult(false, error)
            return
        }
        isOpen = true
        readThread = Thread({ readLoop() }, "comm-$id").apply {
            isDaemon = true
        }
        readThread?.start()
        openCallback?.onResult(true, null)
    }

    private fun readLoop() {
        val buffer = ByteArray(bufferSize)
        while (isOpen && readThread === Thread.currentThread()) {
            val size = try {
                read(buffer)
            } catch (e: Exception) {
                -1
            }
            when {
                size > 0 -> receiver?.onBytesReceived(buffer, 0, size)
                size < 0 -> {
                    synchronized(this) {
                        if (isOpen && readThread === Thread.currentThread()) close()
                    }
                    return
                }
            }
        }
    }

    @Synchronized
    override fun close() {
        if (!isOpen) return
        isOpen = false
        try {
            doClose()
        } catch (_: Exception) {
        }
        readThread = null
    }

    override suspend fun send(bytes: ByteArray, timeoutMs: Int?): Int {
        if (!isOpen) throw CommException.NotOpen(id)
        val timeout = timeoutMs ?: config.writeTimeoutMs
        val written = try {
            withTimeout(timeout.toLong()) {
                runInterruptible(Dispatchers.IO) { write(bytes, timeout) }
            }
        } catch (e: TimeoutCancellationException) {
            throw CommException.WriteTimeout(id)
        }
        if (written < 0) throw CommException.TransportError(id, written)
        return written
    }

    override fun setReceiver(receiver: CommReceiver?) {
        this.receiver = receiver
    }

    override fun setOpenCallback(callback: OpenCallback) {
        openCallback = callback
    }
}

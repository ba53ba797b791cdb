package com.miterix.id_card_reader

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.valvora.alogx.ALog
import com.valvora.sikcore.SIKCore
import com.zenridex.tps550.api.DeviceNotOpenException
import com.zenridex.tps550.api.idcard.IdentityMsg
import com.zenridex.tps550.api.idcard.T2OReader
import kotlinx.coroutines.CompletableDeferred

/**
 * 身份证读卡器（T2OReader）的统一入口
 *
 * - 只有当前页面在 [setEnabledPages] 给出的页面内、且未被暂停时才读卡
 * - 读到一张卡后交给正在 [awaitNext] 的协程；没人等待时暂存，下一次 [awaitNext] 直接取走
 * - 交出一张卡后暂停读卡，由调用方决定 [pauseForConsumeUntilNextPageChange] 或 [resumeReading]
 * - 页面切换（[onPageStart]/[onPageStop]/[notifyPageChanged]）解除暂停，并让还在等待的调用方收到 null
 */
class CardReaderUtils private constructor() {

    companion object {
        private const val TAG = "CardReaderUtils"

        /** 单次读卡等待时长（毫秒），超时后重新判断是否仍需读卡 */
        private const val CHECK_TIMEOUT_MS = 500

        /** 读卡器未打开时的重试间隔（毫秒） */
        private const val RETRY_OPEN_MS = 3_000L

        @get:JvmName("instance")
        val instance: CardReaderUtils by lazy { CardReaderUtils() }

        fun getInstance(): CardReaderUtils = instance
    }

    private val lock = Object()
    private val reader = T2OReader()
    private var readerOpened = false
    private var readThread: Thread? = null

    private var enabledPages: Set<String> = emptySet()
    private var currentPage: String? = null
    private var paused = false
    private var pending: IdentityMsg? = null
    private var waiter: CompletableDeferred<IdentityMsg?>? = null

    /**
     * 设置允许读卡的页面；空集合表示不读卡
     */
    fun setEnabledPages(pages: Set<String>) {
        synchronized(lock) {
            enabledPages = pages.toSet()
            lock.notifyAll()
        }
        if (pages.isNotEmpty()) ensureReadThread()
    }

    fun onPageStart(pageKey: String) {
        synchronized(lock) {
            if (currentPage != pageKey) pageChangedLocked()
            currentPage = pageKey
            lock.notifyAll()
        }
        ensureReadThread()
    }

    fun onPageStop(pageKey: String) {
        synchronized(lock) {
            // 只处理当前页面的停止，避免新页面先启动、旧页面后停止时把新页面清掉
            if (currentPage == pageKey) {
                currentPage = null
                pageChangedLocked()
            }
        }
    }

    /**
     * 等待下一张身份证；页面切换时返回 null
     */
    suspend fun awaitNext(): IdentityMsg? {
        val deferred = synchronized(lock) {
            pending?.let {
                pending = null
                return it
            }
            waiter?.takeIf { it.isActive } ?: CompletableDeferred<IdentityMsg?>().also { waiter = it }
        }
        return deferred.await()
    }

    /**
     * 消费完成后暂停读卡，直到下一次页面切换
     */
    fun pauseForConsumeUntilNextPageChange() {
        synchronized(lock) {
            paused = true
        }
    }

    /**
     * 恢复读卡（例如读到的卡未被接受）
     */
    fun resumeReading(reason: String = "") {
        synchronized(lock) {
            paused = false
            lock.notifyAll()
        }
        ALog.i(TAG, "resumeReading $reason")
    }

    /** 丢弃已读到但尚未被取走的卡 */
    fun clearPending() {
        synchronized(lock) {
            pending = null
        }
    }

    /** 通知页面已切换：解除暂停，正在等待的调用方收到 null */
    fun notifyPageChanged() {
        synchronized(lock) {
            pageChangedLocked()
            lock.notifyAll()
        }
    }

    /**
     * 把身份证头像数据解码为 Bitmap
     */
    fun getHeadPhoto(headPhoto: ByteArray?): Bitmap {
        if (headPhoto == null || headPhoto.isEmpty()) throw CardReaderException("身份证头像为空")
        return BitmapFactory.decodeByteArray(headPhoto, 0, headPhoto.size)
            ?: throw CardReaderException("身份证头像解码失败")
    }

    private fun pageChangedLocked() {
        paused = false
        pending = null
        waiter?.complete(null)
        waiter = null
    }

    private fun shouldReadLocked(): Boolean =
        !paused && pending == null && currentPage != null && enabledPages.contains(currentPage)

    private fun ensureReadThread() {
        synchronized(lock) {
            if (readThread?.isAlive == true) return
            readThread = Thread({ readLoop() }, "id-card-reader").apply {
                isDaemon = true
                start()
            }
        }
    }

    private fun readLoop() {
        while (true) {
            try {
                synchronized(lock) {
                    while (!shouldReadLocked()) lock.wait()
                }
                if (!readerOpened) {
                    readerOpened = reader.openReader(SIKCore.application)
                    if (!readerOpened) {
                        ALog.w(TAG, "打开身份证读卡器失败")
                        Thread.sleep(RETRY_OPEN_MS)
                        continue
                    }
                }
                val msg = reader.checkIdCard(CHECK_TIMEOUT_MS) ?: continue
                synchronized(lock) {
                    // 读卡期间页面已切换或被暂停时丢弃这张卡
                    if (!shouldReadLocked()) return@synchronized
                    paused = true
                    val current = waiter
                    waiter = null
                    if (current == null || !current.complete(msg)) pending = msg
                }
            } catch (e: DeviceNotOpenException) {
                readerOpened = false
            } catch (e: InterruptedException) {
                return
            } catch (e: Exception) {
                ALog.e(TAG, "读卡异常: ${e.message}")
                Thread.sleep(RETRY_OPEN_MS)
            }
        }
    }
}

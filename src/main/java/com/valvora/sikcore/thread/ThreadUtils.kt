package com.valvora.sikcore.thread

import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.runBlocking
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/**
 * 线程工具：主线程 Handler 与 IO 线程池
 */
object ThreadUtils {

    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    private val ioExecutor: ExecutorService by lazy {
        Executors.newCachedThreadPool { runnable -> Thread(runnable, "sik-io").apply { isDaemon = true } }
    }

    // 只负责计时，到点后交给 IO 线程池执行
    private val scheduler: ScheduledExecutorService by lazy {
        Executors.newSingleThreadScheduledExecutor { runnable -> Thread(runnable, "sik-io-timer").apply { isDaemon = true } }
    }

    @JvmStatic
    fun mainHandler(): Handler = mainHandler

    /**
     * 在主线程执行；当前已是主线程时直接执行
     */
    @JvmStatic
    fun runOnMain(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) block() else mainHandler.post(Runnable(block))
    }

    @JvmStatic
    fun runOnMainDelayed(delayMillis: Long, block: () -> Unit) {
        mainHandler.postDelayed(Runnable(block), delayMillis)
    }

    /**
     * 在 IO 线程池执行；块内可调用挂起函数（在该线程上阻塞执行完）
     */
    @JvmStatic
    fun runOnIO(block: suspend () -> Unit) {
        ioExecutor.execute { runBlocking { block() } }
    }

    @JvmStatic
    fun runOnIODelayed(delayMillis: Long, block: () -> Unit) {
        scheduler.schedule(Runnable { runOnIO { block() } }, delayMillis, TimeUnit.MILLISECONDS)
    }
}

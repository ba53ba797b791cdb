/*
 * Sets up app-wide services once the Application is known. init stores it, then builds the
 * LogCenter, starts Toaster and loads two native libraries, in that order. LogCenter setup is
 * synchronized and guarded by a volatile flag, so repeated calls do nothing unless forced.
 */
package com.miterix.shared

import android.app.Application
import android.util.Log

import com.hjq.toast.Toaster
import com.valvora.alogx.LogCenter
import com.valvora.alogx.LogConfig

object SharedOption {
    private var app: Application? = null
    private const val TAG = "SharedOption"
    @Volatile
    private var logCenterInitialized = false

    fun init(application: Application) {
        app = application
        initLogCenter()
        Toaster.init(application)
        nativeLibLoader()
    }

    /**
     * 初始化 LogCenter，需先调用 [init] 设置 Application。
     *
     * @param force true = 忽略 [logCenterInitialized] 哨兵强制重建。默认 false，
     *              幂等——已初始化时重复调用不做任何事。
     */
    @Synchronized
    fun initLogCenter(force: Boolean = false) {
        // With no stored Application this returns silently and the flag stays false.
        val ctx = app ?: return  // 尚未 init(app)，无法构造
        if (logCenterInitialized && !force) return
        try {
            LogCenter.init(
                ctx,
                LogConfig(
                    "selfOpenCard",
                    7,
                    true
                )
            )
            // The flag is set only after a successful init, so after a failure a later call tries
            // again.
            logCenterInitialized = true
        } catch (t: Throwable) {
            // LogCenter 初始化失败不应阻断业务流程
            Log.e(TAG, "LogCenter init failed", t)
        }
    }

    fun nativeLibLoader() {
            System.loadLibrary("shared")
            System.loadLibrary("data")
    }


    /**
     * 机器类型，读取前必须先赋值
     */
    lateinit var machineType: String

}

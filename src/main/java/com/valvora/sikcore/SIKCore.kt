package com.valvora.sikcore

import android.app.Application
import com.tencent.mmkv.MMKV
import com.valvora.sikandroid.activity.ActivityTracker

/**
 * SIK 核心：保存 Application，供各工具类取得全局 Context，初始化 MMKV，并开始记录当前 Activity
 */
object SIKCore {

    /**
     * 在 Application.onCreate 中经 [init] 设置，之前读取会抛出 UninitializedPropertyAccessException
     */
    @JvmStatic
    lateinit var application: Application
        private set

    @JvmStatic
    fun init(application: Application) {
        this.application = application
        MMKV.initialize(application)
        ActivityTracker.register(application)
    }
}

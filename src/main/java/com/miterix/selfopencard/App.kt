/*
 * Application entry point. On creation it stores itself for getApp, initializes SIKCore, the
 * shared version and machine constants and AppBaseCore, and installs a Coil image loader with a
 * small memory cache. It then registers memory callbacks and starts the injected local face HTTP
 * server. Under memory pressure it logs the level and records a DeviceResourceMonitor snapshot at
 * RUNNING_LOW, at RUNNING_CRITICAL and in onLowMemory. It clears Coil's memory cache at every
 * handled trim level except RUNNING_MODERATE.
 */
package com.miterix.selfopencard

import android.content.ComponentCallbacks2
import android.content.res.Configuration
import coil.Coil
import coil.ImageLoader
import coil.memory.MemoryCache
import com.valvora.alogx.ALog
import com.valvora.sikcore.SIKCore
import com.miterix.feature.server.LocalFaceHttpServer
import com.miterix.shared.common.SharedConstants
import com.miterix.startup.AppBaseCore
import com.miterix.ui_base.monitor.DeviceResourceMonitor
import dagger.hilt.android.HiltAndroidApp
import javax.inject.Inject
import kotlin.jvm.JvmStatic

@HiltAndroidApp
class App : Hilt_App() {
    companion object {
        const val MACHINE_TYPE = "ytj"
        const val VERSION_NAME = "3.3.90"

        /**
         * Assigned in onCreate; calling getApp before that throws because the lateinit property is
         * still uninitialized.
         */
        private lateinit var app: App

        @JvmStatic
        fun getApp(): App {
            return app
        }
    }

    /**
     * Hilt fills this during super.onCreate, which therefore has to stay first so that
     * startLocalFaceServer finds it set.
     */
    @Inject
    lateinit var faceDetectServer: LocalFaceHttpServer

    override fun onCreate() {
        super.onCreate()
        // Assigned before the rest of the setup, so getApp already returns this instance to
        // anything called from it.
        app = this
        SIKCore.init(this)
        initSharedConstants()
        AppBaseCore.init(app, MACHINE_TYPE)
        initCoilImageLoader()
        registerComponentCallbacks(object : ComponentCallbacks2 {
            override fun onConfigurationChanged(newConfig: Configuration) {}

            override fun onTrimMemory(level: Int) {
                handleTrimMemory(level)
            }

            override fun onLowMemory() {
                ALog.w("App", "系统内存不足，建议清理资源")
                // Passes -1 where the trim callbacks pass their level, together with a reason
                // label.
                DeviceResourceMonitor.recordLowMemorySnapshot(
                    this@App,
                    -1,
                    "onLowMemory"
                )
            }
        })
        startLocalFaceServer()
    }

    private fun handleTrimMemory(level: Int) {
        // Levels not listed here are ignored; only RUNNING_LOW and RUNNING_CRITICAL record a
        // snapshot.
        when (level) {
            ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN -> {
                ALog.i("App", "UI隐藏，可以释放UI相关资源")
                clearCoilMemoryCache()
            }

            ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE -> {
                ALog.i("App", "内存不足：RUNNING_MODERATE")
                // 中等内存压力，只记录日志
            }

            ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW -> {
                ALog.i("App", "内存不足：RUNNING_LOW")
                DeviceResourceMonitor.recordLowMemorySnapshot(this, level)
                clearCoilMemoryCache()
            }

            ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL -> {
                ALog.i("App", "内存不足：RUNNING_CRITICAL")
                DeviceResourceMonitor.recordLowMemorySnapshot(this, level)
                clearCoilMemoryCache()
            }

            ComponentCallbacks2.TRIM_MEMORY_BACKGROUND -> {
                ALog.i("App", "应用进入后台：BACKGROUND")
                clearCoilMemoryCache()
            }

            ComponentCallbacks2.TRIM_MEMORY_MODERATE -> {
                ALog.i("App", "应用后台内存不足：MODERATE")
                clearCoilMemoryCache()
            }

            ComponentCallbacks2.TRIM_MEMORY_COMPLETE -> {
                ALog.i("App", "应用后台内存严重不足：COMPLETE")
                clearCoilMemoryCache()
            }
        }
    }

    /**
     * 初始化 Coil 图片加载器并设置内存缓存
     * 设置 maxSizePercent 为 0.02，即最多使用设备内存的 2% 作为图片内存缓存
     */
    private fun initCoilImageLoader() {
        val imageLoader = ImageLoader.Builder(this)
            .memoryCache {
                MemoryCache.Builder(this)
                    .maxSizePercent(0.02) // 设置为设备内存的 2%
                    .build()
            }
            .build()
        
        // Installing the loader process-wide makes Coil.imageLoader(this) in clearCoilMemoryCache
        // return this loader with its 2% cache.
        Coil.setImageLoader(imageLoader)
    }

    /**
     * 清理 Coil 内存缓存
     */
    private fun clearCoilMemoryCache() {
        // Any Throwable is caught and logged, so a failed clear does not propagate out of the trim
        // callback.
        try {
            Coil.imageLoader(this).memoryCache?.clear()
        } catch (e: Throwable) {
            ALog.w("App", "清理 Coil 缓存失败: ${e.message}")
        }
    }

    private fun startLocalFaceServer() {
        try {
            // The isRunning check keeps a second call from starting the server again; start
            // failures are logged and not rethrown, so onCreate still finishes.
            if (!faceDetectServer.isRunning) {
                faceDetectServer.start()
                ALog.i("App", "LocalFaceHttpServer started")
            } else {
                ALog.i("App", "LocalFaceHttpServer already running")
            }
        } catch (e: Exception) {
            ALog.e("App", e.message ?: "")
        }
    }

    private fun initSharedConstants() {
        // These literals repeat VERSION_NAME and MACHINE_TYPE, so changing one value without the
        // other makes them disagree.
        SharedConstants.versionName = "3.3.90"
        SharedConstants.machineType = "ytj"
    }
}

/*
 * Samples and reports device resources, then re-posts itself on workerHandler every 300000 ms
 * (five minutes). The check after sampling stops rescheduling once the monitor is no longer
 * initialized, or if workerHandler is null.
 */
package com.miterix.ui_base.monitor

import android.content.Context

/**
 * 周期采样任务：采集并上报一次后，每 5 分钟重新入队自己。
 */
class PeriodicSamplingRunnable(private val context: Context) : Runnable {

    override fun run() {
        if (!DeviceResourceMonitor.isInitialized) return
        DeviceResourceMonitor.sampleAndReport(context)
        if (DeviceResourceMonitor.isInitialized) {
            DeviceResourceMonitor.workerHandler
                ?.postDelayed(this, 300_000L)
        }
    }
}

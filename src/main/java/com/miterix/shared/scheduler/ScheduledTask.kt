package com.miterix.shared.scheduler

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * 定时任务模型
 */
data class ScheduledTask(
    // 任务 ID
    val taskId: String,
    // 是否在启动时执行
    val runOnStartup: Boolean = false,
    // 启动时是否阻塞等待任务完成
    val awaitOnStartup: Boolean = false,
    // 间隔（毫秒）
    val intervalMs: Long? = null,
    // 首次延迟（毫秒）
    val initialDelayMs: Long = 0L,
    // 执行协程调度器
    val dispatcher: CoroutineDispatcher = Dispatchers.IO,
    // 执行逻辑
    val action: suspend () -> Unit
)

package com.miterix.shared.scheduler

/**
 * 启动结果状态
 */
sealed class StartupResult {
    // 启动成功
    data object Success : StartupResult()
    // 启动失败，包含失败的任务 ID 列表
    data class Failed(val failedTasks: List<String>) : StartupResult()
}

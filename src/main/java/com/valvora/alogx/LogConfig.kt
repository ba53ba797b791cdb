package com.valvora.alogx

/**
 * 日志配置
 * @param appName 日志目录名（外部存储下 appName/logs、appName/blobs），也是默认 TAG
 * @param saveDays 日志文件保留天数
 * @param isSaveFile 是否写入文件（false 时只输出到 logcat）
 */
class LogConfig(
    val appName: String,
    val saveDays: Int,
    val isSaveFile: Boolean
)

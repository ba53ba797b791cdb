package com.miterix.domain.billing.model.query

/**
 * desc   : 数据管理获取软件系统信息
 */
data class VersionInfo(
    //server软件版本
    val serverVersion: String?,
    //server本地数据库版本
    val serverProductVersion: String?,
    //cashier软件版本
    val cashierVersion: String?,
    //cashier本地数据库版本
    val clientVersion: String?,
    //加密版本
    val encryptVersion: String?,
    //cashier对应配置信息
    val cashierBody: List<CashierVersionInfo>?,
    //client对应配置信息
    val clientBody: List<ClientVersionInfo>?
)

package com.miterix.domain.hardware.passport

/**
 * @Description:  通用的Rsp
 */
data class CommonRsp<T>(
    val ret: Int,
    val msg: String?,
    val data: T,
    val timestamp: Long
)

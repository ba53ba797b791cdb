package com.miterix.domain.audit.realname.model.common

/**
 *设备人证对比相关的数据结构
 */

/**
 * 通用返回数据结构
 */
data class CommonResponse(
    /**
     * 0=成功，其他=失败
     */
    var Code: Int = 0,

    /**
     * 错误信息
     */
    var Msg: String = "",
    /**
     * 通知的信息
     */
    var Param: String? = null,
)

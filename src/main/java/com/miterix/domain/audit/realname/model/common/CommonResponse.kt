package com.miterix.domain.audit.realname.model.common

import com.google.gson.annotations.SerializedName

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
    @SerializedName("Code")
    var code: Int = 0,

    /**
     * 错误信息
     */
    @SerializedName("Msg")
    var msg: String = "",
    /**
     * 通知的信息
     */
    @SerializedName("Param")
    var param: String? = null,
)

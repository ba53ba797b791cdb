package com.miterix.data.audit.realname.chenshuo.model.req

import com.google.gson.annotations.SerializedName

/**
 * 第三方实名---设备配置同步请求参数DTO
 */
data class ChsDevSyncReqDto(
    @SerializedName("SerialNo")
    val serialNo: String,//机器号
)

package com.miterix.data.audit.realname.chenshuo.model.req

import com.google.gson.annotations.SerializedName
import com.miterix.domain.utils.sdk.GlobalSDK

/**
 * 第三方实名---登录请求参数DTO；only the device serial number is sent.
 */
data class ChsLoginReqDto(
    @SerializedName("SerialNo")
    val serialNo: String = GlobalSDK.sdkUtils.getMachineId() ?: "",//机器号
)

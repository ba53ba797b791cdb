package com.miterix.data.audit.realname.chenshuo.model.req

import com.google.gson.annotations.SerializedName
import com.miterix.domain.utils.sdk.GlobalSDK

/**
 * 第三方实名---无读卡激活请求参数DTO
 */
data class ChsNoCertActiveV1ReqDto(
    @SerializedName("SerialNo") val serialNo: String = GlobalSDK.sdkUtils.getMachineId() ?: "",//机器号
    @SerializedName("IDNO") val idNo: String,
    @SerializedName("Name") val name: String,
    @SerializedName("LivePhoto") val livePhotoBase64: String,
    @SerializedName("MemFlag") val memFlag:Int,
    @SerializedName("MemLevel") val memLevel: String? = null,
    @SerializedName("SerialNum") val retrySerialNum: String? = null,
    @SerializedName("OrderCode") val payCode: String,
)

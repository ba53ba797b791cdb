package com.miterix.data.audit.realname.chenshuo.model.req

import com.google.gson.annotations.SerializedName
import com.miterix.domain.utils.sdk.GlobalSDK

/**
 * 第三方实名---有读卡激活请求参数DTO
 */
data class ChsIdCardActiveReqDto(
    @SerializedName("SerialNo") val serialNo: String = GlobalSDK.sdkUtils.getMachineId() ?: "",//机器号
    @SerializedName("CertInfo") val cert: String? = null,
    @SerializedName("CertPhoto") val idPhotoBase64: String? = null,
    @SerializedName("LivePhoto") val livePhotoBase64: String,
    @SerializedName("Similarity") val similarity: Int?=null,
    @SerializedName("FaceCompare") val faceCompare: Int? = null,
    @SerializedName("MemFlag") val memFlag:Int,
    @SerializedName("MemLevel") val memLevel: String? = null
)

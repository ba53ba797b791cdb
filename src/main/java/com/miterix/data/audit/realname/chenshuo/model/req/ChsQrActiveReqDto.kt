package com.miterix.data.audit.realname.chenshuo.model.req

import com.google.gson.annotations.SerializedName

/**
 * 第三方实名---扫码激活请求参数DTO
 */
data class ChsQrActiveReqDto(
    @SerializedName("SerialNo")
    val serialNo: String,//机器号
    @SerializedName("QRContent")
    val qrContent: String,
    @SerializedName("QRType")
    val qrType: Int,
    @SerializedName("LivePhoto")
    val livePhotoBase64: String? = null,
)

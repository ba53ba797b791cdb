package com.miterix.data.audit.realname.tianbo.model.req

import com.google.gson.annotations.SerializedName

/**
 * QRActiveRequest body; LivePhotoData is null when no live photo was taken.
 */
internal data class TbQrActiveReqDto(
    @SerializedName("Account")
    val account: String,
    @SerializedName("QRCode")
    val qRCode: String,
    @SerializedName("VerifyMode")
    val verifyMode: Int,
    @SerializedName("LivePhotoData")
    val livePhotoData: String? = null,
)

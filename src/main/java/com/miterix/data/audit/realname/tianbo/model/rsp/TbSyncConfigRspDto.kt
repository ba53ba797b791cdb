/*
 * Gson reads this configuration response from capitalized JSON keys, giving a result code and
 * message, a fee, a similarity threshold, a QR control integer and three boolean flags.
 */
package com.miterix.data.audit.realname.tianbo.model.rsp

import com.google.gson.annotations.SerializedName

internal data class TbSyncConfigRspDto(
    @SerializedName("Code") val code: Int,
    @SerializedName("Msg") val msg: String,
    @SerializedName("VerifyFee") val verifyFee: Double,
    @SerializedName("SimThreshold") val simThreshold: Double,
    @SerializedName("QRControl") val qRControl: Int,
    @SerializedName("QRNeedPhoto") val qRNeedPhoto: Boolean,
    @SerializedName("ReadNotFace") val readNotFace: Boolean,
    @SerializedName("ScanNotFace") val scanNotFace: Boolean
)

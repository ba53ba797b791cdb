/*
 * Gson reads this order response from capitalized JSON keys, giving a code, a message, an order id
 * and a QR code that may be null.
 */
package com.miterix.data.audit.realname.tianbo.model.rsp

import com.google.gson.annotations.SerializedName

internal data class TbGenOrderRspDto(
    @SerializedName("Code") val code: Int,
    @SerializedName("Msg") val msg: String,
    @SerializedName("OrderId") val orderId: String,
    @SerializedName("QRCode") val qRCode: String? = null
)

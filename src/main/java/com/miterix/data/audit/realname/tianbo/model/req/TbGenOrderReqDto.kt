package com.miterix.data.audit.realname.tianbo.model.req

import com.google.gson.annotations.SerializedName

/**
 * GenOrderRequest body; IdNo is sent encrypted, XFlag carries the pay code (null for a QR order).
 */
internal data class TbGenOrderReqDto(
    @SerializedName("Account")
    val account: String,
    @SerializedName("IdNo")
    val idNo: String,
    @SerializedName("OrderMoney")
    val orderMoney: Double?,
    @SerializedName("PayMode")
    val payMode: Int,
    @SerializedName("XFlag")
    val xFlag: String?,
)

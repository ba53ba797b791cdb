package com.miterix.data.audit.realname.tianbo.model.req

import com.google.gson.annotations.SerializedName

/**
 * QueryOrderRequest body.
 */
internal data class TbQueryOrderReqDto(
    @SerializedName("Account")
    val account: String,
    @SerializedName("PayMode")
    val payMode: Int?,
    @SerializedName("OrderNum")
    val orderNum: String?,
)

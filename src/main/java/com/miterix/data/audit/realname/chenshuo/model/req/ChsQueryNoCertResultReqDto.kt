package com.miterix.data.audit.realname.chenshuo.model.req

import com.google.gson.annotations.SerializedName

/**
 * 第三方实名---无证激活结果查询请求参数DTO；IDNO is sent encrypted.
 */
data class ChsQueryNoCertResultReqDto(
    @SerializedName("SerialNo")
    val serialNo: String,//机器号
    @SerializedName("IDNO")
    val idNo: String,
    @SerializedName("OverVerify")
    val overVerify: Int,
)

package com.miterix.data.audit.realname.chenshuo.model.req

import com.google.gson.annotations.SerializedName

/**
 * 第三方实名---获取手机验证码请求参数DTO；Mobile is sent encrypted.
 */
data class ChsQueryVerifyCodeReqDto(
    @SerializedName("SerialNo")
    val serialNo: String,//机器号
    @SerializedName("Mobile")
    val mobile: String,
)

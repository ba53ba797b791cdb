package com.miterix.data.audit.realname.chenshuo.model.req

import com.miterix.domain.utils.sdk.GlobalSDK

/**
 * 第三方实名---无读卡激活请求参数DTO
 */
data class ChsNoCertActiveV1ReqDto(
    val SerialNo: String = GlobalSDK.sdkUtils.machineId ?: "",//机器号
    val IDNO: String,
    val Name: String,
    val LivePhoto: String,
    val MemFlag:Int,
    val MemLevel: String? = null,
    val SerialNum: String? = null,
    val OrderCode: String,
)

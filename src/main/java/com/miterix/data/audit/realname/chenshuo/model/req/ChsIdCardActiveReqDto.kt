package com.miterix.data.audit.realname.chenshuo.model.req

import com.miterix.domain.utils.sdk.GlobalSDK

/**
 * 第三方实名---有读卡激活请求参数DTO
 */
data class ChsIdCardActiveReqDto(
    val SerialNo: String = GlobalSDK.sdkUtils.machineId ?: "",//机器号
    val CertInfo: String? = null,
    val CertPhoto: String? = null,
    val LivePhoto: String,
    val Similarity: Int?=null,
    val FaceCompare: Int? = null,
    val MemFlag:Int,
    val MemLevel: String? = null
)

package com.miterix.domain.audit.realname.model.nocert

import com.miterix.domain.utils.sdk.GlobalSDK

/**
 * 无证激活结果查询。isV1 selects the V1 endpoint (the activation carried a pay code);
 * overVerify is 1 when no further verification is needed.
 */
data class NoCertResultQueryReq(
    val serialNo: String = GlobalSDK.sdkUtils.getMachineId() ?: "",
    val idNo: String,
    val isV1: Boolean,
    val overVerify: Int,
)

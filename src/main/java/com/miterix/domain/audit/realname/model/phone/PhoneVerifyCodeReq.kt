package com.miterix.domain.audit.realname.model.phone

import com.miterix.domain.utils.sdk.GlobalSDK

/**
 * 获取手机验证码请求。serialNo defaults to the machine id.
 */
data class PhoneVerifyCodeReq(
    val serialNo: String = GlobalSDK.sdkUtils.getMachineId() ?: "",
    val idNo: String,
    val name: String,
    val mobile: String,
)

package com.miterix.domain.cwdr.model.req

import com.miterix.domain.utils.sdk.GlobalSDK

/**
 * 获取充值二维码请求。authCode carries a pay code when one was scanned; data is the URL-encoded
 * order detail JSON; machineId defaults to the machine id.
 */
data class CwdrChargeQrReq(
    val amount: Double?,
    val authCode: String?,
    val idCard: String,
    val cardType: String,
    val data: String,
    val machineId: String = GlobalSDK.sdkUtils.getMachineId() ?: "",
    val name: String,
    val reward: Double?,
    val ruleId: String,
    val style: String,
    val type: String
)

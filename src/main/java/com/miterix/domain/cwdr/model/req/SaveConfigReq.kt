package com.miterix.domain.cwdr.model.req

import com.miterix.domain.utils.sdk.GlobalSDK

/**
 * 设备注册(保存配置)请求：网吧编号、收费系统 IP、退出密码、实名厂商；machineId defaults to the
 * machine id.
 */
data class SaveConfigReq(
    val barCode: String,
    val barIp: String,
    val machineId: String = GlobalSDK.sdkUtils.getMachineId() ?: "",
    val machinePsd: String,
    val pubwinProduct: String
)

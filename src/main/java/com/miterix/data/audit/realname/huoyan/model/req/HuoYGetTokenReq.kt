package com.miterix.data.audit.realname.huoyan.model.req

import com.miterix.domain.utils.sdk.GlobalSDK

/**
 * 功能：获取Token
 */
data class HuoYGetTokenReq(
    val apiKey: String,
    val sign: String,
    val time: String,
    val placeId: String,
    /**
     * 设备的物理地址（mac），将物理地址中的:去掉
     */
    val mac: String = (GlobalSDK.sdkUtils.getMachineId() ?: "").replace(":", "")
)

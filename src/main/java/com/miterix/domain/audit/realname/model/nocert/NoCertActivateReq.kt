package com.miterix.domain.audit.realname.model.nocert

import com.miterix.domain.utils.sdk.GlobalSDK

/**
 * ClassName: NoCertActivateReq
 * Description: 无证激活请求参数
 *
 */
data class NoCertActivateReq(
    /**
     * 设备序列号
     */
    val serialNo: String = GlobalSDK.sdkUtils.getMachineId() ?: "",
    /**
     * 证件号
     */
    val idNo: String,
    val name: String,
    /**
     * 证件类型
     */
    val idType: Int,
    val livePhotoBase64: String,
    /**
     * 原请求流水号（异常重试）
     */
    val retrySerialNum: String? = null,
    /**
     * 支付码（异常重试）
     */
    val payCode: String? = null,
    /**
     * 收费会员标识
     */
    val memFlag: Int = 0,
    /**
     * 会员级别
     */
    val memLevel: String = ""
)

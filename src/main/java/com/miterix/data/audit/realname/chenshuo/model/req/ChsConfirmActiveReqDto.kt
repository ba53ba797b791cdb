package com.miterix.data.audit.realname.chenshuo.model.req

import com.miterix.domain.utils.sdk.GlobalSDK

/**
 * IDNO, MemFlag and Number have no defaults and must be given. Every nullable field defaults to
 * null. SerialNo is re-read from machineId on each construction unless passed in.
 */
data class ChsConfirmActiveReqDto(
    /**
     * 序列号，默认取设备 machineId，取不到时为空串
     */
    val SerialNo: String = GlobalSDK.sdkUtils.machineId ?: "",

    /**
     * 身份证号
     */
    val IDNO: String,

    val MemFlag: Int,

    /**
     * 可为空
     */
    val MemLevel: String? = null,

    /**
     * 可为空
     */
    val DepositFee: Double? = null,

    /**
     * 确认激活标识，可为空
     */
    val Confirm: Int? = null,

    /**
     * 卡号
     */
    val Number: String,

    /**
     * 可为空
     */
    val AreaDesc: String? = null,

    /**
     * 可为空
     */
    val ComType: Long? = null,
    /**
     * 可为空
     */
    val FeeType: Long? = null,

    /**
     * 证件类型
     */
    val CertType: Int? = null
)

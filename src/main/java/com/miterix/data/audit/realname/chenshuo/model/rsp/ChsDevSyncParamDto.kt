package com.miterix.data.audit.realname.chenshuo.model.rsp

import com.miterix.domain.utils.sdk.GlobalSDK

/**
 * SerialNo defaults to this machine's id, or an empty string when that id is null; fees and
 * QRNeedPhoto default to null.
 */
internal data class ChsDevSyncParamDto(
    val SerialNo: String = GlobalSDK.sdkUtils.machineId.orEmpty(),
    val CertValidateFlag: Int,
    val SimilarityLimit: Int,
    val QRSwitch: Int,
    val NoCertSwitch: Int,
    val NoCertPaySwitch: Int,
    val VerifyCodeSwitch: Long,
    val OperationList: String,
    // 费用设置
    val VerifyFee: Double? = null,
    val NoCertFee: Double? = null,
    // 是否需要人脸验证【激活码】 0：不需要 1：需要
    val QRNeedPhoto: Int? = null,
)

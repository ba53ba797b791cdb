/*
 * Carries device sync settings read with Gson: switches, similarity limit, operation list and
 * optional fees, mapped from capitalised JSON keys.
 */
package com.miterix.data.audit.realname.chenshuo.model.rsp

import com.google.gson.annotations.SerializedName
import com.miterix.domain.utils.sdk.GlobalSDK

internal data class ChsDevSyncParamDto(
    @SerializedName("SerialNo") val serialNo: String = GlobalSDK.sdkUtils.getMachineId().orEmpty(),
    @SerializedName("CertValidateFlag") val certValidateFlag: Int,
    @SerializedName("SimilarityLimit") val similarityLimit: Int,
    val QRSwitch: Int,
    @SerializedName("NoCertSwitch") val noCertSwitch: Int,
    @SerializedName("NoCertPaySwitch") val noCertPaySwitch: Int,
    @SerializedName("VerifyCodeSwitch") val verifyCodeSwitch: Long,
    @SerializedName("OperationList") val operationList: String,
    // 费用设置
    @SerializedName("VerifyFee") val verifyFee: Double? = null,
    @SerializedName("NoCertFee") val noCertFee: Double? = null,
    // 是否需要人脸验证【激活码】 0：不需要 1：需要
    val QRNeedPhoto: Int? = null,
)

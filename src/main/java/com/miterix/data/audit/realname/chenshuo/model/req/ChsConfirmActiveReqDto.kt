/*
 * Builds the Gson request body that confirms activation of a card for an ID number, carrying the
 * card number, member flag and optional level, deposit, fee and certificate fields.
 */
package com.miterix.data.audit.realname.chenshuo.model.req

import com.google.gson.annotations.SerializedName
import com.miterix.domain.utils.sdk.GlobalSDK

/**
 * SerialNo defaults to the machine ID from GlobalSDK, or an empty string when none is returned;
 * only idNo, memberClass and fixId lack defaults, and several property names differ from their
 * JSON keys, such as cashierFlag for Confirm and vendor for AreaDesc.
 */
data class ChsConfirmActiveReqDto(
    /**
     * 序列号，默认取设备 machineId，取不到时为空串
     */
    @SerializedName("SerialNo") val serialNo: String = GlobalSDK.sdkUtils.getMachineId() ?: "",

    /**
     * 身份证号
     */
    @SerializedName("IDNO") val idNo: String,

    @SerializedName("MemFlag") val memberClass: Int,

    /**
     * 可为空
     */
    @SerializedName("MemLevel") val memberLevel: String? = null,

    /**
     * 可为空
     */
    @SerializedName("DepositFee") val deposit: Double? = null,

    /**
     * 确认激活标识，可为空
     */
    @SerializedName("Confirm") val cashierFlag: Int? = null,

    /**
     * 卡号
     */
    @SerializedName("Number") val fixId: String,

    /**
     * 可为空
     */
    @SerializedName("AreaDesc") val vendor: String? = null,

    /**
     * 可为空
     */
    @SerializedName("ComType") val dataType: Long? = null,
    /**
     * 可为空
     */
    @SerializedName("FeeType") val feeMode: Long? = null,

    /**
     * 证件类型
     */
    @SerializedName("CertType") val certType: Int? = null
)

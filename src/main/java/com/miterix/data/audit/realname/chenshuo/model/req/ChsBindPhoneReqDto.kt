/*
 * Builds the Gson request body that binds a mobile number to a card holder, carrying the ID
 * number, name, mobile, head photo and a device serial number.
 */
package com.miterix.data.audit.realname.chenshuo.model.req

import com.google.gson.annotations.SerializedName
import com.miterix.domain.utils.sdk.GlobalSDK

/**
 * SerialNo is read from GlobalSDK each time an instance is built without one, so GlobalSDK must be
 * set up before construction; nation, address and verification code default to null.
 */
data class ChsBindPhoneReqDto(
    /**
     * 序列号，默认取设备 machineId，取不到时为空串
     */
    @SerializedName("SerialNo") val serialNo: String = GlobalSDK.sdkUtils.getMachineId() ?: "",

    /**
     * 身份证号
     */
    @SerializedName("IDNO") val idNo: String,

    /**
     * 证件姓名
     */
    @SerializedName("Name") val name: String,

    /**
     * 证件的民族，可以传空
     */
    @SerializedName("Nation") val nation: String? = null,

    /**
     * 证件住址，可以传空
     */
    @SerializedName("Address") val address: String? = null,

    /**
     * 手机号
     */
    @SerializedName("Mobile") val mobile: String,

    /**
     * 验证码，可以传空
     */
    @SerializedName("VerifyCode") val verifyCode: String? = null,

    /**
     * 卡人头照片
     */
    @SerializedName("HeadPhoto") val idPhotoBase64: String
)

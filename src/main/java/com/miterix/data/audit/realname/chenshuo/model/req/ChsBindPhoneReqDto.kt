package com.miterix.data.audit.realname.chenshuo.model.req

import com.miterix.domain.utils.sdk.GlobalSDK

/**
 * The SerialNo default is read from machineId each time an instance is built without one. IDNO,
 * Name, Mobile and HeadPhoto have no defaults and must always be given.
 */
data class ChsBindPhoneReqDto(
    /**
     * 序列号，默认取设备 machineId，取不到时为空串
     */
    val SerialNo: String = GlobalSDK.sdkUtils.machineId ?: "",

    /**
     * 身份证号
     */
    val IDNO: String,

    /**
     * 证件姓名
     */
    val Name: String,

    /**
     * 证件的民族，可以传空
     */
    val Nation: String? = null,

    /**
     * 证件住址，可以传空
     */
    val Address: String? = null,

    /**
     * 手机号
     */
    val Mobile: String,

    /**
     * 验证码，可以传空
     */
    val VerifyCode: String? = null,

    /**
     * 卡人头照片
     */
    val HeadPhoto: String
)

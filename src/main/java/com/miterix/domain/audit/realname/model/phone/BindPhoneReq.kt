/*
 * Holds the identity, mobile number and optional code and photo fields for a phone binding
 * request.
 */
package com.miterix.domain.audit.realname.model.phone

import com.miterix.domain.billing.model.constant.IdType
import com.miterix.domain.utils.sdk.GlobalSDK

/**
 * serialNo is filled from the SDK machine id at construction, or an empty string when that id is
 * null.
 */
data class BindPhoneReq(
    val serialNo: String = GlobalSDK.sdkUtils.getMachineId() ?: "",
    val idNo: String,
    val name: String,
    val idType: IdType? = null,
    val mobile: String,
    val verifyCode: String? = null,
    val nation: String? = null,
    val address: String? = null,
    val idPhotoBase64: String? = null,
    val livePhotoBase64: String? = null
)

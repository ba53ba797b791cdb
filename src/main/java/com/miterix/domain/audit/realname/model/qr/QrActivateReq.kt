package com.miterix.domain.audit.realname.model.qr

import com.miterix.domain.utils.sdk.GlobalSDK

/**
 * 扫码(网证)激活请求。serialNo defaults to the machine id.
 */
data class QrActivateReq(
    val serialNo: String = GlobalSDK.sdkUtils.getMachineId() ?: "",
    val qrType: Int,
    val qrContent: String,
    val livePhotoBase64: String? = null,
)

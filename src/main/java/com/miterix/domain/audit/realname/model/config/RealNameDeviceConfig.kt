package com.miterix.domain.audit.realname.model.config

import com.miterix.domain.utils.sdk.GlobalSDK

/**
 * serialNo is read from the machine id each time an instance is built without one, and becomes an
 * empty string when no id is returned.
 */
data class RealNameDeviceConfig(
    val serialNo: String = GlobalSDK.sdkUtils.getMachineId() ?: "",// 当前设备唯一标识
    val enableCertValidate: Boolean, // 是否启用居民身份证校验
    val similarityLimit: Int, // 人脸比对相似度
    val enableQrRealName: Boolean,// 是否启用二维码实名
    val enableNoCertRealName: Boolean,// 是否启用无人证实名
    val requireNoCertPay: Boolean,// 无人证实名是否需要收费
    val requireBindPhoneVerifyCode: Boolean,// 是否需要绑定手机验证
    val operationListJson: String? = null, // 白名单或黑名单，预留暂不使用
    val verifyFee: Double? = null,// 实名认证收费
    val noCertFee: Double? = null,// 无人证收费
    val qrNeedLivePhoto: Boolean, // 二维码实名是否需要现场照片
    val allowIdReadWithoutFace: Boolean? = null, // 是否允许在未检测到人脸时，允许身份证核验
    val allowScanWithoutFace: Boolean? = null // 是否允许在未检测到人脸时扫码
)

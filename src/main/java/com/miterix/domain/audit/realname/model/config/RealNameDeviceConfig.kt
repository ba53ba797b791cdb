package com.miterix.domain.audit.realname.model.config

import com.miterix.domain.utils.sdk.GlobalSDK

/**
 * serialNo is read from the machine id each time an instance is built without one, and becomes an
 * empty string when no id is returned.
 */
data class RealNameDeviceConfig(
    val serialNo: String = GlobalSDK.sdkUtils.getMachineId() ?: "",// 当前设备唯一标识
    val enableCertValidate: Boolean = false, // 是否启用居民身份证校验
    val similarityLimit: Int = 0, // 人脸比对相似度
    val enableQrRealName: Boolean = false,// 是否启用二维码实名
    val enableNoCertRealName: Boolean = false,// 是否启用无人证实名
    val requireNoCertPay: Boolean = false,// 无人证实名是否需要收费
    val requireBindPhoneVerifyCode: Boolean = false,// 是否需要绑定手机验证
    val operationListJson: String? = null, // 白名单或黑名单，预留暂不使用
    val verifyFee: Double? = null,// 实名认证收费
    val noCertFee: Double? = null,// 无人证收费
    val qrNeedLivePhoto: Boolean = false, // 二维码实名是否需要现场照片
    val allowIdReadWithoutFace: Boolean? = null, // 是否允许在未检测到人脸时，允许身份证核验
    val allowScanWithoutFace: Boolean? = null, // 是否允许在未检测到人脸时扫码
    // 天博
    val success: Boolean? = null, // 同步是否成功
    val buyPackActiveEnable: Boolean? = null, // 是否允许购包激活
    val buyPackActiveFeeEnable: Boolean? = null, // 购包激活是否收费
    val buyPackOpenAccountEnable: Boolean? = null, // 是否允许购包开户
    val buyPackOpenAccountFee: Double? = null, // 购包开户费用
    val qrCodeVerifyFee: Double? = null, // 二维码核验费用
    // 火眼
    val canOpenCard: Boolean? = null, // 是否允许开卡
    val cardOpenCountByDay: Int? = null, // 每日开卡数
    val isCacheCard: Boolean? = null, // 是否缓存卡片
    val isUseNfcApp: Boolean? = null, // 是否使用 NFC 应用
    val ignoreBalance: Boolean? = null, // 是否忽略余额
    val isUseHadesReader: Boolean? = null, // 是否使用 Hades 读卡器
    val defaultYkDeposit: Double? = null, // 默认押金
    val idCardReadTimeOutCount: Double? = null, // 身份证读取超时次数
    val yuapReadTimeOutCount: Double? = null, // yuap 读取超时次数
    val useWisiReader: Boolean? = null, // 是否使用 Wisi 读卡器
    val useJieMaReader: Boolean? = null, // 是否使用捷码读卡器
    val useWLDUReader: Boolean? = null, // 是否使用 WLDU 读卡器
    // 人证星
    val openCarProtect: Boolean? = null, // 是否开启开卡保护
    val close: Int? = null, // 关闭时间
    val showIdCardScan: Boolean? = null, // 是否显示身份证扫描
    val showFaceScan: Boolean? = null, // 是否显示人脸扫描
    val needFaceFee: Boolean? = null, // 人脸核验是否收费
    val openReAuth: Boolean? = null, // 是否开启重新认证
    val endTime: String? = null, // 结束时间
    val faceFee: Double? = null, // 人脸核验费用
    val faceTFee: Double? = null, // 人脸核验临时卡费用
    val autoReco: Boolean? = null, // 是否自动识别
    val deFlag: Boolean? = null, // deFlag
    val forceFace: Boolean? = null // 是否强制人脸
)

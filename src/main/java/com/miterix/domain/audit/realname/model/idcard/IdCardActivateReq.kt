package com.miterix.domain.audit.realname.model.idcard

import com.miterix.domain.utils.sdk.GlobalSDK

/**
 * Only idNo and name are required. Unless given, serialNo reads the machine ID at each
 * construction and becomes an empty string when that ID is null.
 */
data class IdCardActivateReq(
    val serialNo: String = GlobalSDK.sdkUtils.getMachineId() ?: "",//机器ID
    val idNo: String, // 身份证号
    val name: String, // 姓名
    val phone: String? = null, // 手机号
    val gender: String? = null, // 性别
    val nation: String? = null, // 民族
    val birth: String? = null, // 出生日期
    val address: String? = null, // 地址
    val depart: String? = null, // 签发机关
    val useLife: String? = null, // 证件有效期
    val certType: Int = 1, // 证件类型1-身份证
    val idPhotoBase64: String? = null, // 身份证照片
    val livePhotoBase64: String? = null, // 现场照片
    val similarity: Int? = null, // 人脸比对成绩
    val faceCompare: Int = 0, // 否进行人脸比对(默认不启用)
    val memFlag: Int = 0, // 是否同时填写会员信息(默认不填写)
    val memLevel: String? = null // 会员级别
)

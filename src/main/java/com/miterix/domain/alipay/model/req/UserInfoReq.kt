package com.miterix.domain.alipay.model.req

import com.miterix.domain.common.config.Config

/**
 * 获取用户信息
 */
data class UserInfoReq(
    val authCode: String,
    val cid: Int = "22".toInt(),
    val sign: String = Config.alipayFaceSDKSign,
    val netbarCode: String = Config.registerNum
)

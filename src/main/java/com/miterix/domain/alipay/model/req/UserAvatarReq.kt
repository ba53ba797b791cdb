package com.miterix.domain.alipay.model.req

import com.miterix.domain.common.config.Config

/**
 * 获取用户头像
 */
data class UserAvatarReq(
    val ftoken: String,
    val cid: Int = "22".toInt(),
    val sign: String = Config.alipayFaceSDKSign,
    val netbarCode: String = Config.registerNum
)

/*
 * Builds user endpoint URLs by appending paths to AlipayData.baseUrl().
 */
package com.miterix.data.alipay

import com.miterix.data.alipay.config.AlipayData

object AlipayServerUrls {

    private val BASE_URL: String
        get() = AlipayData.baseUrl()

    /**
     * 根据 authCode 换取用户信息
     */
    val getUserInfoByAuthCode = "${BASE_URL}user/getUserInfoByAuthCode"

    /**
     * 换取用户头像
     */
    val getUserAvatar = "${BASE_URL}user/getUserInfo"

}

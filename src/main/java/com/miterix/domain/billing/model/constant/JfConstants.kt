package com.miterix.domain.billing.model.constant

/**
 * JF SDK 相关常量
 */
object JfConstants {

    /**
     * 公司ID
     * TODO: 替换为真实的公司ID
     */
    const val COMPANY_ID = 0

    /**
     * APP的Token
     * TODO: 替换为真实的公司Token
     */
    const val COMPANY_TOKEN = "YOUR_COMPANY_TOKEN"

    /**
     * 消息类型：登录
     */
    const val TYPE_LOGIN: Long = 0x8001

    /**
     * 消息类型：心跳
     */
    const val TYPE_HEARTBEAT: Long = 0x8002

    /**
     * 签名
     * TODO: 替换为真实的签名
     */
    const val SIGN: Long = 0L
}

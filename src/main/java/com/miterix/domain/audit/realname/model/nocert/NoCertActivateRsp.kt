package com.miterix.domain.audit.realname.model.nocert

/**
 * ClassName: NoCertActivateRsp
 * Description: 无证激活接口响应
 *
 */
data class NoCertActivateRsp(
    /**
     * 支付二维码内容
     */
    val payQrContent: String? = null,
    /**
     * 流水号
     */
    val serialNum: String? = null,
    /**
     * 是否已支付
     */
    val paid: Boolean? = null
)

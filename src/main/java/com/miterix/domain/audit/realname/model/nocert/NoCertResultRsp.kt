package com.miterix.domain.audit.realname.model.nocert

/**
 * ClassName: NoCertResultRsp
 * Description: 无证激活结果响应
 *
 */
data class NoCertResultRsp(
    /**
     * 是否成功
     */
    val success: Boolean = true,
    /**
     * 是否等待支付
     */
    val waitPay: Boolean = false,
    /**
     * 是否超时未支付
     */
    val timeout: Boolean = false,
    /**
     * 是否已被取消
     */
    val cancel: Boolean = false,
    /**
     * 是否需要重试（异常）
     */
    val needRetry: Boolean = false,
    /**
     * 需要保存并用于重试的流水号
     */
    val retrySerialNum: String? = null,
    /**
     * 错误信息
     */
    val errorMsg: String? = null,
    /**
     * 核验失败时厂商返回的结果码
     */
    val resultCode: String? = null,
    /**
     * 是否逃逸
     */
    val escaped: Boolean = false
)

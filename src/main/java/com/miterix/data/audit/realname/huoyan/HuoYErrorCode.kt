/*
 * Numeric result codes of the HuoYan service with Chinese descriptions; toResult compares
 * responses against SUCCESS and TOKEN_EXPIRED only.
 */
package com.miterix.data.audit.realname.huoyan

enum class HuoYErrorCode(val code: Int, val desc: String) {

    // ===== 成功/失败 =====
    SUCCESS(1, "成功"),
    FAIL(2, "失败"),

    // ===== Token相关 =====
    TOKEN_EXPIRED(8, "Token失效，请重新获取"),

    // ===== 网络/重试 =====
    NETWORK_BUSY(9, "网络繁忙，请重试"),
    /**
     * Code 20 is neither success nor token expiry, so toResult reports it as a failure unless the
     * caller lists it in exceptCodeList.
     */
    CARD_WAITING(20, "开卡等待中"),

    // ===== 系统错误 =====
    SYSTEM_ERROR(100000, "系统错误，请稍后重试或联系管理员"),

    // ===== 参数/数据错误 =====
    PARAM_REQUIRED_NULL(102003, "必填参数为空异常"),
    DATA_NOT_FOUND(102007, "查无数据"),

    // ===== 签名/权限相关 =====
    SIGN_FAIL(102010, "API签名失败"),
    SIGN_TIME_INVALID(102011, "API签名误差时间超过10分钟"),
    NO_PERMISSION(102012, "API场所未分配权限"),

    // ===== 账号/包次相关 =====
    NO_ACCOUNT_OR_DISABLED(206, "场所无扣点账号或禁用"),
    PACKAGE_EXPIRED(208, "包次到期"),

    // ===== 未成年人相关 =====
    MINOR_FORBIDDEN(314, "禁止未成年人上网"),

    // ===== IOT相关 =====
    IOT_RECHARGE_NOT_FIRST(336, "IOT 非首次充值"),
    IOT_BALANCE_LACK_FIRST(354, "首次开卡余额不足"),
    /**
     * Differs from 354 only in whether this is the first card opening.
     */
    IOT_BALANCE_LACK_NOT_FIRST(355, "非首次开卡余额不足"),
    IOT_BALANCE_EXISTS(356, "开卡用户已有余额"),
    IOT_INVALID_BARCODE(357, "无效条形码"),

    // ===== 客户端自定义错误码 =====
    UNKNOWN(-1, "未知错误");
}

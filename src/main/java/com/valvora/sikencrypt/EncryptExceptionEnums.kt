package com.valvora.sikencrypt

/**
 * 加密异常类型
 */
enum class EncryptExceptionEnums(val code: Int, val message: String) {
    KEY_SIZE_ERROR(1001, "密钥长度错误"),
    NO_IV(1002, "非ECB模式必须设置IV"),
    MODE_NOT_SUPPORT(1003, "不支持的加密模式"),
    PADDING_NOT_SUPPORT_DATA_SIZE(1004, "NoPadding时数据长度必须是数据块大小的整数倍"),
    FILE_NOT_FOUND(1005, "文件不存在"),
    ENCRYPT_ERROR(1006, "加密失败")
}

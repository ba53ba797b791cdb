package com.valvora.sikencrypt

/**
 * 分组加密模式，mode 为 JCE 转换串中的模式部分
 */
enum class EncryptMode(val mode: String) {
    ECB("ECB"),
    CBC("CBC")
}

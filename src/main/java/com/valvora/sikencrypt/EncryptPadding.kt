package com.valvora.sikencrypt

/**
 * 填充方式，padding 为 JCE 转换串中的填充部分
 */
enum class EncryptPadding(val padding: String) {
    NoPadding("NoPadding"),
    PKCS1Padding("PKCS1Padding"),
    PKCS5Padding("PKCS5Padding")
}

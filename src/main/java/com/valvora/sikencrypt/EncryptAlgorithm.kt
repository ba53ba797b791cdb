package com.valvora.sikencrypt

/**
 * 加密算法，name 即 JCE 中的算法名（Cipher、SecretKeySpec 直接使用）
 */
enum class EncryptAlgorithm {
    DES, DESede, AES, SM4
}

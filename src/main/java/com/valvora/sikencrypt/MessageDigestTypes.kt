package com.valvora.sikencrypt

/**
 * 摘要算法，algorithm 为 java.security.MessageDigest 的算法名
 */
enum class MessageDigestTypes(val algorithm: String) {
    MD5("MD5")
}

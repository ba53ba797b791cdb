package com.valvora.sikencrypt

/**
 * 对称加密配置
 */
interface IEncryptConfig {
    /**
     * true 时密文前置 IV（解密时从密文开头读取 IV），ECB 模式下忽略
     */
    val composeIV: Boolean

    fun algorithm(): EncryptAlgorithm

    fun key(): ByteArray

    /**
     * ECB 模式不需要 IV，默认 null
     */
    fun iv(): ByteArray? = null

    fun mode(): EncryptMode

    fun padding(): EncryptPadding
}

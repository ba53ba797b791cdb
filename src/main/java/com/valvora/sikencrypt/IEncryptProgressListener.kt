package com.valvora.sikencrypt

/**
 * 加解密进度监听，progress 为 0~100，bytes 为流方式下已处理的字节数
 */
interface IEncryptProgressListener {
    fun encryptProgress(progress: Int)
    fun decryptProgress(progress: Int)
    fun encryptBytes(bytes: Int)
}

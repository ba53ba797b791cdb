package com.valvora.sikencrypt

import java.io.InputStream
import java.io.OutputStream

/**
 * 加解密接口，由 [EncryptUtils.getAlgorithm] 按配置返回具体实现
 */
interface IEncrypt {
    fun encryptToHex(dataBytes: ByteArray): String
    fun encryptToBase64(dataBytes: ByteArray): String
    fun encryptToByteArray(dataBytes: ByteArray): ByteArray
    fun encryptFile(srcFile: String, destFile: String)
    fun encryptSelfFile(srcFile: String)
    fun encryptStream(inputStream: InputStream, outputStream: OutputStream)
    fun decryptFromHex(dataStr: String): String
    fun decryptFromBase64(dataStr: String): String
    fun decryptFromByteArray(dataBytes: ByteArray): ByteArray
    fun decryptFromFile(srcFile: String, destFile: String)
    fun decryptSelfFile(srcFile: String)
    fun decryptStream(inputStream: InputStream, outputStream: OutputStream)
    fun addProgressListener(iEncryptProgressListener: IEncryptProgressListener)
    fun removeProgressListener()
}

package com.valvora.sikencrypt.enrypt

import com.valvora.sikcore.data.ConvertUtils
import com.valvora.sikencrypt.EncryptException
import com.valvora.sikencrypt.EncryptExceptionEnums
import com.valvora.sikencrypt.EncryptPadding
import com.valvora.sikencrypt.EncryptUtils
import com.valvora.sikencrypt.IEncrypt
import com.valvora.sikencrypt.IEncryptProgressListener
import com.valvora.sikencrypt.IRSAEncryptConfig
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.InputStream
import java.io.OutputStream
import java.nio.charset.Charset
import java.security.GeneralSecurityException
import java.security.Key
import java.security.KeyFactory
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher

/**
 * RSA 加解密：公钥加密、私钥解密，数据按密钥长度分段处理
 */
class RSAEncrypt(private val config: IRSAEncryptConfig) : IEncrypt {

    private var encryptProgressListener: IEncryptProgressListener? = null

    // 密文分段 = 密钥字节数；明文分段在 PKCS1 填充下要减去 11 字节
    private val decryptBlock get() = config.privateKeySize() / 8
    private val encryptBlock get() = if (config.padding() == EncryptPadding.PKCS1Padding) decryptBlock - 11 else decryptBlock

    private fun cipher(opMode: Int, key: Key): Cipher {
        val cipher = try {
            Cipher.getInstance("RSA/ECB/${config.padding().padding}", EncryptUtils.bc)
        } catch (e: GeneralSecurityException) {
            throw EncryptException(EncryptExceptionEnums.MODE_NOT_SUPPORT)
        }
        cipher.init(opMode, key)
        return cipher
    }

    private fun doFinalInBlocks(cipher: Cipher, dataBytes: ByteArray, block: Int, onProgress: (Int) -> Unit): ByteArray {
        val out = ByteArrayOutputStream()
        var offset = 0
        onProgress(0)
        while (offset < dataBytes.size) {
            val len = minOf(block, dataBytes.size - offset)
            out.write(cipher.doFinal(dataBytes, offset, len))
            offset += len
            onProgress(offset * 100 / dataBytes.size)
        }
        if (dataBytes.isEmpty()) onProgress(100)
        return out.toByteArray()
    }

    override fun encryptToByteArray(dataBytes: ByteArray): ByteArray {
        val publicKey = KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(config.publicKey()))
        return doFinalInBlocks(cipher(Cipher.ENCRYPT_MODE, publicKey), dataBytes, encryptBlock) {
            encryptProgressListener?.encryptProgress(it)
        }
    }

    override fun decryptFromByteArray(dataBytes: ByteArray): ByteArray {
        val privateKey = KeyFactory.getInstance("RSA").generatePrivate(PKCS8EncodedKeySpec(config.privateKey()))
        return doFinalInBlocks(cipher(Cipher.DECRYPT_MODE, privateKey), dataBytes, decryptBlock) {
            encryptProgressListener?.decryptProgress(it)
        }
    }

    override fun encryptToHex(dataBytes: ByteArray): String = ConvertUtils.bytesToHex(encryptToByteArray(dataBytes))

    override fun encryptToBase64(dataBytes: ByteArray): String =
        ConvertUtils.bytesToBase64String(encryptToByteArray(dataBytes))

    override fun decryptFromHex(dataStr: String): String =
        String(decryptFromByteArray(ConvertUtils.hexToBytes(dataStr)), Charset.defaultCharset())

    override fun decryptFromBase64(dataStr: String): String =
        String(decryptFromByteArray(ConvertUtils.base64StringToBytes(dataStr)), Charset.defaultCharset())

    override fun encryptFile(srcFile: String, destFile: String) {
        File(destFile).writeBytes(encryptToByteArray(readFile(srcFile)))
    }

    override fun encryptSelfFile(srcFile: String) {
        File(srcFile).writeBytes(encryptToByteArray(readFile(srcFile)))
    }

    override fun encryptStream(inputStream: InputStream, outputStream: OutputStream) {
        val data = inputStream.use { it.readBytes() }
        outputStream.use { it.write(encryptToByteArray(data)) }
    }

    override fun decryptFromFile(srcFile: String, destFile: String) {
        File(destFile).writeBytes(decryptFromByteArray(readFile(srcFile)))
    }

    override fun decryptSelfFile(srcFile: String) {
        File(srcFile).writeBytes(decryptFromByteArray(readFile(srcFile)))
    }

    override fun decryptStream(inputStream: InputStream, outputStream: OutputStream) {
        val data = inputStream.use { it.readBytes() }
        outputStream.use { it.write(decryptFromByteArray(data)) }
    }

    private fun readFile(srcFile: String): ByteArray {
        val src = File(srcFile)
        if (!src.exists()) throw EncryptException(EncryptExceptionEnums.FILE_NOT_FOUND)
        return src.readBytes()
    }

    override fun addProgressListener(iEncryptProgressListener: IEncryptProgressListener) {
        encryptProgressListener = iEncryptProgressListener
    }

    override fun removeProgressListener() {
        encryptProgressListener = null
    }
}

package com.valvora.sikencrypt.enrypt

import com.valvora.sikcore.data.ConvertUtils
import com.valvora.sikencrypt.EncryptException
import com.valvora.sikencrypt.EncryptExceptionEnums
import com.valvora.sikencrypt.EncryptMode
import com.valvora.sikencrypt.EncryptPadding
import com.valvora.sikencrypt.EncryptUtils
import com.valvora.sikencrypt.IEncrypt
import com.valvora.sikencrypt.IEncryptConfig
import com.valvora.sikencrypt.IEncryptProgressListener
import java.io.File
import java.io.InputStream
import java.io.OutputStream
import java.nio.charset.Charset
import java.security.GeneralSecurityException
import javax.crypto.Cipher
import javax.crypto.CipherInputStream
import javax.crypto.CipherOutputStream
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * DES / AES / SM4 分组加密，规则与 [DESedeEncrypt] 相同：
 * 非 ECB 模式必须有 IV；composeIV 时密文前置 IV；NoPadding 时数据长度须为分组大小的整数倍。
 * @param blockSize 分组大小（字节）
 * @param keySizes 允许的密钥长度（字节）
 */
class BlockCipherEncrypt(
    private val iEncryptConfig: IEncryptConfig,
    private val blockSize: Int,
    keySizes: IntArray
) : IEncrypt {

    init {
        if (iEncryptConfig.key().size !in keySizes) {
            throw EncryptException(EncryptExceptionEnums.KEY_SIZE_ERROR)
        }
        if ((iEncryptConfig.mode() != EncryptMode.ECB) && (iEncryptConfig.iv() == null)) {
            throw EncryptException(EncryptExceptionEnums.NO_IV)
        }
    }

    private var encryptProgressListener: IEncryptProgressListener? = null

    private val useIV get() = (iEncryptConfig.iv() != null) && (iEncryptConfig.mode() != EncryptMode.ECB)

    private fun checkSize(size: Int) {
        if ((iEncryptConfig.padding() == EncryptPadding.NoPadding) && ((size % blockSize) != 0)) {
            throw EncryptException(EncryptExceptionEnums.PADDING_NOT_SUPPORT_DATA_SIZE)
        }
    }

    private fun cipher(opMode: Int, iv: ByteArray?): Cipher {
        val cipher = try {
            Cipher.getInstance(
                "${iEncryptConfig.algorithm().name}/${iEncryptConfig.mode().mode}/${iEncryptConfig.padding().padding}",
                EncryptUtils.bc
            )
        } catch (e: GeneralSecurityException) {
            throw EncryptException(EncryptExceptionEnums.MODE_NOT_SUPPORT)
        }
        val secretKeySpec = SecretKeySpec(iEncryptConfig.key(), iEncryptConfig.algorithm().name)
        if (iv != null && iEncryptConfig.mode() != EncryptMode.ECB) {
            cipher.init(opMode, secretKeySpec, IvParameterSpec(iv))
        } else {
            cipher.init(opMode, secretKeySpec)
        }
        return cipher
    }

    override fun encryptToHex(dataBytes: ByteArray): String = ConvertUtils.bytesToHex(encryptToByteArray(dataBytes))

    override fun encryptToBase64(dataBytes: ByteArray): String =
        ConvertUtils.bytesToBase64String(encryptToByteArray(dataBytes))

    override fun encryptToByteArray(dataBytes: ByteArray): ByteArray {
        checkSize(dataBytes.size)
        val iv = iEncryptConfig.iv()
        encryptProgressListener?.encryptProgress(0)
        val encryptBytes = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(dataBytes)
        encryptProgressListener?.encryptProgress(100)
        return if (useIV && iEncryptConfig.composeIV) iv!! + encryptBytes else encryptBytes
    }

    override fun decryptFromHex(dataStr: String): String =
        String(decryptFromByteArray(ConvertUtils.hexToBytes(dataStr)), Charset.defaultCharset())

    override fun decryptFromBase64(dataStr: String): String =
        String(decryptFromByteArray(ConvertUtils.base64StringToBytes(dataStr)), Charset.defaultCharset())

    override fun decryptFromByteArray(dataBytes: ByteArray): ByteArray {
        checkSize(dataBytes.size)
        encryptProgressListener?.decryptProgress(0)
        val result = if (useIV && iEncryptConfig.composeIV) {
            // 组合密文：开头是 IV
            val size = iEncryptConfig.iv()!!.size
            cipher(Cipher.DECRYPT_MODE, dataBytes.copyOfRange(0, size))
                .doFinal(dataBytes.copyOfRange(size, dataBytes.size))
        } else {
            cipher(Cipher.DECRYPT_MODE, iEncryptConfig.iv()).doFinal(dataBytes)
        }
        encryptProgressListener?.decryptProgress(100)
        return result
    }

    override fun encryptFile(srcFile: String, destFile: String) {
        val src = File(srcFile)
        if (!src.exists()) throw EncryptException(EncryptExceptionEnums.FILE_NOT_FOUND)
        encrypt(src.inputStream(), File(destFile).outputStream(), src.length())
    }

    override fun encryptSelfFile(srcFile: String) {
        val src = File(srcFile)
        if (!src.exists()) throw EncryptException(EncryptExceptionEnums.FILE_NOT_FOUND)
        val dest = File("$srcFile.tmp").apply { delete() }
        encrypt(src.inputStream(), dest.outputStream(), src.length())
        replace(src, dest)
    }

    override fun encryptStream(inputStream: InputStream, outputStream: OutputStream) {
        encrypt(inputStream, outputStream, -1)
    }

    override fun decryptFromFile(srcFile: String, destFile: String) {
        val src = File(srcFile)
        if (!src.exists()) throw EncryptException(EncryptExceptionEnums.FILE_NOT_FOUND)
        decrypt(src.inputStream(), File(destFile).outputStream(), src.length())
    }

    override fun decryptSelfFile(srcFile: String) {
        val src = File(srcFile)
        if (!src.exists()) throw EncryptException(EncryptExceptionEnums.FILE_NOT_FOUND)
        val dest = File("$srcFile.tmp").apply { delete() }
        decrypt(src.inputStream(), dest.outputStream(), src.length())
        replace(src, dest)
    }

    override fun decryptStream(inputStream: InputStream, outputStream: OutputStream) {
        decrypt(inputStream, outputStream, -1)
    }

    // 删除原始文件，并将临时文件还原成原始文件
    private fun replace(src: File, dest: File) {
        if (!src.delete()) throw EncryptException(EncryptExceptionEnums.ENCRYPT_ERROR)
        dest.renameTo(src)
    }

    /**
     * @param totalSize 已知总长度时回调百分比进度，否则（-1）回调已处理字节数
     */
    private fun encrypt(inputStream: InputStream, outputStream: OutputStream, totalSize: Long) {
        val iv = iEncryptConfig.iv()
        inputStream.use { input ->
            outputStream.use { output ->
                val cipher = cipher(Cipher.ENCRYPT_MODE, iv)
                if (useIV && iEncryptConfig.composeIV) output.write(iv)
                CipherOutputStream(output, cipher).use { cOutput ->
                    copy(input, cOutput, totalSize) { encryptProgressListener?.encryptProgress(it) }
                }
            }
        }
    }

    private fun decrypt(inputStream: InputStream, outputStream: OutputStream, totalSize: Long) {
        inputStream.use { input ->
            outputStream.use { output ->
                val iv = if (useIV && iEncryptConfig.composeIV) {
                    // 组合密文：解密时开头的数据就是IV
                    ByteArray(iEncryptConfig.iv()!!.size).also { readFully(input, it) }
                } else {
                    iEncryptConfig.iv()
                }
                val cipher = cipher(Cipher.DECRYPT_MODE, iv)
                CipherInputStream(input, cipher).use { cInput ->
                    copy(cInput, output, totalSize) { encryptProgressListener?.decryptProgress(it) }
                }
            }
        }
    }

    private fun copy(input: InputStream, output: OutputStream, totalSize: Long, onProgress: (Int) -> Unit) {
        val bytes = ByteArray(1024)
        var totalReadSize = 0
        var size: Int
        while (input.read(bytes).also { size = it } != -1) {
            output.write(bytes, 0, size)
            totalReadSize += size
            if (totalSize > 0) {
                onProgress(((totalReadSize.toFloat() / totalSize) * 100).toInt().coerceAtMost(100))
            } else {
                encryptProgressListener?.encryptBytes(totalReadSize)
            }
        }
    }

    override fun addProgressListener(iEncryptProgressListener: IEncryptProgressListener) {
        encryptProgressListener = iEncryptProgressListener
    }

    override fun removeProgressListener() {
        encryptProgressListener = null
    }
}

/** Reads until [buffer] is full or the stream ends; a single read may return fewer bytes. */
internal fun readFully(input: InputStream, buffer: ByteArray) {
    var offset = 0
    while (offset < buffer.size) {
        val read = input.read(buffer, offset, buffer.size - offset)
        if (read == -1) break
        offset += read
    }
}

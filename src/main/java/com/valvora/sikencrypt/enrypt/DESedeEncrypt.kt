/*
 * Implements the library's encrypt interface for Triple DES (DESede), driven entirely by an
 * IEncryptConfig that supplies the key, algorithm name, mode, padding, IV and the composeIV flag.
 * Byte, hex and Base64 calls go through the private encrypt and decrypt helpers, which run one
 * doFinal over the whole buffer. File and stream calls instead pipe 1024-byte chunks through
 * CipherOutputStream or CipherInputStream. With composeIV set and a non-ECB mode, the IV is
 * written as plain bytes in front of the ciphertext and read back from there on decryption. An
 * optional listener receives progress for each call.
 */
package com.valvora.sikencrypt.enrypt

import com.valvora.sikcore.data.ConvertUtils
import com.valvora.sikcore.extension.createNewFile
import com.valvora.sikcore.extension.deleteIfExists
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
import java.security.NoSuchAlgorithmException

import javax.crypto.Cipher
import javax.crypto.CipherInputStream
import javax.crypto.CipherOutputStream
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * The constructor checks the config once, so every later call can assume a 16- or 24-byte key, and
 * an IV whenever the mode is not ECB. Each operation builds and initialises its own Cipher, and
 * none of them keep cipher state between calls. The only mutable member is the progress listener.
 */
class DESedeEncrypt(private val iEncryptConfig: IEncryptConfig) : IEncrypt {
    /**
     * BLOCK_SIZE is the 8-byte DES block. It is used for the NoPadding length checks and as the
     * length of an IV read from the front of a file or stream.
     */
    companion object {
        // 数据块大小
        private const val BLOCK_SIZE = 8
    }

    init {
        // Only 16-byte and 24-byte keys are accepted, the two-key and three-key DESede forms. Any
        // other length fails here, before any cipher is created.
        if ((iEncryptConfig.key().size != 16) && (iEncryptConfig.key().size != 24)) {
            throw EncryptException(EncryptExceptionEnums.KEY_SIZE_ERROR)
        }
        // Non-ECB modes need an IV, so a null IV is rejected up front. As a result, the later "iv
        // != null" checks can only be false in ECB mode.
        if ((iEncryptConfig.mode() != EncryptMode.ECB) && (iEncryptConfig.iv() == null)) {
            throw EncryptException(EncryptExceptionEnums.NO_IV)
        }
    }

    /**
     * Holds a single listener slot. addProgressListener replaces any earlier listener, and
     * removeProgressListener clears it.
     */
    private var encryptProgressListener: IEncryptProgressListener? = null

    override fun encryptToHex(dataBytes: ByteArray): String {
        // NoPadding can only encrypt whole 8-byte blocks. For example, 20 bytes gives 20 % 8 = 4,
        // so the call throws before any Cipher is built, while 24 bytes passes.
        if ((iEncryptConfig.padding() == EncryptPadding.NoPadding) && ((dataBytes.size % BLOCK_SIZE) != 0)) {
            throw EncryptException(EncryptExceptionEnums.PADDING_NOT_SUPPORT_DATA_SIZE)
        }
        // The result is hex of whatever encrypt returns, so it includes the leading IV bytes when
        // composeIV applies.
        return ConvertUtils.bytesToHex(
            encrypt(
                iEncryptConfig.mode().mode,
                iEncryptConfig.padding().padding,
                iEncryptConfig.iv(),
                dataBytes
            )
        )
    }

    /**
     * Same block check and encrypt path as encryptToHex; only the output encoding differs.
     */
    override fun encryptToBase64(dataBytes: ByteArray): String {
        if ((iEncryptConfig.padding() == EncryptPadding.NoPadding) && ((dataBytes.size % BLOCK_SIZE) != 0)) {
            throw EncryptException(EncryptExceptionEnums.PADDING_NOT_SUPPORT_DATA_SIZE)
        }
        return ConvertUtils.bytesToBase64String(
            encrypt(
                iEncryptConfig.mode().mode,
                iEncryptConfig.padding().padding,
                iEncryptConfig.iv(),
                dataBytes
            )
        )
    }

    /**
     * Returns the raw result of encrypt: either the ciphertext alone, or the IV followed by the
     * ciphertext when composeIV applies in a non-ECB mode.
     */
    override fun encryptToByteArray(dataBytes: ByteArray): ByteArray {
        if ((iEncryptConfig.padding() == EncryptPadding.NoPadding) && ((dataBytes.size % BLOCK_SIZE) != 0)) {
            throw EncryptException(EncryptExceptionEnums.PADDING_NOT_SUPPORT_DATA_SIZE)
        }
        return encrypt(
            iEncryptConfig.mode().mode,
            iEncryptConfig.padding().padding,
            iEncryptConfig.iv(),
            dataBytes
        )
    }

    /**
     * Streams srcFile into destFile in 1024-byte chunks. It reports percentages based on the
     * source length, and it never checks the length against NoPadding the way the byte methods do.
     */
    override fun encryptFile(srcFile: String, destFile: String) {
        val src = File(srcFile)
        if (!src.exists()) {
            throw EncryptException(EncryptExceptionEnums.FILE_NOT_FOUND)
        }
        val dest = File(destFile)

        // The transformation string is algorithm/mode/padding taken from the config. For instance,
        // DESede, CBC and PKCS5Padding give "DESede/CBC/PKCS5Padding". Only
        // NoSuchAlgorithmException is mapped to MODE_NOT_SUPPORT; a NoSuchPaddingException from
        // getInstance propagates unchanged.
        val cipher = try {
            // 创建3DES加密工具
            Cipher.getInstance(
                "${iEncryptConfig.algorithm().name}/${iEncryptConfig.mode().mode}/${iEncryptConfig.padding().padding}",
                EncryptUtils.bc
            )
        } catch (e: NoSuchAlgorithmException) {
            throw EncryptException(EncryptExceptionEnums.MODE_NOT_SUPPORT)
        }

        val secretKeySpec = SecretKeySpec(
            iEncryptConfig.key(), iEncryptConfig.algorithm().name
        )

        // 初始化3DES加密工具
        val iv = iEncryptConfig.iv()
        // Because the constructor already rejected a null IV for non-ECB modes, the else branch is
        // reached only in ECB mode.
        if ((iEncryptConfig.iv() != null) && (iEncryptConfig.mode() != EncryptMode.ECB)) {
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, IvParameterSpec(iv))
        } else {
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec)
        }

        val fileSize = src.length()
        var totalReadSize = 0

        // The IV is written straight to the file stream before it is wrapped, so it stays
        // unencrypted at the start of the output. The inner CipherOutputStream closes first, which
        // flushes the final padded block into outputStream before the outer use closes it.
        src.inputStream().use { inputStream ->
            dest.outputStream().use { outputStream ->
                if (iEncryptConfig.composeIV && (iEncryptConfig.mode() != EncryptMode.ECB)) {
                    //如果组合密文，则需要把IV前置
                    outputStream.write(iv)
                }
                //使用CipherOutputStream
                CipherOutputStream(outputStream, cipher).use { outputStreamEncrypt ->
                    val bytes = ByteArray(1024)
                    var size: Int
                    // read returns -1 at end of file. An empty source therefore produces no
                    // progress calls and, with padding, only the final padded block.
                    while (inputStream.read(bytes).also { size = it } != -1) {
                        outputStreamEncrypt.write(bytes, 0, size)
                        totalReadSize += size
                        // Percentage is computed from plaintext bytes read so far over the source
                        // length. For example, with a 2048-byte file, the first 1024-byte chunk
                        // reports (1024 / 2048) * 100 = 50.
                        encryptProgressListener?.encryptProgress(
                            ((totalReadSize.toFloat() / fileSize) * 100).toInt()
                        )
                    }
                }
            }
        }
    }

    /**
     * Encrypts in place. Output goes to a temporary file, then the source is deleted and the
     * temporary file is renamed over it.
     */
    override fun encryptSelfFile(srcFile: String) {
        val src = File(srcFile)
        // The temporary path is the source path plus ".tmp", so "a.bin" becomes "a.bin.tmp". It is
        // cleared and recreated before any data is written.
        val tmpFileName = srcFile + ".tmp"
        if (!src.exists()) {
            throw EncryptException(EncryptExceptionEnums.FILE_NOT_FOUND)
        }
        val dest = File(tmpFileName)

        // 删除可能存在的临时文件
        tmpFileName.deleteIfExists()
        // 创建新的临时文件
        tmpFileName.createNewFile()

        // Cipher setup is identical to encryptFile; see that method for how the transformation
        // string is formed.
        val cipher = try {
            // 创建3DES加密工具
            Cipher.getInstance(
                "${iEncryptConfig.algorithm().name}/${iEncryptConfig.mode().mode}/${iEncryptConfig.padding().padding}",
                EncryptUtils.bc
            )
        } catch (e: NoSuchAlgorithmException) {
            throw EncryptException(EncryptExceptionEnums.MODE_NOT_SUPPORT)
        }

        val secretKeySpec = SecretKeySpec(
            iEncryptConfig.key(), iEncryptConfig.algorithm().name
        )

        // 初始化3DES加密工具
        val iv = iEncryptConfig.iv()
        if ((iEncryptConfig.iv() != null) && (iEncryptConfig.mode() != EncryptMode.ECB)) {
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, IvParameterSpec(iv))
        } else {
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec)
        }

        val fileSize = src.length()
        var totalReadSize = 0

        src.inputStream().use { inputStream ->
            dest.outputStream().use { outputStream ->
                if (iEncryptConfig.composeIV && (iEncryptConfig.mode() != EncryptMode.ECB)) {
                    //如果组合密文，则需要把IV前置
                    outputStream.write(iv)
                }
                //使用CipherOutputStream
                CipherOutputStream(outputStream, cipher).use { outputStreamEncrypt ->
                    val bytes = ByteArray(1024)
                    var size: Int
                    while (inputStream.read(bytes).also { size = it } != -1) {
                        outputStreamEncrypt.write(bytes, 0, size)
                        totalReadSize += size
                        encryptProgressListener?.encryptProgress(
                            ((totalReadSize.toFloat() / fileSize) * 100).toInt()
                        )
                    }
                }
            }
        }
        // 删除原始文件，并将目标文件还原成原始文件
        if (!src.delete()) {
            // If the original cannot be deleted, the encrypted temporary file is left in place and
            // this exception is thrown.
            throw EncryptException(EncryptExceptionEnums.ENCRYPT_ERROR)
        }
        // The Boolean returned by renameTo is not checked here.
        dest.renameTo(src)
    }

    /**
     * Unlike the file methods, this closes both caller-supplied streams through use. It also
     * reports a cumulative byte count instead of a percentage, since a stream's length is not
     * known.
     */
    override fun encryptStream(inputStream: InputStream, outputStream: OutputStream) {
        val cipher = try {
            // 创建3DES加密工具
            Cipher.getInstance(
                "${iEncryptConfig.algorithm().name}/${iEncryptConfig.mode().mode}/${iEncryptConfig.padding().padding}",
                EncryptUtils.bc
            )
        } catch (e: NoSuchAlgorithmException) {
            throw EncryptException(EncryptExceptionEnums.MODE_NOT_SUPPORT)
        }

        val secretKeySpec = SecretKeySpec(
            iEncryptConfig.key(), iEncryptConfig.algorithm().name
        )

        // 初始化3DES加密工具
        if ((iEncryptConfig.iv() != null) && (iEncryptConfig.mode() != EncryptMode.ECB)) {
            // As in the file path, the IV-less init here is reached only in ECB mode.
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, IvParameterSpec(iEncryptConfig.iv()))
        } else {
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec)
        }

        var totalReadSize = 0

        // Writing the IV before wrapping bOutputStream keeps it in the clear. Closing the
        // CipherOutputStream first emits the final block before bOutputStream is closed.
        inputStream.use { bInputStream ->
            outputStream.use { bOutputStream ->
                if (iEncryptConfig.composeIV && (iEncryptConfig.mode() != EncryptMode.ECB)) {
                    //如果组合密文，则需要把IV前置
                    bOutputStream.write(iEncryptConfig.iv())
                }
                //使用CipherOutputStream
                CipherOutputStream(bOutputStream, cipher).use { cOutputStream ->
                    val bytes = ByteArray(1024)
                    var size: Int
                    while (bInputStream.read(bytes).also { size = it } != -1) {
                        cOutputStream.write(bytes, 0, size)
                        totalReadSize += size
                        // totalReadSize counts plaintext bytes consumed, not ciphertext bytes
                        // written.
                        encryptProgressListener?.encryptBytes(totalReadSize)
                    }
                }
            }
        }
    }

    override fun decryptFromHex(dataStr: String): String {
        // The hex string is decoded twice, once for this block check and again for decrypt. With
        // composeIV the length still includes the 8-byte IV, which keeps a valid input at a
        // multiple of 8.
        if ((iEncryptConfig.padding() == EncryptPadding.NoPadding) && ((ConvertUtils.hexToBytes(dataStr).size % BLOCK_SIZE) != 0)) {
            throw EncryptException(EncryptExceptionEnums.PADDING_NOT_SUPPORT_DATA_SIZE)
        }
        val bytes = decrypt(
            iEncryptConfig.mode().mode,
            iEncryptConfig.padding().padding,
            iEncryptConfig.iv(),
            ConvertUtils.hexToBytes(dataStr)
        )
        // Decrypted bytes are turned into text with the platform default charset, so the resulting
        // String depends on the platform the code runs on.
        return String(bytes, Charset.defaultCharset())
    }

    /**
     * Mirrors decryptFromHex, but decodes Base64 instead of hex, both for the length check and for
     * decrypt.
     */
    override fun decryptFromBase64(dataStr: String): String {
        if ((iEncryptConfig.padding() == EncryptPadding.NoPadding) && ((ConvertUtils.base64StringToBytes(dataStr).size % BLOCK_SIZE) != 0)) {
            throw EncryptException(EncryptExceptionEnums.PADDING_NOT_SUPPORT_DATA_SIZE)
        }
        val bytes = decrypt(
            iEncryptConfig.mode().mode,
            iEncryptConfig.padding().padding,
            iEncryptConfig.iv(),
            ConvertUtils.base64StringToBytes(dataStr)
        )
        return String(bytes, Charset.defaultCharset())
    }

    /**
     * Returns plaintext bytes without any charset conversion.
     */
    override fun decryptFromByteArray(dataBytes: ByteArray): ByteArray {
        if ((iEncryptConfig.padding() == EncryptPadding.NoPadding) && ((dataBytes.size % BLOCK_SIZE) != 0)) {
            throw EncryptException(EncryptExceptionEnums.PADDING_NOT_SUPPORT_DATA_SIZE)
        }
        return decrypt(
            iEncryptConfig.mode().mode,
            iEncryptConfig.padding().padding,
            iEncryptConfig.iv(),
            dataBytes
        )
    }

    /**
     * Decrypts a file by reading the IV (if needed), initialising the cipher and then streaming
     * through CipherInputStream. That order matters, because the cipher must be initialised before
     * CipherInputStream starts reading.
     */
    override fun decryptFromFile(srcFile: String, destFile: String) {
        val src = File(srcFile)
        if (!src.exists()) {
            throw EncryptException(EncryptExceptionEnums.FILE_NOT_FOUND)
        }
        val dest = File(destFile)

        val cipher = try {
            // 创建3DES加密工具
            Cipher.getInstance(
                "${iEncryptConfig.algorithm().name}/${iEncryptConfig.mode().mode}/${iEncryptConfig.padding().padding}",
                EncryptUtils.bc
            )
        } catch (e: NoSuchAlgorithmException) {
            throw EncryptException(EncryptExceptionEnums.MODE_NOT_SUPPORT)
        }

        // Percentages are taken over the ciphertext file length. totalReadSize counts the IV plus
        // the decrypted bytes, so padding can leave the final value below 100.
        val fileSize = src.length()
        var totalReadSize = 0

        // The key spec is built inside the input use block so that any IV can be taken from the
        // same open stream that the CipherInputStream later continues reading.
        src.inputStream().use { inputStream ->

            // 初始化3DES加密工具
            val secretKeySpec = SecretKeySpec(
                iEncryptConfig.key(), iEncryptConfig.algorithm().name
            )
            // Decryption needs an IV only in non-ECB modes. Whether that IV comes from the file or
            // from the config depends on composeIV.
            if ((iEncryptConfig.iv() != null) && (iEncryptConfig.mode() != EncryptMode.ECB)) {
                // With composeIV set, the first BLOCK_SIZE bytes of the file are taken as the IV.
                // The configured IV then only gates this branch and is not used as the IV itself.
                if (iEncryptConfig.composeIV) {//如果是组合密文，则解密时开头的数据就是IV
                    // The IV length is fixed at 8 here, whereas the byte-array decrypt path splits
                    // by the configured IV's size.
                    val iv = ByteArray(BLOCK_SIZE)
                    readFully(inputStream, iv)
                    cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, IvParameterSpec(iv))
                    // The 8 IV bytes count toward progress. For example, in a 1032-byte file this
                    // first report is (8 / 1032) * 100, which truncates to 0.
                    totalReadSize += iv.size
                    encryptProgressListener?.decryptProgress(
                        ((totalReadSize.toFloat() / fileSize) * 100).toInt()
                    )
                } else {
                    // In this branch nothing has been read yet, so the report computes 0 /
                    // fileSize. For an empty file that is NaN, and Kotlin's toInt turns NaN into
                    // 0.
                    val iv = iEncryptConfig.iv()
                    cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, IvParameterSpec(iv))
                    encryptProgressListener?.decryptProgress(
                        ((totalReadSize.toFloat() / fileSize) * 100).toInt()
                    )
                }
            } else {
                // ECB mode is initialised without an IV and sends no progress report before the
                // loop.
                cipher.init(Cipher.DECRYPT_MODE, secretKeySpec)
            }

            // The destination is opened only after the cipher is initialised. A failure while
            // reading the IV therefore leaves destFile untouched.
            dest.outputStream().use { outputStream ->

                //使用CipherInputStream
                CipherInputStream(inputStream, cipher).use { inputStreamDecrypt ->
                    val bytes = ByteArray(1024)
                    var size: Int
                    // Each read returns decrypted bytes. The final padded block is checked and
                    // stripped when the underlying stream ends.
                    while (inputStreamDecrypt.read(bytes).also { size = it } != -1) {
                        outputStream.write(bytes, 0, size)
                        totalReadSize += size
                        encryptProgressListener?.decryptProgress(
                            ((totalReadSize.toFloat() / fileSize) * 100).toInt()
                        )
                    }
                }
            }
        }
    }

    /**
     * Decryption counterpart of encryptSelfFile. It uses the same ".tmp" path, the same IV
     * handling as decryptFromFile, and the same delete-then-rename replacement.
     */
    override fun decryptSelfFile(srcFile: String) {
        val src = File(srcFile)
        val tmpFileName = srcFile + ".tmp"
        if (!src.exists()) {
            throw EncryptException(EncryptExceptionEnums.FILE_NOT_FOUND)
        }
        val dest = File(tmpFileName)

        // 删除可能存在的临时文件
        tmpFileName.deleteIfExists()
        // 创建新的临时文件
        tmpFileName.createNewFile()

        val cipher = try {
            // 创建3DES加密工具
            Cipher.getInstance(
                "${iEncryptConfig.algorithm().name}/${iEncryptConfig.mode().mode}/${iEncryptConfig.padding().padding}",
                EncryptUtils.bc
            )
        } catch (e: NoSuchAlgorithmException) {
            throw EncryptException(EncryptExceptionEnums.MODE_NOT_SUPPORT)
        }

        val fileSize = src.length()
        var totalReadSize = 0

        src.inputStream().use { inputStream ->

            // 初始化3DES加密工具
            val secretKeySpec = SecretKeySpec(
                iEncryptConfig.key(), iEncryptConfig.algorithm().name
            )
            // Same IV selection as decryptFromFile. With composeIV, the first 8 bytes of the
            // source become the IV, and the rest is ciphertext.
            if ((iEncryptConfig.iv() != null) && (iEncryptConfig.mode() != EncryptMode.ECB)) {
                if (iEncryptConfig.composeIV) {//如果是组合密文，则解密时开头的数据就是IV
                    val iv = ByteArray(BLOCK_SIZE)
                    readFully(inputStream, iv)
                    cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, IvParameterSpec(iv))
                    totalReadSize += iv.size
                    encryptProgressListener?.decryptProgress(
                        ((totalReadSize.toFloat() / fileSize) * 100).toInt()
                    )
                } else {
                    val iv = iEncryptConfig.iv()
                    cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, IvParameterSpec(iv))
                    encryptProgressListener?.decryptProgress(
                        ((totalReadSize.toFloat() / fileSize) * 100).toInt()
                    )
                }
            } else {
                cipher.init(Cipher.DECRYPT_MODE, secretKeySpec)
            }

            dest.outputStream().use { outputStream ->

                //使用CipherInputStream
                CipherInputStream(inputStream, cipher).use { inputStreamDecrypt ->
                    val bytes = ByteArray(1024)
                    var size: Int
                    while (inputStreamDecrypt.read(bytes).also { size = it } != -1) {
                        outputStream.write(bytes, 0, size)
                        totalReadSize += size
                        encryptProgressListener?.decryptProgress(
                            ((totalReadSize.toFloat() / fileSize) * 100).toInt()
                        )
                    }
                }
            }
        }
        // 删除原始文件，并将目标文件还原成原始文件
        if (!src.delete()) {
            // Although this is the decrypt path, a failed delete of the original is reported with
            // ENCRYPT_ERROR, leaving the decrypted ".tmp" file on disk.
            throw EncryptException(EncryptExceptionEnums.ENCRYPT_ERROR)
        }
        // After a successful rename, the original path holds the plaintext.
        dest.renameTo(src)
    }

    /**
     * Decrypts one stream into another and closes both. With composeIV, the IV is taken from the
     * head of the input stream before the CipherInputStream wraps it.
     */
    override fun decryptStream(inputStream: InputStream, outputStream: OutputStream) {
        val cipher = try {
            // 创建3DES加密工具
            Cipher.getInstance(
                "${iEncryptConfig.algorithm().name}/${iEncryptConfig.mode().mode}/${iEncryptConfig.padding().padding}",
                EncryptUtils.bc
            )
        } catch (e: NoSuchAlgorithmException) {
            throw EncryptException(EncryptExceptionEnums.MODE_NOT_SUPPORT)
        }

        inputStream.use { bInputStream ->
            // 初始化3DES加密工具
            val secretKeySpec = SecretKeySpec(
                iEncryptConfig.key(), iEncryptConfig.algorithm().name
            )
            // The IV has to be known before CipherInputStream is created, because the cipher
            // cannot be reinitialised once streaming has begun.
            if ((iEncryptConfig.iv() != null) && (iEncryptConfig.mode() != EncryptMode.ECB)) {
                if (iEncryptConfig.composeIV) {//如果是组合密文，则解密时开头的数据就是IV
                    val iv = ByteArray(BLOCK_SIZE)
                    readFully(bInputStream, iv)
                    cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, IvParameterSpec(iv))
                } else {
                    val iv = iEncryptConfig.iv()
                    cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, IvParameterSpec(iv))
                }
            } else {
                cipher.init(Cipher.DECRYPT_MODE, secretKeySpec)
            }

            // Progress counts decrypted bytes and is reported through encryptBytes, the same
            // callback encryptStream uses.
            var totalReadSize = 0

            outputStream.use { bOutputStream ->
                //使用CipherInputStream
                CipherInputStream(bInputStream, cipher).use { cIntputStream ->
                    val bytes = ByteArray(1024)
                    var size: Int
                    while (cIntputStream.read(bytes).also { size = it } != -1) {
                        bOutputStream.write(bytes, 0, size)
                        totalReadSize += size
                        encryptProgressListener?.encryptBytes(totalReadSize)
                    }
                }
            }
        }
    }

    /**
     * Builds a fresh Cipher from the config for each call. It reports 0 and 100 around a single
     * doFinal, because the whole buffer is encrypted in one step.
     */
    private fun encrypt(mode: String, padding: String, iv: ByteArray?, dataBytes: ByteArray): ByteArray {
        val cipher = try {
            // 创建3DES加密工具
            Cipher.getInstance(
                "${iEncryptConfig.algorithm().name}/${iEncryptConfig.mode().mode}/${iEncryptConfig.padding().padding}",
                EncryptUtils.bc
            )
        } catch (e: NoSuchAlgorithmException) {
            throw EncryptException(EncryptExceptionEnums.MODE_NOT_SUPPORT)
        }

        // 初始化3DES加密工具
        val secretKeySpec = SecretKeySpec(iEncryptConfig.key(), iEncryptConfig.algorithm().name)
        // The iv parameter passed in is always iEncryptConfig.iv(), so this mirrors the
        // constructor's rule that only ECB runs without an IV.
        if ((iv != null) && (iEncryptConfig.mode() != EncryptMode.ECB)) {
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, IvParameterSpec(iv))
        } else {
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec)
        }
        // No intermediate percentages are sent, because doFinal processes the whole buffer at
        // once.
        encryptProgressListener?.encryptProgress(0)
        val encryptBytes = cipher.doFinal(dataBytes)
        encryptProgressListener?.encryptProgress(100)
        // With composeIV in a non-ECB mode, the IV is prepended. For example, an 8-byte IV plus 16
        // bytes of ciphertext returns 24 bytes, and decrypt splits them at the IV's size.
        return if ((iv != null) && iEncryptConfig.composeIV && (iEncryptConfig.mode() != EncryptMode.ECB)) {
            iv + encryptBytes
        } else {
            encryptBytes
        }
    }

    /**
     * Undoes encrypt. When composeIV applies, the leading bytes are taken as the IV and the
     * remainder as ciphertext; otherwise the whole input is ciphertext.
     */
    private fun decrypt(mode: String, padding: String, iv: ByteArray?, dataBytes: ByteArray): ByteArray {
        val cipher = try {
            // 创建3DES加密工具
            Cipher.getInstance(
                "${iEncryptConfig.algorithm().name}/${iEncryptConfig.mode().mode}/${iEncryptConfig.padding().padding}",
                EncryptUtils.bc
            )
        } catch (e: NoSuchAlgorithmException) {
            throw EncryptException(EncryptExceptionEnums.MODE_NOT_SUPPORT)
        }
        // 初始化3DES加密工具
        val secretKeySpec = SecretKeySpec(
            iEncryptConfig.key(), iEncryptConfig.algorithm().name
        )
        // The start report is sent before any cipher init, so a failed init or doFinal still
        // leaves 0 as the last value reported.
        encryptProgressListener?.decryptProgress(0)
        // The composeIV check matches encrypt exactly, so data produced with one config decrypts
        // only with the same composeIV and mode settings.
        val result = if ((iv != null) && iEncryptConfig.composeIV && (iEncryptConfig.mode() != EncryptMode.ECB)) {
            // The split point is the configured IV's length. For an 8-byte IV and 24 bytes of
            // input, bytes 0 to 7 are the IV and bytes 8 to 23 are ciphertext. Input shorter than
            // the IV makes copyOfRange throw.
            val ivBytes = dataBytes.copyOfRange(0, iv.size)
            val encryptData = dataBytes.copyOfRange(iv.size, dataBytes.size)
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, IvParameterSpec(ivBytes))
            cipher.doFinal(encryptData)
        } else {
            // Without composeIV, the configured IV is used directly. The inner else branch is
            // reached only in ECB mode.
            if ((iv != null) && (iEncryptConfig.mode() != EncryptMode.ECB)) {
                cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, IvParameterSpec(iv))
                cipher.doFinal(dataBytes)
            } else {
                cipher.init(Cipher.DECRYPT_MODE, secretKeySpec)
                cipher.doFinal(dataBytes)
            }
        }
        encryptProgressListener?.decryptProgress(100)
        return result
    }

    /**
     * Only one listener is kept, so a second call replaces the first.
     */
    override fun addProgressListener(iEncryptProgressListener: IEncryptProgressListener) {
        encryptProgressListener = iEncryptProgressListener
    }

    /**
     * After this call, every progress callback is skipped through the null-safe calls.
     */
    override fun removeProgressListener() {
        encryptProgressListener = null
    }
}

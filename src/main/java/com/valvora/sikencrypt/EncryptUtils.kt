package com.valvora.sikencrypt

import com.valvora.sikencrypt.enrypt.BlockCipherEncrypt
import com.valvora.sikencrypt.enrypt.DESedeEncrypt
import com.valvora.sikencrypt.enrypt.RSAEncrypt
import org.bouncycastle.jce.provider.BouncyCastleProvider
import java.security.Provider

/**
 * 加密工具：按配置取得加解密实现
 */
object EncryptUtils {

    /**
     * BouncyCastle 提供者（SM4 等系统未必自带的算法由它提供）
     */
    @JvmStatic
    val bc: Provider by lazy { BouncyCastleProvider() }

    @JvmStatic
    fun getAlgorithm(iEncryptConfig: IEncryptConfig): IEncrypt {
        return when (iEncryptConfig.algorithm()) {
            EncryptAlgorithm.DES -> BlockCipherEncrypt(iEncryptConfig, 8, intArrayOf(8))
            EncryptAlgorithm.DESede -> DESedeEncrypt(iEncryptConfig)
            EncryptAlgorithm.AES -> BlockCipherEncrypt(iEncryptConfig, 16, intArrayOf(16, 24, 32))
            EncryptAlgorithm.SM4 -> BlockCipherEncrypt(iEncryptConfig, 16, intArrayOf(16))
        }
    }

    @JvmStatic
    fun getAlgorithm(iRSAEncryptConfig: IRSAEncryptConfig): IEncrypt = RSAEncrypt(iRSAEncryptConfig)
}

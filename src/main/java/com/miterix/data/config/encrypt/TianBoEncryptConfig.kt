/*
 * Supplies the DES settings in CBC mode with PKCS5 padding used by the TIAN_BO billing branches.
 * Both key and IV are the UTF-8 bytes of the native paiBoDesKey string, read again on each call.
 */
package com.miterix.data.config.encrypt

import com.valvora.sikencrypt.EncryptAlgorithm
import com.valvora.sikencrypt.EncryptMode
import com.valvora.sikencrypt.EncryptPadding
import com.valvora.sikencrypt.IEncryptConfig

class TianBoEncryptConfig : IEncryptConfig {

    override val composeIV = false

    companion object {
        @JvmStatic
        val defaultConfig: TianBoEncryptConfig by lazy { TianBoEncryptConfig() }
    }

    /**
     * This JNI method throws UnsatisfiedLinkError if its native library isn't loaded.
     */
    external fun paiBoDesKey(): String

    override fun algorithm(): EncryptAlgorithm {
        return EncryptAlgorithm.DES
    }

    override fun key(): ByteArray {
        return paiBoDesKey().toByteArray()
    }

    override fun iv(): ByteArray {
        return paiBoDesKey().toByteArray()
    }

    override fun mode(): EncryptMode {
        return EncryptMode.CBC
    }

    override fun padding(): EncryptPadding {
        return EncryptPadding.PKCS5Padding
    }
}

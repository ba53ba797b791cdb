/*
 * Gives sikencrypt a DES setup in CBC mode with PKCS5 padding through IEncryptConfig. It reads the
 * key from the native appDesKey on every call and uses the string's UTF-8 bytes as both key and
 * IV.
 */
package com.miterix.data.config.encrypt

import com.valvora.sikencrypt.EncryptAlgorithm
import com.valvora.sikencrypt.EncryptMode
import com.valvora.sikencrypt.EncryptPadding
import com.valvora.sikencrypt.IEncryptConfig

class AppEncryptConfig : IEncryptConfig {

    override val composeIV = false

    companion object {
        /**
         * by lazy builds one instance on first access and shares it across threads.
         */
        @JvmStatic
        val defaultConfig: AppEncryptConfig by lazy { AppEncryptConfig() }
    }

    /**
     * This is implemented through JNI, so calling it before its native library is loaded throws
     * UnsatisfiedLinkError.
     */
    external fun appDesKey(): String

    override fun algorithm(): EncryptAlgorithm {
        return EncryptAlgorithm.DES
    }

    override fun key(): ByteArray {
        return appDesKey().toByteArray()
    }

    override fun iv(): ByteArray {
        return appDesKey().toByteArray()
    }

    override fun mode(): EncryptMode {
        return EncryptMode.CBC
    }

    override fun padding(): EncryptPadding {
        return EncryptPadding.PKCS5Padding
    }
}

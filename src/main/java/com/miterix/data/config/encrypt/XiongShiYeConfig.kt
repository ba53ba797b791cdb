/*
 * Configures AES in ECB mode with PKCS5 padding. The key is the UTF-8 bytes of the native
 * xiongShiYeAESKey string, and ECB needs no IV.
 */
package com.miterix.data.config.encrypt

import com.valvora.sikencrypt.EncryptAlgorithm
import com.valvora.sikencrypt.EncryptMode
import com.valvora.sikencrypt.EncryptPadding
import com.valvora.sikencrypt.IEncryptConfig

class XiongShiYeConfig : IEncryptConfig {

    override val composeIV = false

    companion object {
        @JvmStatic
        val defaultConfig: XiongShiYeConfig by lazy { XiongShiYeConfig() }
    }

    external fun xiongShiYeAESKey(): String

    override fun algorithm(): EncryptAlgorithm {
        return EncryptAlgorithm.AES
    }

    override fun key(): ByteArray {
        // AES accepts 16, 24 or 32 key bytes, so a 16-character ASCII string gives AES-128.
        return xiongShiYeAESKey().toByteArray()
    }

    override fun mode(): EncryptMode {
        return EncryptMode.ECB
    }

    override fun padding(): EncryptPadding {
        return EncryptPadding.PKCS5Padding
    }
}

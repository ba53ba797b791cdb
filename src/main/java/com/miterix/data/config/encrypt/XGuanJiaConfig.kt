/*
 * Configures SM4 in ECB mode with PKCS5 padding. The key is a native hex string passed through
 * hexToBytes, and there is no iv override, since ECB mode takes none.
 */
package com.miterix.data.config.encrypt

import com.valvora.sikencrypt.EncryptAlgorithm
import com.valvora.sikencrypt.EncryptMode
import com.valvora.sikencrypt.EncryptPadding
import com.valvora.sikencrypt.IEncryptConfig
import com.miterix.shared.utils.hexToBytes

class XGuanJiaConfig : IEncryptConfig {

    override val composeIV = false

    companion object {
        @JvmStatic
        val defaultConfig: XGuanJiaConfig by lazy { XGuanJiaConfig() }
    }

    external fun xGuanJiaDesKey(): String

    override fun algorithm(): EncryptAlgorithm {
        return EncryptAlgorithm.SM4
    }

    override fun key(): ByteArray {
        // SM4 keys are 128 bits, so the hex string must yield 16 bytes.
        return xGuanJiaDesKey().hexToBytes()
    }

    override fun mode(): EncryptMode {
        return EncryptMode.ECB
    }

    override fun padding(): EncryptPadding {
        return EncryptPadding.PKCS5Padding
    }
}

/*
 * Describes an RSA setup for IRSAEncryptConfig. The private and public keys come as PEM text from
 * native methods and go through convertPemToBytes. The key size is 1024 bits and the padding is
 * PKCS1.
 */
package com.miterix.data.config.encrypt

import com.valvora.sikencrypt.EncryptPadding
import com.valvora.sikencrypt.IRSAEncryptConfig

class RenZiXingEncryptConfig : IRSAEncryptConfig() {

    companion object {
        @JvmStatic
        val defaultConfig: RenZiXingEncryptConfig by lazy { RenZiXingEncryptConfig() }
    }

    external fun renZiXingPrivateKey(): String
    external fun renZiXingPublicKey(): String

    override fun privateKey(): ByteArray {
        return convertPemToBytes(renZiXingPrivateKey())
    }

    override fun publicKey(): ByteArray {
        return convertPemToBytes(renZiXingPublicKey())
    }

    override fun privateKeySize(): Int {
        // A 1024-bit key with PKCS1 padding limits each plaintext block to 117 bytes.
        return 1024
    }

    override fun padding(): EncryptPadding {
        return EncryptPadding.PKCS1Padding
    }

}

package com.valvora.sikencrypt

import com.valvora.sikcore.data.ConvertUtils
import java.security.KeyPairGenerator
import java.util.Base64
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test

class EncryptUtilsTest {

    private class Config(
        private val algorithm: EncryptAlgorithm,
        private val key: ByteArray,
        private val mode: EncryptMode,
        private val padding: EncryptPadding,
        private val iv: ByteArray? = null,
        override val composeIV: Boolean = false
    ) : IEncryptConfig {
        override fun algorithm() = algorithm
        override fun key() = key
        override fun iv() = iv
        override fun mode() = mode
        override fun padding() = padding
    }

    private fun hex(s: String) = ConvertUtils.hexToBytes(s)

    @Test
    fun knownVectorsOfTheAppsCiphers() {
        // AES-128 (FIPS-197 C.1: XiongShiYeConfig), SM4 (GB/T 32907 example 1: XGuanJiaConfig), MD5 (card ids);
        // DES goes through the ChenShuo envelope in its repository's test
        assertEquals("69C4E0D86A7B0430D8CDB78070B4C55A", EncryptUtils.getAlgorithm(
            Config(EncryptAlgorithm.AES, hex("000102030405060708090a0b0c0d0e0f"), EncryptMode.ECB, EncryptPadding.NoPadding)
        ).encryptToHex(hex("00112233445566778899aabbccddeeff")))
        assertEquals("681EDF34D206965E86B3E94F536E4246", EncryptUtils.getAlgorithm(
            Config(EncryptAlgorithm.SM4, hex("0123456789abcdeffedcba9876543210"), EncryptMode.ECB, EncryptPadding.NoPadding)
        ).encryptToHex(hex("0123456789abcdeffedcba9876543210")))
        assertEquals("900150983CD24FB0D6963F7D28E17F72",
            MessageDigestUtils.getMode(MessageDigestTypes.MD5).digestToHex("abc".toByteArray()))
    }

    @Test
    fun rsaSignEnvelopeRoundTrip() {
        val pair = KeyPairGenerator.getInstance("RSA").apply { initialize(1024) }.genKeyPair()
        fun pem(type: String, der: ByteArray) =
            "-----BEGIN $type-----\n" + Base64.getMimeEncoder().encodeToString(der) + "\n-----END $type-----"
        val config = object : IRSAEncryptConfig() {
            override fun privateKey() = convertPemToBytes(pem("PRIVATE KEY", pair.private.encoded))
            override fun publicKey() = convertPemToBytes(pem("PUBLIC KEY", pair.public.encoded))
            override fun privateKeySize() = 1024
            override fun padding() = EncryptPadding.PKCS1Padding
        }
        val rsa = EncryptUtils.getAlgorithm(config)
        // 76-byte bind data as in RenZiXingSignUtils, and a long one that needs several blocks
        for (data in listOf(ByteArray(76) { it.toByte() }, ByteArray(300) { (it * 7).toByte() })) {
            val cipherHex = rsa.encryptToHex(data)
            assertEquals(((data.size + 116) / 117) * 256, cipherHex.length)
            assertArrayEquals(data, rsa.decryptFromByteArray(ConvertUtils.hexToBytes(cipherHex)))
        }
    }
}

package com.valvora.sikencrypt

import com.valvora.sikcore.data.ConvertUtils
import java.security.KeyPairGenerator
import java.util.Base64
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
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
    fun knownVectors() {
        // DES (FIPS 46 worked example), AES-128 (FIPS-197 C.1), SM4 (GB/T 32907 example 1)
        assertEquals("85E813540F0AB405", EncryptUtils.getAlgorithm(
            Config(EncryptAlgorithm.DES, hex("133457799BBCDFF1"), EncryptMode.ECB, EncryptPadding.NoPadding)
        ).encryptToHex(hex("0123456789ABCDEF")))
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
    fun desCbcEnvelopeRoundTripAsTheAuditVendorsUseIt() {
        // Same shape as ChenShuoEncryptConfig / TianBoEncryptConfig: DES/CBC/PKCS5Padding, iv = key
        val key = "k3y!8byt".toByteArray()
        val encrypt = EncryptUtils.getAlgorithm(Config(EncryptAlgorithm.DES, key, EncryptMode.CBC, EncryptPadding.PKCS5Padding, key))
        val json = """{"idCard":"110101199003077777","name":"张三"}"""
        val base64 = encrypt.encryptToBase64(json.toByteArray())
        // PKCS5 pads to the next whole 8-byte block
        assertEquals((json.toByteArray().size / 8 + 1) * 8, Base64.getDecoder().decode(base64).size)
        assertEquals(json, encrypt.decryptFromBase64(base64))
        // CBC with the key as IV differs from ECB on the same data
        val ecb = EncryptUtils.getAlgorithm(Config(EncryptAlgorithm.DES, key, EncryptMode.ECB, EncryptPadding.PKCS5Padding))
        assertNotEquals(base64, ecb.encryptToBase64(json.toByteArray()))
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

    @Test
    fun invalidConfigsAndDataAreRejected() {
        val shortKey = assertThrows(EncryptException::class.java) {
            EncryptUtils.getAlgorithm(Config(EncryptAlgorithm.DES, ByteArray(7), EncryptMode.ECB, EncryptPadding.PKCS5Padding))
        }
        assertEquals(EncryptExceptionEnums.KEY_SIZE_ERROR, shortKey.type)
        val noIv = assertThrows(EncryptException::class.java) {
            EncryptUtils.getAlgorithm(Config(EncryptAlgorithm.AES, ByteArray(16), EncryptMode.CBC, EncryptPadding.PKCS5Padding))
        }
        assertEquals(EncryptExceptionEnums.NO_IV, noIv.type)
        val unaligned = assertThrows(EncryptException::class.java) {
            EncryptUtils.getAlgorithm(Config(EncryptAlgorithm.DES, ByteArray(8), EncryptMode.ECB, EncryptPadding.NoPadding))
                .encryptToHex(ByteArray(5))
        }
        assertEquals(EncryptExceptionEnums.PADDING_NOT_SUPPORT_DATA_SIZE, unaligned.type)
    }
}

/*
 * Checks HMACUtil and AESUtil against fixed expected outputs for CBC and ECB in both directions,
 * plus the null that AESUtil.decryptCBC gives for ciphertext of a bad length.
 */
package com.calleza.basealgorithm.algorithm.util

import com.calleza.basealgorithm.util.HexUtil
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CipherUtilTest {

    private fun hex(s: String) = HexUtil.hexStringToBytes(s)

    @Test
    fun hmacAndAesGiveTheStandardVectors() {
        // RFC 4231 test case 2
        assertEquals("5BDCC146BF60754E6A042426089575C75A003F089D2739839DEC58B964EC3843",
            HexUtil.BytesToHexStr(HMACUtil.encodeHmac("what do ya want for nothing?".toByteArray(), "Jefe".toByteArray())))
        // NIST SP 800-38A F.1.1 and F.2.1 (first block; PKCS5 adds a second)
        val key = hex("2B7E151628AED2A6ABF7158809CF4F3C")
        val plain = hex("6BC1BEE22E409F96E93D7E117393172A")
        // cbc holds 32 bytes for the 16-byte plain, so copyOf(16) isolates the block the expected
        // value describes; decryption strips the padding back to 16.
        val cbc = AESUtil.encryptCBC(plain, key, hex("000102030405060708090A0B0C0D0E0F"))!!
        assertEquals("7649ABAC8119B246CEE98E9B12E9197D", HexUtil.BytesToHexStr(cbc.copyOf(16)))
        assertArrayEquals(plain, AESUtil.decryptCBC(cbc, key, hex("000102030405060708090A0B0C0D0E0F")))
        // ECB takes no IV, so its first block is the plain AES encryption of plain under the key.
        val ecb = AESUtil.EncryptECB(plain, key)!!
        assertEquals("3AD77BB40D7A3660A89ECAF32466EF97", HexUtil.BytesToHexStr(ecb.copyOf(16)))
        assertArrayEquals(plain, AESUtil.DecryptECB(ecb, key))
        // Twenty bytes is not a whole number of 16-byte blocks, and decryptCBC returns null rather
        // than throwing.
        assertNull(AESUtil.decryptCBC(cbc.copyOf(20), key, hex("000102030405060708090A0B0C0D0E0F")))
    }
}

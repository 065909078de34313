/*
 * Checks the SM3 and SM2 code under Robolectric: SM3 digests against expected values, including a
 * digest copied mid-stream; an SM2 sign and verify round trip with a high-bit private key; and SM2
 * decryption of BouncyCastle ciphertext through IWallDkManager and IWallSMHelper, rejection of
 * altered ciphertext, and SM2Util's own encrypt and decrypt round trip.
 */
package com.calleza.basealgorithm.algorithm.sm

import android.util.Base64
import com.calleza.basealgorithm.callback.IWallDKAnalysisCallBack
import com.calleza.basealgorithm.database.IWallSPUtils
import com.calleza.basealgorithm.dkmanager.IWallDkManager
import com.calleza.basealgorithm.util.HexUtil
import org.bouncycastle.asn1.gm.GMNamedCurves
import org.bouncycastle.crypto.engines.SM2Engine
import org.bouncycastle.crypto.params.ECDomainParameters
import org.bouncycastle.crypto.params.ECPublicKeyParameters
import org.bouncycastle.crypto.params.ParametersWithRandom
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.math.BigInteger
import java.security.SecureRandom

@RunWith(RobolectricTestRunner::class)
class SMTest {

    @Test
    fun sm3GivesTheStandardDigests() {
        assertEquals("66C7F0F462EEEDD9D1F2D46BDC10E4E24167C4875CF2F7A2297DA02B8F4BA8E0",
            SM3Utils.encrypt("abc".toByteArray()))
        // Sixty-four bytes fill exactly one 512-bit block, so the padding has to occupy a whole
        // second block.
        assertEquals("DEBE9FF92275B8A138604889C18E5A4D6FDB70E5387E5765293DCBA39C0C5732",
            SM3Utils.encrypt("abcd".repeat(16).toByteArray()))
        // A copy taken after a whole block goes on from the same state.
        val data = "abcd".repeat(17).toByteArray()
        // Sixty-eight bytes leave four buffered after the first block is compressed, so the copy
        // must carry both the chaining state and the partial buffer.
        val digest = SM3Digest()
        digest.update(data, 0, data.size)
        val copied = ByteArray(32)
        SM3Digest(digest).doFinal(copied, 0)
        assertEquals(SM3Utils.encrypt(data), HexUtil.BytesToHexStr(copied))
    }

    @Test
    fun signatureMadeWithAPrivateKeyWhoseTopBitIsSetVerifiesAgainstItsPublicKey() {
        // Every byte 0x80 sets the top bit, which a signed reading would take as negative;
        // BigInteger(1, …) reads it as positive, and the signature verifies only if sign reads it
        // the same way.
        val privateKey = ByteArray(32) { 0x80.toByte() }
        // The public key is ecc_point_g multiplied by that positive number, encoded uncompressed:
        // 0x04 then 32-byte x and y, 65 bytes.
        val publicKey = SM2().ecc_point_g.multiply(BigInteger(1, privateKey)).getEncoded(false)
        val data = "abc".toByteArray()
        assertTrue(SM2Util.verifySign(publicKey, data, SM2Util.sign(privateKey, data)))
    }

    @Test
    fun userMasterKeyFromBouncyCastleIsDecryptedWithTheStoredKeyPair() {
        // IWallSPUtils is initialised with the Robolectric application before IWallSMHelper and
        // IWallDkManager are used.
        IWallSPUtils.getInstance()!!.init(RuntimeEnvironment.getApplication())
        val x9 = GMNamedCurves.getByName("sm2p256v1")
        val domain = ECDomainParameters(x9.curve, x9.g, x9.n)
        val publicKey = Base64.decode(IWallSMHelper.getSM2Pubkey(), Base64.NO_WRAP)
        val plain = ByteArray(40) { it.toByte() }
        // The key server's side: 04 || C1 || C3 || C2 under the SDK's public key.
        val server = SM2Engine(SM2Engine.Mode.C1C3C2)
        server.init(true, ParametersWithRandom(ECPublicKeyParameters(x9.curve.decodePoint(publicKey), domain), SecureRandom()))
        // With C1 encoded as 65 bytes and a 32-byte C3, the 40-byte plaintext becomes 1 + 64 + 32
        // + 40 = 137 bytes.
        val cipher = server.processBlock(plain, 0, plain.size)
        var analysed: String? = null
        // The assertion right after this call relies on the callback having run by then, carrying
        // the decrypted key as hex.
        IWallDkManager.getUserMkey("AAEC", Base64.encodeToString(cipher, Base64.NO_WRAP), "cal",
            object : IWallDKAnalysisCallBack {
                override fun dkAnalysis(dk: ByteArray?, userMKey: String?, bleCalibration: String?) {
                    analysed = userMKey
                }
            })
        assertEquals(HexUtil.BytesToHexStr(plain), analysed)
        // Without the leading 04, bytes 0 to 63 are C1's coordinates and 64 to 95 are C3, so
        // altering index 70 changes the hash and decryption must yield null.
        val tampered = cipher.copyOfRange(1, cipher.size)
        tampered[70] = (tampered[70] + 1).toByte()
        assertNull(IWallSMHelper.decrypt(tampered))

        // SM2Util.encrypt writes the same form that decrypt reads; it encrypts its input in place.
        val own = SM2Util.encrypt(publicKey, plain.clone())
        // Decrypting with the stored private key must give back plain, which the clone passed to
        // encrypt left untouched.
        assertArrayEquals(plain, SM2Util.decrypt(IWallSMHelper.getSM2PrivateKey(), own))
    }
}

/*
 * Declares native functions implemented in the "iwallalg" library. The companion object loads that
 * library when the class is first initialized, so it must be packaged with the app before any of
 * these calls run.
 */
package com.calleza.basealgorithm.algorithm

class IWallAlg {
    private var eCCPubKey: ByteArray? = null
    private var eCCPriKey: ByteArray? = null
    private var sM2PrivateKey: ByteArray? = null

    external fun genkeypair(): ByteArray?
    external fun getECCPriKey():ByteArray?
    external fun getECCPubKey():ByteArray?
    external fun getSM2PrivateKey(): ByteArray
    external fun ECCDecrypt(data: ByteArray, privkey: ByteArray): ByteArray
    external fun sha256(data: ByteArray): ByteArray
    external fun verify_SM2(data: ByteArray, sign: ByteArray): Int
    external fun verify_ECC(publicKey: ByteArray, data: ByteArray, sign: ByteArray): Boolean
    external fun sm2decrypt(cipher: ByteArray): ByteArray
    companion object{
        init {
            // Runs once on first use of the class; if the library is missing, loadLibrary throws
            // UnsatisfiedLinkError and no native method can be called.
            System.loadLibrary("iwallalg")
        }
    }
}

/*
 * Builds the encrypted command frames sent over BLE, plus two raw HMAC-derived values. Each
 * encrypt method lays out a fixed plaintext, AES-CBC encrypts it, and hands the ciphertext to
 * packageCmd with a command id. The key comes from the caller, from the stored communication key,
 * or from the session key in the memory cache. packageCmd adds a 25-byte header holding the stored
 * digital key id and a sequence number from that same cache, then appends a CRC32.
 * encryptExchangeInstruct writes its random value into the cache, and the transmission and control
 * builders throw unless a session key is already cached.
 */
package com.calleza.basealgorithm.dealdata

import com.calleza.basealgorithm.algorithm.util.AESUtil
import com.calleza.basealgorithm.algorithm.util.HMACUtil
import com.calleza.basealgorithm.algorithm.util.SHAUtil
import com.calleza.basealgorithm.database.IWallMemoryCaches
import com.calleza.basealgorithm.database.IWallSPUtils
import com.calleza.basealgorithm.exception.IWallDkException
import com.calleza.basealgorithm.exception.IWallErrorCode
import com.calleza.basealgorithm.util.CRCUtil
import com.calleza.basealgorithm.util.SdkConfigs
import com.calleza.basealgorithm.util.SdkTools

class IWallCreateInstruct {

    companion object {
        /**
         * Each call returns a new, stateless object, so any shared state lives in
         * IWallMemoryCaches and IWallSPUtils.
         */
        fun getInstance(): IWallCreateInstruct {
            return IWallCreateInstruct()
        }
    }

    fun encryptDkVerifyInstruct(dk: ByteArray?, idKey: ByteArray?, iv: ByteArray?): ByteArray {
        // The AES result is forced non-null, so a null result throws NullPointerException. The
        // copy below produces an equal-length array that becomes the payload.
        val encryptDK = AESUtil.encryptCBC(dk, idKey, iv)!!
        val res = ByteArray(encryptDK.size)
        System.arraycopy(encryptDK, 0, res, 0, encryptDK.size)
        return packageCmd(SdkConfigs.CMD_DK_VERIFY, res)
    }

    fun encryptIdentificationInstruct(
        vin: ByteArray?,
        vRand: ByteArray?,
        idKey: ByteArray?,
        iv: ByteArray?
    ): ByteArray {
        // Plaintext layout is the 17-byte vin at 0 and the 8-byte vRand at 17, 25 bytes in all. A
        // shorter or null source makes arraycopy throw.
        val identificationInstruct = ByteArray(25)
        System.arraycopy(vin, 0, identificationInstruct, 0, 17)
        System.arraycopy(vRand, 0, identificationInstruct, 17, 8)

        val encryptIdentificationInstruct = AESUtil.encryptCBC(identificationInstruct, idKey, iv)!!
        val res = ByteArray(encryptIdentificationInstruct.size)
        System.arraycopy(
            encryptIdentificationInstruct,
            0,
            res,
            0,
            encryptIdentificationInstruct.size
        )
        return packageCmd(SdkConfigs.CMD_IDENTITY_AUTH, res)
    }

    fun encryptSessionInstruct(sessionKey: ByteArray?, authKey: ByteArray?, iv: ByteArray?): ByteArray {
        // Only the first 16 bytes of the SHA-256 digest of sessionKey are encrypted, not the key
        // itself.
        val sessionInstruct = SHAUtil.Instance.BCSHA256(sessionKey)
        val sessionInstructData = ByteArray(16)
        System.arraycopy(sessionInstruct, 0, sessionInstructData, 0, 16)
        val encryptSessionInstruct = AESUtil.encryptCBC(sessionInstructData, authKey, iv)!!
        val res = ByteArray(encryptSessionInstruct.size)
        System.arraycopy(encryptSessionInstruct, 0, res, 0, encryptSessionInstruct.size)
        return packageCmd(SdkConfigs.CMD_SESSION_SEND, res)
    }

    fun encryptAuthInstruct(mk1: ByteArray?, authKey: ByteArray?, iv: ByteArray?): ByteArray {
        val authInstruct = AESUtil.encryptCBC(mk1, authKey, iv)!!
        val resultData = ByteArray(authInstruct.size)
        System.arraycopy(authInstruct, 0, resultData, 0, authInstruct.size)
        return packageCmd(SdkConfigs.CMD_SESSION_KEY, resultData)
    }

    fun encryptExchangeInstruct(
        mobileId: ByteArray?,
        dkId: ByteArray?,
        authState: ByteArray?,
        txKey: ByteArray?,
        bleCalibration: ByteArray?
    ): ByteArray {
        // The fresh 8-byte random is stored as rand1 in the shared cache before framing, so other
        // code reading rand1 sees the value sent here.
        val rand = SdkTools.getRand(8)
        IWallMemoryCaches.getInstance()!!.rand1 = rand
        val iv = SdkConfigs.IV
        // Layout is mobileId 32 at 0, rand 8 at 32, dkId 16 at 40, authState 1 at 56, and
        // bleCalibration 20 at 57, giving 57 + 20 = 77 bytes.
        val encryptInputInstructData = ByteArray(77)

        System.arraycopy(mobileId, 0, encryptInputInstructData, 0, 32)
        System.arraycopy(rand, 0, encryptInputInstructData, 32, 8)
        System.arraycopy(dkId, 0, encryptInputInstructData, 32 + 8, 16)
        System.arraycopy(authState, 0, encryptInputInstructData, 32 + 8 + 16, 1)
        System.arraycopy(bleCalibration, 0, encryptInputInstructData, 32 + 8 + 17, 20)
        val res = AESUtil.encryptCBC(encryptInputInstructData, txKey, iv)!!
        val resultData = ByteArray(res.size)
        System.arraycopy(res, 0, resultData, 0, res.size)
        return packageCmd(SdkConfigs.CMD_INFO_EXCHANGE, resultData)
    }

    fun createError(code: ByteArray?, cmdId: ByteArray?, counter: ByteArray?): ByteArray {
        // The 9-byte error body is a fixed 1 at byte 0, then code 4 bytes at 1, cmdId 2 at 5, and
        // counter 2 at 7. It is encrypted with the stored communication key rather than the
        // session key.
        val errorData = ByteArray(9)
        val v = byteArrayOf(1)
        System.arraycopy(v, 0, errorData, 0, 1)
        System.arraycopy(code, 0, errorData, 1, 4)
        System.arraycopy(cmdId, 0, errorData, 5, 2)
        System.arraycopy(counter, 0, errorData, 7, 2)
        val communicationKey = IWallSPUtils.getInstance()!!.getCommunicaationKey()
        val encryData = AESUtil.encryptCBC(errorData, communicationKey, SdkConfigs.IV)!!
        val resultData = ByteArray(encryData.size)
        System.arraycopy(encryData, 0, resultData, 0, encryData.size)
        return packageCmd(SdkConfigs.CMD_ERROR, resultData)
    }

    fun encryptTransmissionInstruct(control: ByteArray): ByteArray {
        val iv = SdkConfigs.IV
        val cache = IWallMemoryCaches.getInstance()!!
        val sessionKey = cache.sessionKey
        // The missing-key check throws before packageCmd runs, so the cached sequence number is
        // left untouched.
        if (sessionKey == null) {
            throw IWallDkException(
                IWallErrorCode.NOT_FOUND_SESSIONKEY,
                "\u4f1a\u8bdd\u5bc6\u94a5\u4e0d\u5b58\u5728"
            )
        } else {
            val dataSize = control.size
            val contentData = ByteArray(dataSize)
            System.arraycopy(control, 0, contentData, 0, dataSize)
            val encryData = AESUtil.encryptCBC(contentData, sessionKey, iv)!!
            val resultData = ByteArray(encryData.size)
            System.arraycopy(encryData, 0, resultData, 0, encryData.size)
            return packageCmd(SdkConfigs.CMD_DATA_TRANSMISSION, resultData)
        }
    }

    fun encryptControlInstruct(permission: ByteArray, control: ByteArray): ByteArray {
        val iv = SdkConfigs.IV
        val cache = IWallMemoryCaches.getInstance()!!
        val sessionKey = cache.sessionKey
        if (sessionKey == null) {
            throw IWallDkException(
                IWallErrorCode.NOT_FOUND_SESSIONKEY,
                "\u4f1a\u8bdd\u5bc6\u94a5\u4e0d\u5b58\u5728"
            )
        } else {
            // The plaintext is permission followed by control. For example, a 2-byte permission
            // and a 3-byte control give 5 bytes, with control starting at offset 2.
            val controlDataSize = permission.size + control.size
            val controlData = ByteArray(controlDataSize)
            System.arraycopy(permission, 0, controlData, 0, permission.size)
            System.arraycopy(control, 0, controlData, permission.size, control.size)
            val encryData = AESUtil.encryptCBC(controlData, sessionKey, iv)!!
            val result = ByteArray(encryData.size)
            System.arraycopy(encryData, 0, result, 0, encryData.size)
            return packageCmd(SdkConfigs.CMD_CONTROL_RESULT, result)
        }
    }

    /**
     * Frame layout: head, version, digital key id (16), encryption flag, length (2),
     * command id (2), sequence number (2), payload, CRC32 (4).
     */
    fun packageCmd(cmdId: ByteArray?, data: ByteArray?): ByteArray {
        val instructSize = data!!.size
        // Header offsets are head at 0, version at 1, key id at 2..17, flag at 18, length at
        // 19..20, cmdId at 21..22, and sequence at 23..24. The payload starts at 25.
        val instruct = ByteArray(25 + instructSize)
        instruct[0] = -2
        instruct[1] = 1
        System.arraycopy(IWallSPUtils.getInstance()!!.getDigitalKeyId(), 0, instruct, 2, 16)
        instruct[18] = 1
        // The length field counts header plus payload but not the CRC. A 32-byte payload stores
        // 57, while the final frame is 61 bytes.
        System.arraycopy(SdkTools.intTo2Byte(25 + instructSize), 0, instruct, 19, 2)
        System.arraycopy(cmdId, 0, instruct, 21, 2)
        // The cache derives the 2-byte sequence from cmdId and bleNseq. That value goes into the
        // frame and, as an int, into nSeq, so every framed command updates shared cache state.
        val nseq =
            IWallMemoryCaches.getInstance()!!
                .getBytesNseqAdd(cmdId, IWallMemoryCaches.getInstance()!!.bleNseq)
        IWallMemoryCaches.getInstance()!!.nSeq = SdkTools.byte2ToInt(nseq)
        System.arraycopy(nseq, 0, instruct, 23, 2)
        System.arraycopy(data, 0, instruct, 25, instructSize)
        // The CRC32 covers all 25 + n bytes of header and payload and is appended at offset 25 +
        // n.
        val crc32 = CRCUtil.getCRC32(instruct)
        val crcInstruct = ByteArray(29 + instructSize)
        System.arraycopy(instruct, 0, crcInstruct, 0, 25 + instructSize)
        System.arraycopy(crc32, 0, crcInstruct, 25 + instructSize, 4)

        // Masks each byte to its low eight bits; the values stay unchanged.
        for (i in crcInstruct.indices) {
            crcInstruct[i] = (crcInstruct[i].toInt() and 0xFF).toByte()
        }

        return crcInstruct
    }

    fun createAuthInstruct(
        mobileId: ByteArray?,
        vkId: ByteArray?,
        vin: ByteArray?,
        vRand: ByteArray?,
        randomT0: ByteArray?,
        dkId: ByteArray?,
        idKey: ByteArray?
    ): ByteArray {
        // The HMAC input is mobileId 32 at 0, vkId 8 at 32, vin 17 at 40, vRand 8 at 57, randomT0
        // 2 at 65, and dkId 16 at 67, 83 bytes in all.
        val parList = ByteArray(83)
        System.arraycopy(mobileId, 0, parList, 0, 32)
        System.arraycopy(vkId, 0, parList, 32, 8)
        System.arraycopy(vin, 0, parList, 40, 17)
        System.arraycopy(vRand, 0, parList, 57, 8)
        System.arraycopy(randomT0, 0, parList, 65, 2)
        System.arraycopy(dkId, 0, parList, 67, 16)
        val hmac = HMACUtil.encodeHmac(parList, idKey)
        val authInstruct = ByteArray(16)
        // The result is the first 16 bytes of the HMAC and is returned unframed and unencrypted.
        System.arraycopy(hmac, 0, authInstruct, 0, 16)
        return authInstruct
    }

    fun createSessionKey(
        mk1: ByteArray?,
        vk2: ByteArray?,
        vin: ByteArray?,
        mobileId: ByteArray?,
        authKey: ByteArray?
    ): ByteArray {
        // The input is mk1 32 at 0, vk2 32 at 32, only the first 16 bytes of vin at 64, and
        // mobileId 32 at 80, giving 112 bytes. The session key is the first 16 bytes of its HMAC
        // under authKey.
        val parList = ByteArray(112)
        System.arraycopy(mk1, 0, parList, 0, 32)
        System.arraycopy(vk2, 0, parList, 32, 32)
        System.arraycopy(vin, 0, parList, 64, 16)
        System.arraycopy(mobileId, 0, parList, 80, 32)
        val hmac = HMACUtil.encodeHmac(parList, authKey)
        val sessionKey = ByteArray(16)
        System.arraycopy(hmac, 0, sessionKey, 0, 16)
        return sessionKey
    }
}

/*
 * Decodes and checks each message the vehicle sends during key authentication and afterwards, and
 * reports the result through the caller's callback. The handshake starts in exchange, which checks
 * the VIN and the version. It then either resends the auth instruct from a stored auth key or
 * stores rand2 and sends the identification instruct; identityAuth, authKey and sessionKey carry
 * the remaining steps. These steps share rand1, rand2, mk1, vK2 and the session key through
 * IWallMemoryCaches, and the auth key, auth state and success flag through IWallSPUtils.
 * frameDataVerify checks raw frames before controlInstruct or transmissionInstruct decrypt
 * payloads with the session key. Every handler catches exceptions and only prints them, so a throw
 * means no callback fires.
 */
package com.calleza.basealgorithm.dealdata

import com.calleza.basealgorithm.algorithm.util.AESUtil
import com.calleza.basealgorithm.algorithm.util.SHAUtil
import com.calleza.basealgorithm.callback.IWallAuthCallBack
import com.calleza.basealgorithm.callback.IWallErrorCallBack
import com.calleza.basealgorithm.callback.IWallFrameDataVerifyCallBack
import com.calleza.basealgorithm.callback.IWallInstructAnalysisCallBack
import com.calleza.basealgorithm.database.IWallMemoryCaches
import com.calleza.basealgorithm.database.IWallSPUtils
import com.calleza.basealgorithm.exception.IWallErrorCode
import com.calleza.basealgorithm.util.CRCUtil
import com.calleza.basealgorithm.util.HexUtil
import com.calleza.basealgorithm.util.LogTool
import com.calleza.basealgorithm.util.SdkConfigs
import com.calleza.basealgorithm.util.SdkTools
import com.calleza.basealgorithm.util.TransitionUtil
import java.lang.System.arraycopy

/**
 * Holds no state of its own: each handler reads and writes only the shared preference store and
 * memory cache, so separate instances see the same handshake state.
 */
internal class IWallAnalysisManager {

    private var TAG = "IWallAnalysisManager"

    /**
     * 手机身份认证 校验
     */
    fun identityAuth(
        mobileIdLocal: ByteArray?,
        data: ByteArray,
        back: IWallAuthCallBack
    ) {
        // Clears the auth-success flag first, so a failed or thrown check leaves it false. The
        // identity key decrypts the car's data, and the first 32 plaintext bytes must equal the
        // local mobile id; a null local id never matches and fails the check.
        try {
            val spUtils = IWallSPUtils.getInstance()!!
            spUtils.setAuthVerifySuccess(false)
            val strDataBytes = ByteArray(data.size)
            arraycopy(data, 0, strDataBytes, 0, strDataBytes.size)
            // A missing identity key ends here with NOT_FOUND_ID_KEY, before anything is
            // decrypted.
            var identityKey = spUtils.getIdentityKey() ?: return back.verifyFail(IWallErrorCode.NOT_FOUND_ID_KEY, "身份密钥不存在")
            // 解身密
            val plainData =
                AESUtil.decryptCBC(strDataBytes, identityKey, SdkConfigs.IV)
            // 获取mobileID进行密钥校验
            val mobileId = ByteArray(32)
            // Plaintext shorter than 32 bytes makes this copy throw, which is caught, so no
            // callback is called.
            arraycopy(plainData, 0, mobileId, 0, mobileId.size)
            if (!mobileId.contentEquals(mobileIdLocal)) {
                back.verifyFail(IWallErrorCode.AUTH_CHECK_MOBILEID_ERROR, "mobileId校验错误")
                return
            }
            // The reply carries the stored digital key, decoded from hex and encrypted under the
            // same identity key used for decryption.
            var digitalConfirmDkEntryInstructResponsePayload =
                HexUtil.hexStringToBytes(spUtils.getDigitalKey())
            var dkVerifyInstruct =
                IWallCreateInstruct.getInstance().encryptDkVerifyInstruct(
                    digitalConfirmDkEntryInstructResponsePayload,
                    identityKey,
                    SdkConfigs.IV
                )
            back.verifySuccess(dkVerifyInstruct)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 手机认证密钥 校验
     */
    fun authKey(
        mobileIdLocal: ByteArray?,
        data: ByteArray,
        vin: ByteArray?,
        randomT0: ByteArray?,
        dkId: ByteArray?,
        idKey: ByteArray?,
        back: IWallAuthCallBack
    ) {
        // Derives the auth key from the mobile id, rand1, VIN, rand2, randomT0, dkId and identity
        // key. rand2 must already be cached by exchange. The car proves it holds the same key by
        // sending, under the identity key, the first 16 bytes of that key's SHA-256.
        try {
            var spUtils = IWallSPUtils.getInstance()!!
            spUtils.setAuthVerifySuccess(false)
            var memoryCache = IWallMemoryCaches.getInstance()!!

            val rand1 = memoryCache.rand1
            val rand2 = memoryCache.rand2
            // 生成认证密钥
            val authKey = IWallCreateInstruct.getInstance()
                .createAuthInstruct(mobileIdLocal, rand1, vin, rand2, randomT0, dkId, idKey)

            val strDataBytes = ByteArray(data.size)
            arraycopy(data, 0, strDataBytes, 0, strDataBytes.size)

            // 解身密
            val plainData =
                AESUtil.decryptCBC(strDataBytes, idKey, SdkConfigs.IV)

            // The whole decrypted plaintext is compared with this 16-byte prefix, so a plaintext
            // of any other length fails with AUTH_CHECK_KEY_ERROR.
            val bcHash = SHAUtil.Instance.BCSHA256(authKey)
            val bc16 = ByteArray(16)
            System.arraycopy(bcHash, 0, bc16, 0, bc16.size)
            if (!plainData.contentEquals(bc16)) {
                back.verifyFail(IWallErrorCode.AUTH_CHECK_KEY_ERROR, "认证密钥校验错误")
                return
            }
            // Saved under the hex dkId with state "1"; exchange reads both later to skip the
            // identity steps on reconnect.
            spUtils.setAuthKey(HexUtil.BytesToHexStr(dkId), authKey)
            spUtils.setAuthState(HexUtil.BytesToHexStr(dkId), "1")

            // mk1 is kept in the memory cache because sessionKey needs it to derive the session
            // key from the car's reply.
            val mk1 = SdkTools.getRand32()
            var memoryCaches = IWallMemoryCaches.getInstance()!!
            memoryCaches.mk1 = mk1
            //生成发送给车端的数据
            var dkVerifyInstruct =
                IWallCreateInstruct.getInstance().encryptAuthInstruct(
                    mk1,
                    authKey,
                    SdkConfigs.IV
                )
            back.verifySuccess(dkVerifyInstruct)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * 会话密钥 校验
     */
    fun sessionKey(mobileIdLocal: ByteArray?, data: ByteArray, back: IWallAuthCallBack) {
        // Needs an auth key stored by authKey under the current digital key id, and an mk1 cached
        // by authKey or exchange. The car's reply decrypts to vK2, which is mixed with mk1, part
        // of the VIN and the mobile id into the session key.
        try {
            val strDataBytes = ByteArray(data.size)
            arraycopy(data, 0, strDataBytes, 0, strDataBytes.size)
            var spUtils = IWallSPUtils.getInstance()!!
            var vin = spUtils.getVin()!!
            var vinBytes = vin.toByteArray()
            // 获取数字钥匙id
            val digitalKeyId = spUtils.getDigitalKeyId()
            // 获取认证密钥
            var authKey = spUtils.getAuthKey(HexUtil.BytesToHexStr(digitalKeyId))
            if (authKey == null) {
                back.verifyFail(IWallErrorCode.AUTH_KEY_ERROR, "认证密钥不存在")
                return
            }
            val plainData =
                AESUtil.decryptCBC(strDataBytes, authKey, SdkConfigs.IV)
            var memoryCaches = IWallMemoryCaches.getInstance()!!
            // vK2 is cached and read straight back, so the session key uses the cached value.
            memoryCaches.vK2 = plainData
            var vk2 = memoryCaches.vK2
            // mk1 随机数
            var mk1 = memoryCaches.mk1
            // vin
            val vinTrue = ByteArray(16)
            // Takes 16 bytes starting at index 1, skipping the VIN's first byte; a 17-character
            // VIN gives exactly bytes 1 to 16, and a shorter one throws.
            arraycopy(vinBytes, 1, vinTrue, 0, vinTrue.size)
            val sessionKey = IWallCreateInstruct.getInstance()
                .createSessionKey(mk1, vk2, vinTrue, mobileIdLocal, authKey)
            // The session key goes into the memory cache, which controlInstruct and
            // transmissionInstruct read for decryption.
            memoryCaches.setSessionAndMacKey(sessionKey)
            val sessionInstruct =
                IWallCreateInstruct.getInstance()
                    .encryptSessionInstruct(sessionKey, authKey, SdkConfigs.IV)
            // This is the only place the success flag becomes true, and authSuccess instead of
            // verifySuccess tells the caller the handshake ended.
            spUtils.setAuthVerifySuccess(true)
            back.authSuccess(sessionInstruct)
            spUtils.setAuthProcess(false)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 身份密钥报文
     */
    fun exchange(data: ByteArray, version_str: String?, back: IWallAuthCallBack) {
        // The last byte of data is the car's version, and the rest is ciphertext under the
        // communication key. The plaintext holds the 17-byte VIN at 0, rand2 at 17 to 24, and the
        // car's auth state in its last byte.
        try {
            LogTool.i(TAG, "data值 " + TransitionUtil.byte2HexStr(data))
            var spUtils = IWallSPUtils.getInstance()!!
            spUtils.setAuthVerifySuccess(false)
            var vin = spUtils.getVin()!!
            var vinBytes = vin.toByteArray()

            // 端版本
            var versionBytes = ByteArray(1)
            // Empty data gives a source index of -1 here, which throws and is caught, so no
            // callback is called.
            arraycopy(data, data.size - 1, versionBytes, 0, versionBytes.size)

            // 去掉末尾一个字节版本号的数组
            var strDataBytes = ByteArray(data.size - 1)
            arraycopy(data, 0, strDataBytes, 0, strDataBytes.size)
            // 通信密钥
            var communicaationKey = spUtils.getCommunicaationKey()
            val plainData = AESUtil.decryptCBC(
                strDataBytes,
                communicaationKey,
                SdkConfigs.IV
            )
            var vinResult = ByteArray(17)
            arraycopy(plainData, 0, vinResult, 0, vinResult.size)
            // The VIN is compared as the bytes of the stored string, so the stored VIN must encode
            // to exactly these 17 bytes.
            if (!vinResult.contentEquals(vinBytes)) {
                back.verifyFail(IWallErrorCode.AUTH_CHECK_VIN_ERROR, "VIN校验错误")
                return
            }

            LogTool.i("车端版本号 " + TransitionUtil.byte2HexStr(versionBytes))
            LogTool.i("手机端版本号 " + TransitionUtil.byte2HexStr(HexUtil.hexStringToBytes(version_str)))
            // A version mismatch stops the handshake with KEY_UPDATE before the auth state is
            // read.
            if (!versionBytes.contentEquals(HexUtil.hexStringToBytes(version_str))) {
                back.verifyFail(IWallErrorCode.KEY_UPDATE, "密钥需要更新")
                return
            }
            var authState = ByteArray(1)
            arraycopy(plainData!!, plainData.size - 1, authState, 0, authState.size)

            LogTool.i(TAG, "车端返回认证状态 " + TransitionUtil.byte2HexStr(authState))
            // 获取数字钥匙id
            var digitalKeyId = spUtils.getDigitalKeyId()
            LogTool.i(TAG, "本地记录认证状态 " + spUtils.getAuthState(HexUtil.BytesToHexStr(digitalKeyId)))
            // Only when the local state is "1" and the car also reports 0x01 is the stored auth
            // key reused, skipping identityAuth and authKey. A new mk1 is then sent exactly as
            // authKey would send it.
            if (spUtils.getAuthState(HexUtil.BytesToHexStr(digitalKeyId)) == "1" && authState.contentEquals(
                    byteArrayOf(0x01)
                )
            ) {
                // 获取本地存储认证密钥
                var authKey = spUtils.getAuthKey(HexUtil.BytesToHexStr(digitalKeyId))
                // A missing auth key, or one that is not 16 bytes, falls through with no callback
                // at all.
                if (authKey != null && authKey.size == 16) {
                    val mk1 = SdkTools.getRand32()
                    var memoryCaches = IWallMemoryCaches.getInstance()!!
                    memoryCaches.mk1 = mk1
                    //生成发送给车端的数据
                    var dkVerifyInstruct =
                        IWallCreateInstruct.getInstance().encryptAuthInstruct(
                            mk1,
                            authKey,
                            SdkConfigs.IV
                        )
                    back.verifySuccess(dkVerifyInstruct)
                }
            } else {
                // 获取随机数rand2
                val randomDataBytes = ByteArray(8)
                // rand2 follows directly after the VIN and is cached for the authKey step.
                arraycopy(plainData, 17, randomDataBytes, 0, randomDataBytes.size)
                var memoryCaches = IWallMemoryCaches.getInstance()!!
                memoryCaches.rand2 = randomDataBytes
                var identityKey = spUtils.getIdentityKey()
                if (identityKey == null) {
                    back.verifyFail(IWallErrorCode.NOT_FOUND_ID_KEY, "身份密钥不存在")
                    return
                }
                var identityDataBytes =
                    IWallCreateInstruct.getInstance().encryptIdentificationInstruct(
                        vinResult,
                        randomDataBytes,
                        identityKey,
                        SdkConfigs.IV
                    )
                back.verifySuccess(identityDataBytes)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * 车端反馈错误码
     */
    fun error(data: ByteArray, txKey: ByteArray?, back: IWallErrorCallBack) {
        // txKey decrypts the error report. Plaintext bytes 1 to 4 are the instruct, given to the
        // callback as a hex string with the cached returnCmd.
        try {
            var errorData = ByteArray(data.size)
            arraycopy(data, 0, errorData, 0, errorData.size)
            // 解密
            var plainData = AESUtil.decryptCBC(errorData, txKey, SdkConfigs.IV)
            // txInstruct
            var txByte = ByteArray(4)
            // Plaintext shorter than 7 bytes makes one of these copies throw, and no error
            // callback is called.
            arraycopy(plainData, 1, txByte, 0, txByte.size)

            var txInstruct = HexUtil.formatHexString(txByte)
            // errorCode
            var errorCodeByte = ByteArray(2)
            arraycopy(plainData, 5, errorCodeByte, 0, errorCodeByte.size)

            var memoryCaches = IWallMemoryCaches.getInstance()!!
            back.errorResponse(txInstruct, memoryCaches.returnCmd)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 控车指令解析
     */
    fun controlInstruct(
        data: ByteArray,
        iWallInstructAnalysisCallBack: IWallInstructAnalysisCallBack
    ) {
        // Fails with NOT_FOUND_SESSIONKEY until a session key is cached. A null decryption result
        // calls no callback.
        try {
            var memoryCaches = IWallMemoryCaches.getInstance()!!
            var sessionKey = memoryCaches.sessionKey
            if (sessionKey == null) {
                iWallInstructAnalysisCallBack.verifyFail(IWallErrorCode.NOT_FOUND_SESSIONKEY, "会话密钥不存在")
                return
            }
            var controlBytes = ByteArray(data.size)
            arraycopy(data, 0, controlBytes, 0, controlBytes.size)
            val plainData = AESUtil.decryptCBC(
                controlBytes,
                sessionKey,
                SdkConfigs.IV
            )
            LogTool.i(TAG, "控车指令解密后明文 ：" + TransitionUtil.byte2HexStr(plainData))
            plainData?.let { iWallInstructAnalysisCallBack.verifySuccess(it) }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 透传指令解析
     */
    fun transmissionInstruct(
        data: ByteArray,
        iWallInstructAnalysisCallBack: IWallInstructAnalysisCallBack
    ) {
        // Same session-key rule as controlInstruct, but a null decryption result throws at the
        // `!!` below and is caught, so again no callback fires.
        try {
            var memoryCaches = IWallMemoryCaches.getInstance()!!
            var sessionKey = memoryCaches.sessionKey
            if (sessionKey == null) {
                iWallInstructAnalysisCallBack.verifyFail(IWallErrorCode.NOT_FOUND_SESSIONKEY, "会话密钥不存在")
                return
            }
            var dataBytes = ByteArray(data.size)
            arraycopy(data, 0, dataBytes, 0, dataBytes.size)
            val plainData = AESUtil.decryptCBC(dataBytes, sessionKey, SdkConfigs.IV)
            LogTool.i(TAG, "透传指令解密后密文 ：" + TransitionUtil.byte2HexStr(plainData))
            val plainDataResult = ByteArray(plainData!!.size)
            arraycopy(plainData, 0, plainDataResult, 0, plainDataResult.size)
            iWallInstructAnalysisCallBack.verifySuccess(plainDataResult)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 底层帧解析
     */
    fun frameDataVerify(
        localDkId: ByteArray?,
        isRes: Boolean,
        data: ByteArray,
        iWallFrameDataVerifyCallBack: IWallFrameDataVerifyCallBack
    ) {
        // Frame layout: bytes 0 to 1 are the header FE 01, 2 to 17 the dkId, 21 to 22 the flag, 23
        // to 24 nseq, then the payload, then a 4-byte CRC32. Bytes 18 to 20 are not read. For a
        // 45-byte frame the payload is 45-25-4=16 bytes at 25 to 40, and the CRC sits at 41 to 44.
        try {
            LogTool.i(TAG, "slip解析后的数据 " + TransitionUtil.byte2HexStr(data))
            // 总长度
            val lengthData = data.size
            // 验证帧头
            val headerBytes = byteArrayOf(0xFE.toByte(), 0x01)
            val headerDataBytes = ByteArray(headerBytes.size)
            arraycopy(data, 0, headerDataBytes, 0, headerDataBytes.size)
            if (!headerBytes.contentEquals(headerDataBytes)) {
                iWallFrameDataVerifyCallBack.verifyFail(IWallErrorCode.INSTRUCT_FIRST_END_ERROR, "帧头错误", null,null)
                return
            }
            // 解析 dkId
            val dkIdBytes = ByteArray(16)
            arraycopy(data, 2, dkIdBytes, 0, dkIdBytes.size)
            // A null local dkId never matches, so every frame then fails with
            // AUTH_CHECK_DKID_ERROR.
            if (!localDkId.contentEquals(dkIdBytes)) {
                iWallFrameDataVerifyCallBack.verifyFail(IWallErrorCode.AUTH_CHECK_DKID_ERROR, "DKID校验错误", null,null)
                return
            }
            // 解析收到的CRC
            val receiceCrcArray = ByteArray(4)
            // The CRC covers everything before these last four bytes, header included.
            arraycopy(data, lengthData - 4, receiceCrcArray, 0, receiceCrcArray.size)
            // 解析剩下的待验证的所有数据
            val verifyArray = ByteArray(lengthData - 4)
            arraycopy(data, 0, verifyArray, 0, verifyArray.size)
            // 计算的CRC
            val crcArray = CRCUtil.getCRC32(verifyArray)
            if (!crcArray.contentEquals(receiceCrcArray)) {
                iWallFrameDataVerifyCallBack.verifyFail(IWallErrorCode.CRC_ERROR, "CRC校验错误", null,null)
                return
            }
            var memoryCaches = IWallMemoryCaches.getInstance()!!
            // A frame whose CRC equals the last accepted frame's CRC is dropped with no callback.
            // Failed frames never update lastCrc, so they never count as duplicates.
            memoryCaches.lastCrc?.let {
                if (it.contentEquals(receiceCrcArray)) {
                    if (memoryCaches.lastCrc.contentEquals(receiceCrcArray)) {
                        LogTool.i(TAG, "有重复的数据")
                    }
                    return
                }
            }
            // 获取flag
            val flagByte = ByteArray(2)
            arraycopy(data, 21, flagByte, 0, flagByte.size)
            // 获取nseq
            val nseqByte = ByteArray(2)
            arraycopy(data, 23, nseqByte, 0, nseqByte.size)
            // 获取实际数据
            val encryptDataLength = data.size - 25 - 4
            val encryptDataByte = ByteArray(encryptDataLength)
            arraycopy(data, 25, encryptDataByte, 0, encryptDataByte.size)
            // The sequence number is cached as an int before the callback runs, so the callback
            // already sees it.
            memoryCaches.bleNseq = SdkTools.byte2ToInt(nseqByte)
            iWallFrameDataVerifyCallBack.verifySuccess(encryptDataByte, flagByte, nseqByte)
            // Set after the callback, so if the callback throws, lastCrc keeps its old value and
            // the same frame is accepted again.
            memoryCaches.lastCrc = receiceCrcArray
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        /**
         * Returns a new instance on every call, which works because all shared state lives in the
         * preference store and memory cache.
         */
        fun getInstance(): IWallAnalysisManager {
            return IWallAnalysisManager()
        }
    }
}

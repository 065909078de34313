/*
 * Decodes verified BLE payloads for a four-step authentication handshake and for vehicle-control
 * replies. IWallAnalysisManager does the decoding and InstructManager sends each next message.
 * Going by the logs, feature exchange is answered with two-way authentication data, identity
 * authentication with the authentication-key request, and key negotiation with the session key.
 * The session-key step marks authentication complete and calls ConnectVehicleCallBack.onSuccess,
 * and every step reports verification failures through sdkVerifyFail. Control results and data
 * transmissions are decoded and handed to ResponseDataCallBack with a type tag, while error frames
 * are decoded and only logged.
 */
package com.calleza.blekeylib.dealInstruct

import com.calleza.basealgorithm.callback.IWallAuthCallBack
import com.calleza.basealgorithm.callback.IWallErrorCallBack
import com.calleza.basealgorithm.callback.IWallInstructAnalysisCallBack
import com.calleza.basealgorithm.dealdata.IWallAnalysisManager
import com.calleza.basealgorithm.util.LogTool
import com.calleza.basealgorithm.util.TransitionUtil
import com.calleza.blekeylib.DKAuthSDK
import com.calleza.blekeylib.SdkConfig
import com.calleza.blekeylib.callback.ble.ConnectVehicleCallBack
import com.calleza.blekeylib.callback.instruct.ResponseDataCallBack
import com.calleza.blekeylib.database.MemoryCache
import com.calleza.blekeylib.database.SPUtil
import com.calleza.blekeylib.entity.DKError
import com.calleza.blekeylib.exception.DkException
import com.calleza.blekeylib.util.HexUtil

class AuthControlInstruct {
    val TAG = "AuthControlInstruct"

    companion object {
        /**
         * Returns a new instance on every call. Because of this, the mobileId property is decoded
         * from DKAuthSDK's hex string again at each construction, which throws if
         * DKAuthSDK.getInstance() returns null.
         */
        fun getInstance(): AuthControlInstruct {
            return AuthControlInstruct()
        }
    }

    // 请求手机系统sdk的id
    private val mobileId = HexUtil.hexStringToBytes(DKAuthSDK.getInstance()!!.mobileId)

    /**
     * 认证相关的指令解析函数
     * cmdId 请求指令的ID
     * connectVehicleCallBack 连接到车辆时候的回调函数
     */
    fun authInstruct(
        data: ByteArray?,
        cmdId: ByteArray?,
        connectVehicleCallBack: ConnectVehicleCallBack
    ) {
        // Only four command IDs have a branch here; any other cmdId returns without touching
        // connectVehicleCallBack.
        if (cmdId.contentEquals(SdkConfig.bleCmd.CMD_INFO_EXCHANGE)) {
            //解析特征交换数据
            LogTool.i(
                TAG,
                "===========特征交换解析============"
            )
            try {
                // Feature exchange is the only handshake step that reads the stored DK version.
                val dkVersion = SPUtil.getInstance()!!.getDkVersion()
                IWallAnalysisManager.getInstance()
                    .exchange(data!!, dkVersion, object : IWallAuthCallBack {
                        override fun verifyFail(errorCode: Int, errorMsg: String?) {
                            LogTool.e(
                                TAG,
                                "特征交换解析错误====$errorMsg===="
                            )
                            // errorMsg!! turns a null message into a NullPointerException instead
                            // of a reported failure; the same holds in every step below.
                            sdkVerifyFail(connectVehicleCallBack, errorCode, errorMsg!!)
                        }

                        override fun verifySuccess(result: ByteArray?) {
                            LogTool.i(
                                TAG,
                                "=============特征交换解析成功，发送双向认证数据==============="
                            )
                            // The decoded result is sent straight back as the next handshake
                            // message and is asserted non-null.
                            InstructManager.getInstance()!!.sendInstruction(result!!, true)
                        }

                        // authSuccess stays empty in the first three steps; only the session-key
                        // step finishes authentication through it.
                        override fun authSuccess(sendSessionKey: ByteArray?) {}
                    })
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (cmdId.contentEquals(SdkConfig.bleCmd.CMD_IDENTITY_AUTH)) {
            //解析双向身份认证
            LogTool.i(
                TAG,
                "================双向身份认证解析=============="
            )
            // Unlike the other steps, this call has no try/catch, so a null data or an exception
            // from identityAuth propagates to the caller.
            IWallAnalysisManager.getInstance()
                .identityAuth(mobileId, data!!, object : IWallAuthCallBack {
                    override fun verifyFail(errorCode: Int, errorMsg: String?) {
                        LogTool.e(
                            TAG,
                            "双向身份认证解析错误====$errorMsg===="
                        )
                        sdkVerifyFail(connectVehicleCallBack, errorCode, errorMsg!!)
                    }

                    override fun verifySuccess(result: ByteArray?) {
                        LogTool.i(
                            TAG,
                            "=========双向身份认证解析完成，发送认证密钥协商============="
                        )
                        InstructManager.getInstance()!!.sendInstruction(result!!, true)
                    }

                    override fun authSuccess(sendSessionKey: ByteArray?) {}
                })
        } else if (cmdId.contentEquals(SdkConfig.bleCmd.CMD_AUTH_KEY)) {
            //解析认证密钥协商
            LogTool.i(
                TAG,
                "============认证密钥协商解析============="
            )
            try {
                // The VIN is encoded with the default UTF-8 charset, so a 17-character ASCII VIN
                // gives 17 bytes. A missing VIN or identity key throws NullPointerException; the
                // catch below prints it and the listener is not told.
                val vin = SPUtil.getInstance()!!.getVin()  // 车辆vin码,17位
                val vinBytes = vin!!.toByteArray()
                val random =
                    SPUtil.getInstance()!!.getDigitalKeyRandomT0()  // 车辆分配的随机数
                val digitalKeyId =
                    SPUtil.getInstance()!!.getDigitalKeyId()// 数字秘钥ID
                val bleKey =
                    SPUtil.getInstance()!!.getIdentityKey()!!  // 蓝牙身份认证密钥
                // Key negotiation combines the mobile ID, the received payload, the VIN bytes, the
                // vehicle-assigned random value, the key ID and the identity key. Per the log, the
                // result sent in verifySuccess is the session-key message.
                IWallAnalysisManager.getInstance().authKey(
                    mobileId,
                    data!!,
                    vinBytes,
                    random,
                    digitalKeyId,
                    bleKey,
                    object : IWallAuthCallBack {
                        override fun verifyFail(errorCode: Int, errorMsg: String?) {
                            LogTool.e(
                                TAG,
                                "认证密钥协商解析错误====$errorMsg===="
                            )
                            sdkVerifyFail(connectVehicleCallBack, errorCode, errorMsg!!)
                        }

                        override fun verifySuccess(result: ByteArray?) {
                            LogTool.i(
                                TAG,
                                "============认证密钥协商解析完成，发送会话密钥============="
                            )
                            InstructManager.getInstance()!!.sendInstruction(result!!, true)
                        }

                        override fun authSuccess(sendSessionKey: ByteArray?) {}
                    })
            } catch (e: Exception) {
                e.printStackTrace()
            }

        } else if (cmdId.contentEquals(SdkConfig.bleCmd.CMD_SESSION_KEY)) {
            //解析会话密钥协商
            LogTool.i(
                TAG,
                "===============会话密钥协商解析===================="
            )
            try {
                IWallAnalysisManager.getInstance().sessionKey(
                    mobileId,
                    data!!, object : IWallAuthCallBack {
                        override fun verifyFail(errorCode: Int, errorMsg: String?) {
                            LogTool.e(
                                TAG,
                                "会话密钥协商解析错误====$errorMsg===="
                            )
                            sdkVerifyFail(connectVehicleCallBack, errorCode, errorMsg!!)
                        }

                        // Only authSuccess moves this step forward; a verifySuccess call does
                        // nothing.
                        override fun verifySuccess(result: ByteArray?) {}

                        override fun authSuccess(sendSessionKey: ByteArray?) {
                            LogTool.i(
                                TAG,
                                "===========会话密钥协商解析完成，发送会话密钥==========="
                            )
                            // The session-key message is sent first and isAuthVerifyState is set
                            // next, so the state already reads as authenticated when onSuccess
                            // runs.
                            InstructManager.getInstance()!!.sendInstruction(sendSessionKey!!,true)
                            MemoryCache.getInstance()!!.isAuthVerifyState = true
                            LogTool.i(TAG, "====认证完成====")
                            connectVehicleCallBack.onSuccess()
                        }
                    })
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 车辆状态数据解析
     * data 蓝牙下发指令
     * cmdId 请求指令的ID
     * responseDataCallBack 响应回调函数
     */
    fun controlInstruct(
        data: ByteArray?,
        cmdId: ByteArray?,
        responseDataCallBack: ResponseDataCallBack
    ) {
        // In both branches, null data is skipped silently, with no response and no error for the
        // listener.
        if (cmdId.contentEquals(SdkConfig.bleCmd.CMD_CONTROL_RESULT)) {
            LogTool.i(
                TAG,
                "=============车控指令开始解析================"
            )
            if (data != null) {
                try {
                    IWallAnalysisManager.getInstance()
                        .controlInstruct(data, object : IWallInstructAnalysisCallBack {
                            override fun verifyFail(errorCode: Int, errorMsg: String?) {
                                LogTool.i(TAG, "====$errorMsg====")
                                // A decoding failure is thrown as DkException rather than passed
                                // to responseDataCallBack. The surrounding catch only covers it if
                                // IWallAnalysisManager calls back before controlInstruct returns.
                                throw DkException(errorCode, errorMsg!!)
                            }
                            override fun verifySuccess(result: ByteArray?) {
                                if (result != null) {
                                    LogTool.i(
                                        TAG,
                                        "解析后控车指令 " + TransitionUtil.byte2HexStr(result)
                                    )
                                    // Decoded control results are tagged CONTROLTYPE; a null
                                    // result produces no callback.
                                    responseDataCallBack.ResponseData(SdkConfig.control.CONTROLTYPE, result)
                                }
                            }
                        })
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } else if (cmdId.contentEquals(SdkConfig.bleCmd.CMD_DATA_TRANSMISSION)) {
            LogTool.i(
                TAG,
                "===========数据传输指令开始解析============"
            )
            // Without braces, this if governs the whole try statement below.
            if (data != null)
                try {
                    IWallAnalysisManager.getInstance()
                        .transmissionInstruct(data, object : IWallInstructAnalysisCallBack {
                            override fun verifyFail(errorCode: Int, errorMsg: String?) {
                                LogTool.i(TAG, "====$errorMsg====")
                                throw DkException(errorCode, errorMsg!!)
                            }

                            override fun verifySuccess(result: ByteArray?) {
                                if (result != null) {
                                    // Transmission payloads follow the same path as control
                                    // results but are tagged UNVARNISHEDTYPE.
                                    responseDataCallBack.ResponseData(SdkConfig.control.UNVARNISHEDTYPE, result)
                                }
                            }
                        })
                } catch (e: Exception) {
                    e.printStackTrace()
                }
        }
    }

    /**
     * sdk内部认证异常
     */
    fun sdkVerifyFail(
        connectVehicleCallBack: ConnectVehicleCallBack,
        errorCode: Int,
        errorMsg: String
    ) {
        // Wraps the verifier's code and message into a DKError for onFailure; every handshake step
        // reports its failures through here.
        connectVehicleCallBack.onFailure(DKError(errorCode, errorMsg))
    }

    /**
     * 解析错误的数据
     */
    fun error(data: ByteArray?) {
        try {
            LogTool.i(
                TAG,
                "=============开始解析错误数据============"
            )
            // The communication key is read even when data is null, so any SPUtil failure is
            // caught and printed either way.
            val communicaationKey = SPUtil.getInstance()!!.getCommunicaationKey()
            if (data != null) {
                IWallAnalysisManager.getInstance()
                    .error(data, communicaationKey, object : IWallErrorCallBack {
                        // The decoded error code is only logged; no listener hears of it, and the
                        // returned data is not read.
                        override fun errorResponse(code: String?, data: ByteArray?) {
                            LogTool.e(
                                TAG,
                                "=============错误数据Code============$code"
                            )
                        }
                    })
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

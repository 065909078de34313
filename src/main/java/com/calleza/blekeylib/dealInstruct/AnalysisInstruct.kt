/*
 * Receives raw bytes from the BLE link and routes them. If the SLIP-unpacked payload matches the
 * stored wake-up instruction, it marks the vehicle awake and, on the first wake-up only, starts
 * authentication. Any other packet whose raw first and last bytes are both 0xC0 goes to
 * IWallAnalysisManager.frameDataVerify with the stored digital key ID. The verified payload is
 * then sent by cmdId to AuthControlInstruct for authentication, vehicle-control or error handling.
 * Unknown commands and non-protocol data are only logged, and verification failures go to
 * ConnectVehicleCallBack.
 */
package com.calleza.blekeylib.dealInstruct

import com.calleza.basealgorithm.callback.IWallFrameDataVerifyCallBack
import com.calleza.basealgorithm.dealdata.IWallAnalysisManager
import com.calleza.basealgorithm.util.LogTool
import com.calleza.blekeylib.SdkConfig
import com.calleza.blekeylib.callback.ble.ConnectVehicleCallBack
import com.calleza.blekeylib.callback.instruct.ResponseDataCallBack
import com.calleza.blekeylib.database.MemoryCache
import com.calleza.blekeylib.database.SPUtil
import com.calleza.blekeylib.entity.DKError
import com.calleza.blekeylib.exception.DkException
import com.calleza.blekeylib.exception.ErrorCode
import com.calleza.blekeylib.util.SlipUtil
import com.calleza.blekeylib.util.TransitionUtil

class AnalysisInstruct {
    val TAG = "AnalysisInstruct"

    companion object {
        /**
         * Each call builds a fresh AnalysisInstruct, so no instance or state is shared between
         * callers.
         */
        fun getInstance(): AnalysisInstruct {
            return AnalysisInstruct()
        }
    }

    /**
     * 判断是否是蓝牙归属的数据解析
     * isRes 判断是请求还是响应
     */
    fun dealBleInstruct(
        isRes: Boolean,
        data: ByteArray?,
        responseDataCallBack: ResponseDataCallBack?,
        connectVehicleCallBack: ConnectVehicleCallBack?
    ) {
        LogTool.i(
            TAG,
            "=======开始解析数据=======" + TransitionUtil.byte2HexStr(data)
        )
        // Null input ends here, and neither callback is told.
        if (data == null) {
            return
        }
        // Any exception thrown while this block runs is only printed and never reaches the
        // callbacks. This includes an empty array, which makes the one-byte arraycopy below throw
        // IndexOutOfBoundsException if it is reached.
        try {
            val dataList = SlipUtil.unpackSLIP(data)
            //判断唤醒的数据
            if (dataList.contentEquals(SPUtil.getInstance()!!.getWakeUpInstruct())) {
                LogTool.i(
                    TAG,
                    "=====唤醒成功====="
                )
                // The wake-up flag is stored on every match, even a repeated one, but only the
                // first wake-up goes on to start authentication.
                SPUtil.getInstance()!!.setWakeUp(true)
                if (MemoryCache.getInstance()!!.isFirstWakeUp == false) {
                    return
                }
                // Pairing and the pending send timeout are stopped before authentication starts,
                // so neither keeps running during the handshake.
                InstructManager.getInstance()!!.stopPairCode()
                InstructManager.getInstance()!!.stopSendTimeOut()
                InstructManager.getInstance()!!.startBleAuthentication()
                // Clearing the flag after starting authentication means later wake-up packets only
                // refresh the stored wake-up state.
                MemoryCache.getInstance()!!.isFirstWakeUp = false
                return
            }
            val digitalKeyId = SPUtil.getInstance()!!.getDigitalKeyId() // 数字钥匙ID
            // 0xC0 is the SLIP frame delimiter, so a protocol frame must look like C0 … C0 in its
            // raw, still-packed form.
            val header = byteArrayOf(0xC0.toByte())
            val headerByte = ByteArray(1)
            val footerByte = ByteArray(1)
            //判断头尾是否为C0
            System.arraycopy(data, 0, headerByte, 0, 1)
            System.arraycopy(data, data.size - 1, footerByte, 0, 1)
            if (headerByte.contentEquals(header) && footerByte.contentEquals(header)) {
                // The frame is unpacked a second time here and verified with the digital key ID
                // and the request/response flag; the outcome arrives through the callback below.
                IWallAnalysisManager.getInstance().frameDataVerify(
                    digitalKeyId,
                    isRes,
                    SlipUtil.unpackSLIP(data),
                    object : IWallFrameDataVerifyCallBack {
                        override fun verifySuccess(
                            result: ByteArray?,
                            cmdId: ByteArray?,
                            nseq: ByteArray?
                        ) {
                            // Seven command IDs count as authentication traffic and need
                            // connectVehicleCallBack; a missing listener raises DkException
                            // instead of being skipped.
                            if (cmdId.contentEquals(SdkConfig.bleCmd.CMD_BLE_CONFIRM)
                                || cmdId.contentEquals(SdkConfig.bleCmd.CMD_INFO_EXCHANGE)
                                || cmdId.contentEquals(SdkConfig.bleCmd.CMD_IDENTITY_AUTH)
                                || cmdId.contentEquals(SdkConfig.bleCmd.CMD_DK_VERIFY)
                                || cmdId.contentEquals(SdkConfig.bleCmd.CMD_AUTH_KEY)
                                || cmdId.contentEquals(SdkConfig.bleCmd.CMD_SESSION_KEY)
                                || cmdId.contentEquals(SdkConfig.bleCmd.CMD_SESSION_SEND)
                            ) {
                                if (connectVehicleCallBack == null) {
                                    throw DkException(
                                        ErrorCode.NOT_BLEAUTHCALLBACK,
                                        "ConnectVehicleCallBack监听为空"
                                    )
                                }
                                AuthControlInstruct.getInstance()
                                    .authInstruct(result, cmdId, connectVehicleCallBack)
                            } else if (cmdId.contentEquals(SdkConfig.bleCmd.CMD_CONTROL_RESULT)
                                || cmdId.contentEquals(SdkConfig.bleCmd.CMD_DATA_TRANSMISSION)
                            ) {
                                // These two commands need responseDataCallBack, and the send
                                // timeout is stopped before their payload is decoded.
                                if (responseDataCallBack == null) {
                                    throw DkException(
                                        ErrorCode.NOT_CONTROLRESULTCALLBACK,
                                        "ResponseDataCallBack监听为空"
                                    )
                                }
                                //收到了数据，停止发送超时
                                InstructManager.getInstance()!!.stopSendTimeOut()
                                AuthControlInstruct.getInstance()
                                    .controlInstruct(result, cmdId, responseDataCallBack)
                            } else if (cmdId.contentEquals(SdkConfig.bleCmd.CMD_ERROR)) {
                                // Error frames need no listener, because AuthControlInstruct.error
                                // only logs the decoded code.
                                AuthControlInstruct.getInstance().error(result)
                            } else {
                                // Any cmdId outside the three groups above is logged and dropped.
                                LogTool.e(
                                    TAG,
                                    "未定义的cmdId " + TransitionUtil.byte2HexStr(cmdId)
                                )
                            }
                        }

                        override fun verifyFail(
                            code: Int?,
                            codeMsg: String?,
                            cmdId: ByteArray?,
                            nseq: ByteArray?
                        ) {
                            LogTool.e(
                                TAG,
                                "解析校验错误====> code $code codeMsg $codeMsg"
                            )
                            // Both code and codeMsg are asserted non-null, so a null from the
                            // verifier throws NullPointerException before any listener is told.
                            // When connectVehicleCallBack is null, the failure is only logged.
                            val dkError = DKError(code!!, codeMsg!!)
                            connectVehicleCallBack?.onFailure(dkError)
                        }
                    })
            } else {
                LogTool.e(TAG, "这是非协议中的数据")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

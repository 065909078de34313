/*
 * Runs the phone side of a BLE vehicle-key session as a process-wide singleton. It arms countdown
 * timers that check scan, wake-up and authentication state when a manual or automatic connection
 * times out. It builds wake-up, pairing and authentication instructions and sends outbound bytes
 * through a registered SendBleCallBack. Inbound bytes go to AnalysisInstruct together with the
 * registered response and connection callbacks. The add*Listener methods must run first, because
 * the send, authentication and response-timeout paths either drop data when no listener is set or
 * dereference the listener with !!.
 */
package com.calleza.blekeylib.dealInstruct

import android.os.CountDownTimer

import com.calleza.basealgorithm.database.IWallSPUtils
import com.calleza.basealgorithm.dealdata.IWallCreateInstruct
import com.calleza.basealgorithm.dealdata.IWallDataArithmetic
import com.calleza.basealgorithm.util.LogTool
import com.calleza.blekeylib.DKAuthSDK
import com.calleza.blekeylib.ble.AutoConnectBleManager
import com.calleza.blekeylib.ble.ManualConnection
import com.calleza.blekeylib.callback.ble.ConnectVehicleCallBack
import com.calleza.blekeylib.callback.ble.SendBleCallBack
import com.calleza.blekeylib.callback.instruct.ResponseDataCallBack
import com.calleza.blekeylib.database.MemoryCache
import com.calleza.blekeylib.database.SPUtil
import com.calleza.blekeylib.entity.DKError
import com.calleza.blekeylib.exception.DkException
import com.calleza.blekeylib.exception.ErrorCode
import com.calleza.blekeylib.ble.iwallble.IwallBleManager
import com.calleza.blekeylib.ble.iwallble.IwallBleState
import com.calleza.blekeylib.util.HexUtil
import com.calleza.blekeylib.util.SlipUtil
import com.calleza.blekeylib.util.TransitionUtil

class InstructManager {
    /**
     * Sink for all outbound bytes; while it is null, sendInstruction drops every instruction
     * without reporting it.
     */
    private var mSendBleCallBack: SendBleCallBack? = null
    /**
     * Receives ResponseTimeOut from reSendTimer and is handed to AnalysisInstruct for parsed
     * replies.
     */
    private var mResponseDataCallBack: ResponseDataCallBack? = null
    /**
     * Used for the mobileId-mismatch failure in startBleAuthentication and forwarded to
     * AnalysisInstruct; the timeout methods use the callback passed to them, not this field.
     */
    private var mConnectVehicleCallBack: ConnectVehicleCallBack? = null
    /**
     * Each start method overwrites its timer field, so each stop method cancels only the most
     * recently started timer of its kind.
     */
    private var mCountDownTimer: CountDownTimer? = null
    private var mAutoCountDownTimer: CountDownTimer? = null
    private var reScanTimer: CountDownTimer? = null
    private var reSendTimer: CountDownTimer? = null


    companion object {
        /**
         * Volatile, so a thread that skips the lock in getInstance still sees a fully constructed
         * instance; once created, getInstance returns it on every call despite the nullable return
         * type.
         */
        @Volatile
        private var instance: InstructManager? = null
        fun getInstance(): InstructManager? {
            // The outer check avoids locking after creation, and the inner check stops two threads
            // that both saw null from each creating an instance.
            if (instance == null) {
                synchronized(InstructManager::class.java) {
                    if (instance == null) {
                        instance = InstructManager()
                    }
                }
            }
            return instance
        }

    }


    /**
     * 启动timeOut监听
     */
    fun setBleConnectTimeOut(connectVehicleCallBack: ConnectVehicleCallBack?) {
        // CountDownTimer treats the stored scan timeout as milliseconds; onTick is empty, so only
        // onFinish matters.
        val scanTime = SPUtil.getInstance()!!.getScanTimeOut()
        mCountDownTimer = object : CountDownTimer(scanTime.toLong(), 1000) {
            override fun onTick(millisUntilFinished: Long) {}

            override fun onFinish() {
                LogTool.i("=====超时时间已到=====")
                // When the timer fires, the checks run in order: scan, then wake-up (only while
                // connected), then auth. A failed scan reports SCAN_ERROR and returns without
                // stopping scan or connection.
                if (!MemoryCache.getInstance()!!.isScanState) {
                    connectVehicleCallBack!!.onFailure(
                        DKError(
                            ErrorCode.SCAN_ERROR,
                            "蓝牙设备未找到"
                        )
                    )
                    LogTool.i("=====未扫描到设备=====")
                    return
                }
                // If the link is not connected, the wake-up check is skipped and control falls
                // through to the auth check.
                if (IwallBleManager.getInstance()
                        .getBleState() == IwallBleState.BLE_CONNECT
                ) {
                    if (!SPUtil.getInstance()!!.isWakeUp()) {
                        connectVehicleCallBack!!.onFailure(
                            DKError(
                                ErrorCode.ERROR_BLE_WAKEUP_ERROR,
                                "蓝牙唤醒失败"
                            )
                        )
                        LogTool.i("=====唤醒失败=====")
                        ManualConnection.getInstance()!!.stopScanBle()
                        ManualConnection.getInstance()!!.stopBleConnect(null)
                        return
                    }
                }
                // This is the last check, so it needs no return; if scan, wake-up and auth all
                // passed, onFinish does nothing.
                if (!MemoryCache.getInstance()!!.isAuthVerifyState) {
                    connectVehicleCallBack!!.onFailure(
                        DKError(
                            ErrorCode.AUTH_ERROR,
                            "认证失败"
                        )
                    )
                    LogTool.i("=====认证失败=====")
                    ManualConnection.getInstance()!!.stopScanBle()
                    ManualConnection.getInstance()!!.stopBleConnect(null)
                }
            }
        }
        mCountDownTimer!!.start()
    }

    /**
     * Cancels without clearing the field; the safe call makes this a no-op if no timer was ever
     * started.
     */
    fun stopBleConnectTimeOut() {
        mCountDownTimer?.cancel()
    }

    /**
     * Same check sequence as the manual timeout, but without the scan check, and failures tear
     * down through AutoConnectBleManager.disConnect instead of stopping scan and connection.
     */
    fun setAutoBleConnectTimeOut(connectVehicleCallBack: ConnectVehicleCallBack?) {
        val scanTime = SPUtil.getInstance()!!.getScanTimeOut()
        LogTool.i("=====开启无感超时时间=====")
        mAutoCountDownTimer = object : CountDownTimer(scanTime.toLong(), 1000) {
            override fun onTick(millisUntilFinished: Long) {}

            override fun onFinish() {
                LogTool.i("=====无感超时时间已到=====")
                if (IwallBleManager.getInstance()
                        .getBleState() == IwallBleState.BLE_CONNECT
                ) {
                    if (!SPUtil.getInstance()!!.isWakeUp()) {
                        connectVehicleCallBack!!.onFailure(
                            DKError(
                                ErrorCode.ERROR_BLE_WAKEUP_ERROR,
                                "蓝牙唤醒失败"
                            )
                        )
                        LogTool.i("=====唤醒失败=====")
                        AutoConnectBleManager.getInstance()!!.disConnect()
                        return
                    }
                }
                if (!MemoryCache.getInstance()!!.isAuthVerifyState) {
                    connectVehicleCallBack!!.onFailure(
                        DKError(
                            ErrorCode.AUTH_ERROR,
                            "认证失败"
                        )
                    )
                    LogTool.i("=====认证失败=====")
                    AutoConnectBleManager.getInstance()!!.disConnect()
                }
            }
        }
        mAutoCountDownTimer!!.start()
    }

    fun stopBleAutoConnectTimeOut() {
        mAutoCountDownTimer?.cancel()
    }


    /**
     * 获取ibeacon 过滤
     */
    fun setIBeaconFilter(vin: String): String? {
        // Derives the beacon filter from the VIN and the stored communication key, saves its hex
        // form in SPUtil and returns the same hex; any exception yields null and nothing is saved.
        var result: ByteArray?
        try {
            // These bytes are only logged; setBeaconFilter receives the VIN string itself.
            val vinByte = vin.toByteArray(Charsets.UTF_8)
            LogTool.i("vin " + TransitionUtil.parseByte2HexStr(vinByte))
            result = IWallDataArithmetic.getInstance()
                .setBeaconFilter(vin, SPUtil.getInstance()!!.getCommunicaationKey())
            LogTool.i("蓝牙 uuid" + TransitionUtil.byte2HexStr(result))
            SPUtil.getInstance()!!.setBleBeaconFilter(HexUtil.BytesToHexStr(result))
            return HexUtil.BytesToHexStr(result)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * 发送配对指令
     */
    fun sendPairCode(isAutoCon: Boolean, vin: String) {
        try {
            // The instruction is SLIP-framed once here, which is why the resend loop below calls
            // sendInstruction with isHaveSlip false, avoiding a second frame.
            val pairSlip = SlipUtil.packSLIPPage(
                IWallDataArithmetic.getInstance().createWakeUPInstruct(vin.toByteArray(Charsets.UTF_8))
            )
            // Clears the wake-up flag so that stale success from an earlier session cannot satisfy
            // the connect-timeout checks.
            SPUtil.getInstance()!!.setWakeUp(false)
            LogTool.i("=====查询配对状态码指令===== " + TransitionUtil.byte2HexStr(pairSlip))

            // Resends about once per second while the link stays connected; for example, a scan
            // timeout of 10000 gives roughly ten attempts before onFinish.
            reScanTimer = object : CountDownTimer(SPUtil.getInstance()!!.getScanTimeOut().toLong(), 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    if (DKAuthSDK.getInstance()!!.getBleState(null) == IwallBleState.BLE_CONNECT) {
                        sendInstruction(
                            pairSlip,
                            false
                        )
                    } else {
                        // Cancelling here means onFinish will not run, so a dropped link only
                        // clears the wake-up flag and performs no teardown.
                        stopPairCode()
                        SPUtil.getInstance()!!.setWakeUp(false)
                    }
                }
                // Reached only if stopPairCode was never called during the whole timeout; the
                // connection is then torn down in the way that matches isAutoCon.
                override fun onFinish() {
                    SPUtil.getInstance()!!.setWakeUp(false)
                    if (isAutoCon) {
                        LogTool.i("无感状态下，唤醒时间已到")
                        AutoConnectBleManager.getInstance()!!.disConnect()
                    } else {
                        ManualConnection.getInstance()!!.stopScanBle()
                        ManualConnection.getInstance()!!.stopBleConnect(null)
                    }

                }
            }
            reScanTimer!!.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     * Nulling the field makes repeated calls no-ops that log only once.
     */
    fun stopPairCode() {
        if (reScanTimer != null) {
            LogTool.i("=====停止重发查询配对码状态=====")
            reScanTimer!!.cancel()
            reScanTimer = null
        }
    }


    /**
     * 发送指令后延时操作
     */
    fun startSendTimeOut() {
        // mResponseDataCallBack must be registered before this timer finishes, because onFinish
        // dereferences it with !!; stopSendTimeOut must run first to suppress the ResponseTimeOut.
        LogTool.i("=====开启超时处理=====" + SPUtil.getInstance()!!.getSendTimeOut())
        reSendTimer = object : CountDownTimer(SPUtil.getInstance()!!.getSendTimeOut().toLong(), 1000) {
            override fun onFinish() {
                mResponseDataCallBack!!.ResponseTimeOut()
                LogTool.i("=====控车或者透传指令超时处理=====")
            }

            override fun onTick(millisUntilFinished: Long) {}
        }
        reSendTimer!!.start()
    }
    fun stopSendTimeOut() {
        if (reSendTimer != null) {
            LogTool.i("=====停止控车或者透传指令超时处理=====")
            reSendTimer!!.cancel()
            reSendTimer = null
        }
    }


    /**
     * 生成唤醒指令
     */
    fun wakeUpTBox(vin: String) {
        // Builds the same framed wake-up instruction as sendPairCode but only stores it in SPUtil;
        // nothing is sent here.
        try {
            val enCodeResult = SlipUtil.packSLIPPage(
                IWallDataArithmetic.getInstance().createWakeUPInstruct(vin.toByteArray(Charsets.UTF_8))
            )
            LogTool.i("唤醒指令" + TransitionUtil.byte2HexStr(enCodeResult))
            SPUtil.getInstance()!!.setWakeUpInstruct(enCodeResult)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * 发起认证
     */
    fun startBleAuthentication() {
        try {
            LogTool.i("======发起认证======")
            val communicationKey = SPUtil.getInstance()!!.getCommunicaationKey()
            val digitalKeyId = SPUtil.getInstance()!!.getDigitalKeyId()
            val mobileId = HexUtil.hexStringToBytes(DKAuthSDK.getInstance()!!.mobileId)
            val dkMobileId = HexUtil.hexStringToBytes(SPUtil.getInstance()!!.getDkMobileId())
            // Compares contents rather than references; on mismatch it reports through
            // mConnectVehicleCallBack and returns before any instruction is built, so that
            // listener must be registered.
            if (!dkMobileId.contentEquals(mobileId)) {
                mConnectVehicleCallBack!!.onFailure(
                    DKError(
                        ErrorCode.NOT_MOBILEID,
                        "本地mobileId和dk中的mobileId不一致"
                    )
                )
                return
            }
            // the stored vin must be present before authenticating
            SPUtil.getInstance()!!.getVin()!!
            // The flag byte is 1 only when the stored state for this key id equals "1"; any other
            // stored value gives 0.
            val authState =
                if (IWallSPUtils.getInstance()!!.getAuthState(HexUtil.BytesToHexStr(digitalKeyId))
                        .equals("1", ignoreCase = false)
                ) 1.toByte() else 0.toByte()
            val bleCalibration = SPUtil.getInstance()!!.getBleCalibration()
            val bleCalibrationByte = HexUtil.hexStringToBytes(bleCalibration)
            LogTool.i("发起认证过程中的标定数据 " + TransitionUtil.byte2HexStr(bleCalibrationByte))
            val enCodeResult = IWallCreateInstruct.getInstance().encryptExchangeInstruct(
                mobileId,  //mobileid
                digitalKeyId,
                byteArrayOf(authState),  //认证位
                communicationKey,
                bleCalibrationByte //标定值
            )
            // Passes raw bytes and asks sendInstruction to add the SLIP frame.
            sendInstruction(enCodeResult, true)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * 发送蓝牙指令
     * 参数指令类型
     */
    fun sendInstruction(instruction: ByteArray, isHaveSlip: Boolean) {
        try {
            // The limit is checked on the bytes as passed in, before any SLIP framing is added;
            // the thrown DkException is caught below, so oversize data is only logged.
            if (instruction.size > SPUtil.getInstance()!!.getMaxMTULength()) {
                throw DkException(ErrorCode.MAXMTU_ERROR, "数据超过最大MTU长度")
            }
            if (mSendBleCallBack != null) {
                mSendBleCallBack!!.sendBleData(if (isHaveSlip) SlipUtil.packSLIPPage(instruction) else instruction)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     * A null argument is ignored, so these add methods cannot clear a listener; each non-null call
     * replaces the previous one.
     */
    fun addBleListener(sendBleCallBack: SendBleCallBack?) {
        if (sendBleCallBack != null) {
            try {
                mSendBleCallBack = sendBleCallBack
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
    fun addResponseDataListener(responseDataCallBack: ResponseDataCallBack?) {
        if (responseDataCallBack != null) {
            try {
                mResponseDataCallBack = responseDataCallBack
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
    fun addConnectVehicleListener(connectVehicleCallBack: ConnectVehicleCallBack?) {
        if (connectVehicleCallBack != null) {
            try {
                LogTool.i("===添加车辆连接监听===")
                mConnectVehicleCallBack = connectVehicleCallBack
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    /**
     * 蓝牙数据处理
     */
    fun splitInstruction(instruction: ByteArray?) {
        // Passes the callbacks held at the time of the call along with a false flag; any exception
        // from parsing is caught and only printed.
        try {
            AnalysisInstruct.getInstance().dealBleInstruct(false,
                instruction, mResponseDataCallBack, mConnectVehicleCallBack)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}

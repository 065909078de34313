/*
 * Runs one BLE link to a vehicle: it scans, connects to the first device found, raises the MTU,
 * turns on notifications and passes instruction bytes both ways. startScanBle starts the scan, and
 * the first result seen while not already connecting goes to startConnectionBle. The state
 * observer reacts to SERVICE_DISCOVERED by calling setMTU, and setMTU's success callback turns on
 * notifications on the read characteristic and sends the pair code. Incoming notifications are
 * posted to the main thread and given to InstructManager.splitInstruction. Outgoing bytes from
 * InstructManager come through the listener that initManualConnection registers and go out via
 * writeCharacteristic. Mutable fields shared by the scan, reconnect and disconnect paths decide
 * which callback hears each event, and releaseBle resets the session flags in MemoryCache and
 * SPUtil.
 */
package com.calleza.blekeylib.ble

import android.app.Application
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.os.Handler
import android.os.Looper

import cn.wandersnail.ble.Connection
import cn.wandersnail.ble.ConnectionState
import cn.wandersnail.ble.Device
import cn.wandersnail.ble.EventObserver
import cn.wandersnail.ble.Request
import cn.wandersnail.ble.callback.MtuChangeCallback
import cn.wandersnail.ble.callback.ScanListener
import cn.wandersnail.ble.callback.WriteCharacteristicCallback
import cn.wandersnail.commons.observer.Observe
import cn.wandersnail.commons.poster.RunOn
import cn.wandersnail.commons.poster.Tag
import cn.wandersnail.commons.poster.ThreadMode

import com.calleza.basealgorithm.util.LogTool
import com.calleza.blekeylib.ble.iwallble.IwallBleManager
import com.calleza.blekeylib.ble.iwallble.IwallBleState
import com.calleza.blekeylib.callback.ble.BleStateCallBack
import com.calleza.blekeylib.callback.ble.ConnectVehicleCallBack
import com.calleza.blekeylib.callback.ble.DisConnectVehicleCallBack
import com.calleza.blekeylib.callback.ble.SendBleCallBack
import com.calleza.blekeylib.database.MemoryCache
import com.calleza.blekeylib.database.SPUtil
import com.calleza.blekeylib.dealInstruct.InstructManager
import com.calleza.blekeylib.entity.DKError
import com.calleza.blekeylib.exception.ErrorCode
import com.calleza.blekeylib.util.TransitionUtil

import java.util.UUID

class ManualConnection {
    private var TAG = "ManualConnection"

    /**
     * Hears onFailure for scan errors, a GATT error after the retries run out, a DISCONNECTED
     * event while connecting, and an MTU failure; startScanBle replaces it only when given a
     * non-null callback.
     */
    private var mConnectVehicleCallBack: ConnectVehicleCallBack? = null
    /**
     * Set by stopBleConnect and called with onSuccess when a DISCONNECTED event arrives while
     * dealBleType is TYPE_DISCONNECTION.
     */
    private var mDisConnectVehicleCallBack: DisConnectVehicleCallBack? = null
    private var mBleStateCallBack: BleStateCallBack? = null

    /**
     * Handle returned by the last startConnectionBle; setMTU, notifyCharacteristic and
     * writeCharacteristic all act on it.
     */
    private var mConnection: Connection? = null
    /**
     * Set on a scan result and again on SERVICE_DISCOVERED, cleared in releaseBle, and passed to
     * disConnection by stopBleConnect.
     */
    private var mDevice: Device? = null

    /**
     * Gate that lets only the first scan result start a connect; it is cleared after service
     * discovery, on a connection error, in releaseBle and at each new scan.
     */
    private var mConnectingStatus: Boolean = false

    /**
     * Set while retries are running and cleared when they run out or a new scan starts; while
     * true, releaseBle keeps the connect timeout and scan state.
     */
    private var isReconnect: Boolean = false//是否处于重连状态

    /**
     * Reset to zero only in startScanBle, so each scan allows at most two retries.
     */
    private var reConnectCount: Int = 0 //重连的次数

    private var mApplication: Application? = null

    /**
     * 5 正在连接蓝牙
     * 6 主动断开蓝牙连接
     */
    private var dealBleType = 0

    /**
     * Passed to every startConnectionBle call, retries included, so one observer sees the state
     * changes of every attempt.
     */
    private val eventObserver: EventObserver = object : EventObserver {
        @RunOn(ThreadMode.MAIN)
        @Tag("onConnectionStateChanged")
        @Observe
        override fun onConnectionStateChanged(device: Device) {
            when (device.connectionState) {
                ConnectionState.SCANNING_FOR_RECONNECTION -> {
                    //正在搜索重连
                    LogTool.i(TAG, "====正在搜索重连====")
                    mConnectingStatus = true
                }
                ConnectionState.CONNECTING -> {
                    // 正在连接
                    LogTool.i(TAG, "====正在连接====")
                    mConnectingStatus = true
                }
                // dealBleType chooses the listener: TYPE_DISCONNECTION means a requested stop and
                // reports success. TYPE_CONNECTION is set by each connect attempt and stays until
                // stopBleConnect, so any drop that was not requested reports a connect failure.
                ConnectionState.DISCONNECTED -> {
                    //断开连接

                    if (dealBleType == IwallBleState.TYPE_DISCONNECTION) {
                        mDisConnectVehicleCallBack?.onSuccess()
                    } else if (dealBleType == IwallBleState.TYPE_CONNECTION) {
                        if (mConnectVehicleCallBack != null) {
                            mConnectVehicleCallBack?.onFailure(
                                DKError(
                                    ErrorCode.CONNECT_ERROR,
                                    "蓝牙连接失败"
                                )
                            )
                        }
                    }

                    LogTool.i(TAG, "====已断开连接====")

                    // Releases connections and marks the link down on every disconnect, whichever
                    // callback was told.
                    IwallBleManager.getInstance().releaseAllConnections()
                    MemoryCache.getInstance()!!.isBleConnectState = false

                    if (mBleStateCallBack != null) {
                        mBleStateCallBack!!.onBleState(IwallBleState.BLE_DISCONNECT)
                    }

                }
                // Setup goes on in setMTU's callback; BLE_CONNECT is reported only after the MTU
                // change succeeds.
                ConnectionState.SERVICE_DISCOVERED -> {
                    //成功连接并发现服务
                    LogTool.i(TAG, "====已连接成功发现服务====")
                    mConnectingStatus = false

                    mDevice = device

                    //修改MTU
                    setMTU(mConnection)

                }
                // A released connection clears the session state through releaseBle.
                ConnectionState.RELEASED -> {
                    //连接已释放
                    LogTool.i(TAG, "====连接已释放====")
                    releaseBle()
                }
                else -> {

                }
            }
        }

        // Retries on the same device up to two times. For example, an error with the count at 0
        // retries and sets it to 1, at 1 it retries and sets it to 2, and at 2 it reports failure,
        // so three attempts in all.
        override fun onConnectionError(device: Device, status: Int) {
            mConnectingStatus = false

            LogTool.i(TAG, "====连接错误状态码====$status")

            LogTool.i(TAG, "====重连次数====$reConnectCount")
            if (reConnectCount < 2) {
                isReconnect = true
                LogTool.i(TAG, "开始重新连接")
                reConnectCount += 1
                startConnectionBle(device)
            } else {
                isReconnect = false

                LogTool.i(TAG, "重新连接结束")

                if (mConnectVehicleCallBack != null) {
                    LogTool.i(TAG, "返回错误")
                    // The error code handed to the caller is the raw GATT status.
                    mConnectVehicleCallBack?.onFailure(DKError(status, "Gatt错误 " + status))
                }

            }

        }
    }

    /**
     * 初始化手动连接
     */
    fun initManualConnection(application: Application, bleStateCallBack: BleStateCallBack?) {
        // Must run before InstructManager sends anything, because the listener it registers is the
        // only route from InstructManager to writeCharacteristic.
        mApplication = application
        mBleStateCallBack = bleStateCallBack

        initListener()
    }

    /**
     * 停止并释放蓝牙
     */
    fun stopBleConnect(disConnectVehicleCallBack: DisConnectVehicleCallBack?) {
        // Set before disconnecting so the DISCONNECTED event that follows goes to the disconnect
        // callback and not to a connect failure; a null callback means no success is reported.
        dealBleType = IwallBleState.TYPE_DISCONNECTION
        mDisConnectVehicleCallBack = disConnectVehicleCallBack

        IwallBleManager.getInstance().disConnection(mDevice)
    }

    fun stopScanBle() {
        IwallBleManager.getInstance().stopScanBle()
    }

    /**
     * Every byte array InstructManager hands over is logged as hex and written to the write
     * characteristic.
     */
    private fun initListener() {
        InstructManager.getInstance()!!.addBleListener(object : SendBleCallBack {
            override fun sendBleData(data: ByteArray?) {
                LogTool.i(
                    TAG,
                    "蓝牙发送到车端的数据 " + TransitionUtil.byte2HexStr(data)
                )
                writeCharacteristic(data)
            }
        })
    }

    /**
     * 开始扫描蓝牙
     */
    fun startScanBle(connectVehicleCallBack: ConnectVehicleCallBack?) {
        LogTool.i(TAG, "====调用蓝牙扫描====")

        // Clears the retry state so each scan starts with fresh attempts.
        mConnectingStatus = false

        reConnectCount = 0

        isReconnect = false

        connectVehicleCallBack?.let { mConnectVehicleCallBack = it }

        IwallBleManager.getInstance().startScanBleUUID(object : ScanListener {
            override fun onScanStart() {

            }

            // Results that arrive while mConnectingStatus is true are only logged and mark the
            // scan state.
            override fun onScanResult(device: Device, isConnectedBySys: Boolean) {

                LogTool.i(TAG, "====扫描到设备====$mConnectingStatus")

                MemoryCache.getInstance()!!.isScanState = true

                if (!mConnectingStatus) {
                    mConnectingStatus = true
                    mDevice = device
                    startConnectionBle(device)
                }

            }

            override fun onScanStop() {

            }

            override fun onScanError(errorCode: Int, errorMsg: String) {
                // Maps scan error codes 0 to 3 to DKError values; any other code gives null, so no
                // failure is reported, but releaseBle still runs.
                val dkError = when (errorCode) {
                    0 -> {
                        //0 缺少定位权限
                        DKError(
                            ErrorCode.ERROR_LACK_LOCATION_ERROR,
                            "缺少定位权限(Manifest.permission.ACCESS_COARSE_LOCATION 或者 Manifest.permission.ACCESS_FINE_LOCATION)"
                        )
                    }
                    1 -> {
                        //1 系统位置服务未开启
                        DKError(
                            ErrorCode.ERROR_LOCATION_SERVICE_CLOSED,
                            "系统位置服务未开启"
                        )
                    }
                    2 -> {
                        //2 搜索错误
                        DKError(
                            ErrorCode.ERROR_SCAN_FAILED,
                            "搜索错误"
                        )
                    }
                    3 -> {
                        //3 缺少搜索权限
                        DKError(
                            ErrorCode.ERROR_LACK_SCAN_PERMISSION,
                            "缺少搜索权限 (Manifest.permission.BLUETOOTH_SCAN)"
                        )
                    }
                    else -> {
                        null
                    }
                }

                dkError?.let { mConnectVehicleCallBack?.onFailure(it) }

                releaseBle()
            }

        })
    }

    /**
     * A null device is ignored; otherwise the connect path is marked so a later disconnect counts
     * as a connect failure.
     */
    private fun startConnectionBle(device: Device?) {
        device?.let {
            LogTool.i(TAG, "==========蓝牙开始连接=========")
            dealBleType = IwallBleState.TYPE_CONNECTION
            mConnection =
                IwallBleManager.getInstance().startConnectionBle(device, eventObserver)

        }
    }

    /**
     * Clears the device, the connecting flag, pairing and send timeouts, and the auth state for
     * the next session.
     */
    private fun releaseBle() {
        mDevice = null
        mConnectingStatus = false

        InstructManager.getInstance()!!.stopPairCode()
        InstructManager.getInstance()!!.stopSendTimeOut()

        LogTool.i(TAG, "是否在重连 $isReconnect")
        // The connect timeout is left running during reconnects so it can still end a retry
        // series.
        if (!isReconnect) {
            InstructManager.getInstance()!!.stopBleConnectTimeOut()
        }

        MemoryCache.getInstance()!!.isFirstWakeUp = true

        MemoryCache.getInstance()!!.isAuthVerifyState = false

        if (!isReconnect) {
            MemoryCache.getInstance()!!.isScanState = false
        }

        SPUtil.getInstance()!!.setAuthVerifySuccess(false)

    }

    /**
     * Uses the stored MTU when it is positive, otherwise 500, and requests 10 more. For example, a
     * stored 244 requests 254, and a stored 0 requests 510.
     */
    private fun setMTU(connection: Connection?) {

        val mtu = if (SPUtil.getInstance() != null && SPUtil.getInstance()!!.getValidMTULength() > 0) {
            SPUtil.getInstance()!!.getValidMTULength()

        } else {
            500
        }
        IwallBleManager.getInstance()
            .setMTU(connection, mtu.plus(10), object : MtuChangeCallback {
                // Reports the link as up, then requests notifications on the read characteristic
                // before sending the pair code for the stored VIN; getVin()!! throws if no VIN is
                // stored.
                override fun onMtuChanged(request: Request, mtu: Int) {
                    LogTool.i(TAG, "MTU修改成功，新值：$mtu")
                    mBleStateCallBack?.onBleState(IwallBleState.BLE_CONNECT)

                    notifyCharacteristic(connection, true)

                    InstructManager.getInstance()!!
                        .sendPairCode(false, SPUtil.getInstance()!!.getVin()!!)

                    MemoryCache.getInstance()!!.isFirstWakeUp = true
                }

                override fun onRequestFailed(
                    request: Request,
                    failType: Int,
                    gattStatus: Int,
                    value: Any?
                ) {
                    LogTool.i(
                        TAG,
                        "=======设置MTU失败=========failType $failType gattStatus $gattStatus"
                    )
                    // The connect fails here, and the link is dropped as the connect timeout does.
                    mConnectVehicleCallBack?.onFailure(DKError(ErrorCode.BLE_MTU_ERROR, "MTU设置失败"))
                    // Because stopBleConnect sets TYPE_DISCONNECTION, the DISCONNECTED event that
                    // follows does not report a second connect failure, and the null callback
                    // means nothing reports disconnect success.
                    stopBleConnect(null)
                }

            })
    }

    /**
     * 打开特征服务
     */
    private fun notifyCharacteristic(connection: Connection?, isEnabled: Boolean) {
        // Service and read UUIDs come from SPUtil; UUID.fromString throws IllegalArgumentException
        // on a malformed string, and connection!! throws if no connect has happened.
        val serviceId = UUID.fromString(SPUtil.getInstance()!!.getBleServiceUUID())
        val readCharacteristicId =
            UUID.fromString(SPUtil.getInstance()!!.getBleReadUUID())

        IwallBleManager.getInstance().notifyCharacteristic(
            connection!!,
            serviceId,
            readCharacteristicId,
            isEnabled,
            object : BluetoothGattCallback() {
                override fun onCharacteristicChanged(
                    gatt: BluetoothGatt,
                    characteristic: BluetoothGattCharacteristic
                ) {
                    super.onCharacteristicChanged(gatt, characteristic)
                    // The bytes are captured here on the callback thread, then posted to the main
                    // looper, where they are logged and handed to splitInstruction.
                    val value: ByteArray? = characteristic.value

                    if (Looper.myLooper() != Looper.getMainLooper()) {
                        Handler(Looper.getMainLooper()).post {

                            LogTool.i(
                                TAG,
                                "=========CharacteristicChanged========值 " + TransitionUtil.byte2HexStr(
                                    value
                                )
                            )

                            InstructManager.getInstance()!!.splitInstruction(value)
                        }
                    }

                }
            })
    }

    /**
     * 写入 特征值到蓝牙
     */
    fun writeCharacteristic(value: ByteArray?) {
        // Throws if mConnection is still null, that is, before any connect. A write result is only
        // logged, and failures do not reach the caller.
        val serviceId = UUID.fromString(SPUtil.getInstance()!!.getBleServiceUUID())
        val characteristicId =
            UUID.fromString(SPUtil.getInstance()!!.getBleWriteUUID())

        IwallBleManager.getInstance()
            .writeCharacteristic(
                value,
                mConnection!!,
                serviceId,
                characteristicId,
                object : WriteCharacteristicCallback {
                    override fun onCharacteristicWrite(request: Request, value: ByteArray) {

                        LogTool.i(
                            TAG,
                            "=========写入成功========值 " + TransitionUtil.byte2HexStr(
                                value
                            )
                        )

                    }

                    override fun onRequestFailed(
                        request: Request,
                        failType: Int,
                        gattStatus: Int,
                        value: Any?
                    ) {
                        LogTool.i(
                            TAG,
                            "=========写入失败======== failType" + failType + " gattStatus " + gattStatus
                        )
                    }

                })
    }

    companion object {
        @Volatile
        private var instance: ManualConnection? = null

        fun getInstance(): ManualConnection? {
            if (instance == null) {
                synchronized(ManualConnection::class.java) {
                    if (instance == null) {
                        instance = ManualConnection()
                    }
                }
            }
            return instance
        }
    }
}

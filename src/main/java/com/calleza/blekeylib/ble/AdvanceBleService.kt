/*
 * Runs a foreground Android service that keeps a Bluetooth LE link to a vehicle alive and moves
 * bytes between that link and InstructManager. onStartCommand switches on the "type" extra ("1"
 * starts a filtered scan, "-1" disconnects, stops scanning and stops the service, "2" connects to
 * a given address), and it also reads scan-result intents delivered through the PendingIntent
 * built in onCreate. eventObserver drives the link: CONNECTING registers the outgoing-data
 * listener, SERVICE_DISCOVERED triggers setMTU, and the MTU success path reports BLE_CONNECT,
 * enables notifications and sends the pair code. DISCONNECTED and RELEASED reset the shared state,
 * chiefly mDevice, mConnection and the mConnectingStatus guard that stops two connects from
 * starting at once. Clients bind to get ControlBinder and register their callbacks through it.
 */
package com.calleza.blekeylib.ble

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothManager
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanResult
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.text.TextUtils

import androidx.core.app.NotificationCompat

import cn.wandersnail.ble.Connection
import cn.wandersnail.ble.ConnectionState
import cn.wandersnail.ble.Device
import cn.wandersnail.ble.EventObserver
import cn.wandersnail.ble.Request
import cn.wandersnail.ble.callback.MtuChangeCallback
import cn.wandersnail.ble.callback.WriteCharacteristicCallback
import cn.wandersnail.commons.observer.Observe
import cn.wandersnail.commons.poster.RunOn
import cn.wandersnail.commons.poster.Tag
import cn.wandersnail.commons.poster.ThreadMode

import com.calleza.basealgorithm.util.LogTool
import com.calleza.blekeylib.R
import com.calleza.blekeylib.ble.iwallble.IwallBleConfig
import com.calleza.blekeylib.ble.iwallble.IwallBleManager
import com.calleza.blekeylib.ble.iwallble.IwallBleState
import com.calleza.blekeylib.callback.ble.BleStateCallBack
import com.calleza.blekeylib.callback.ble.ConnectVehicleCallBack
import com.calleza.blekeylib.callback.ble.SendBleCallBack
import com.calleza.blekeylib.callback.ble.StopKeepLiveCallBack
import com.calleza.blekeylib.database.MemoryCache
import com.calleza.blekeylib.database.SPUtil
import com.calleza.blekeylib.dealInstruct.InstructManager
import com.calleza.blekeylib.entity.DKError
import com.calleza.blekeylib.exception.ErrorCode
import com.calleza.blekeylib.util.TransitionUtil

import java.util.UUID

/**
 * 描述： 保活蓝牙通知服务
 */
internal class AdvanceBleService : Service() {

    private val TAG = "AdvanceBleService"

    // 连接类型
    private var dealBleType = 0

    // 蓝牙状态回调
    private var mBleStateCallBack: BleStateCallBack? = null

    // 连接车辆回调
    private var mConnectVehicleCallBack: ConnectVehicleCallBack? = null

    // 停止保活服务回调
    private var mStopKeepLiveCallBack: StopKeepLiveCallBack? = null

    /**
     * Created lazily in showNotification, and clearNotifiyChannel only tears down when it is
     * non-null, that is, after a notification has been shown at least once.
     */
    private var mBleNotificationManager: NotificationManager? = null

    /**
     * Set by startConnectionBle and read by setMTU and writeCharacteristic; writeCharacteristic
     * dereferences it with !!, so sending before any connect attempt throws.
     */
    private var mConnection: Connection? = null
    // 当前连接的设备
    private var mDevice: Device? = null

    // 蓝牙适配器
    private var adapter: BluetoothAdapter? = null

    /**
     * Assigned in onCreate's try block and returned by onBind, which therefore returns null if
     * that block failed before this assignment.
     */
    private var mBinder: ControlBinder? = null
    // 扫描结果回调的PendingIntent
    private var mPendingIntent: PendingIntent? = null
    /**
     * Request code of mPendingIntent; bleStopScan passes that same PendingIntent to stopScan, so
     * the scan it started can be matched and stopped.
     */
    private val REQUEST_CODE_BLE_SERVICE = 1

    // 主线程Handler
    private val mServiceMainHandler = Handler(Looper.getMainLooper())

    // 服务是否已停止
    private var isStopService: Boolean? = false

    // 是否正在连接中，避免重复发起连接
    private var mConnectingStatus: Boolean = false

    /**
     * Prepares the PendingIntent the system fires to deliver filtered scan results, and the
     * binder. From Android 12 on, a PendingIntent must declare its mutability; it is made mutable
     * so the system can add the scan-result extras when it fires.
     */
    override fun onCreate() {
        super.onCreate()

        try {
            val pendingFlags =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT else PendingIntent.FLAG_UPDATE_CURRENT
            // When fired, the intent starts the foreground-service component in this package that
            // matches the action, and the action-bearing branch of onStartCommand reads the result
            // list from it.
            mPendingIntent = PendingIntent.getForegroundService(
                this,
                REQUEST_CODE_BLE_SERVICE,
                Intent("com.example.advance.BleService").setPackage(
                    packageName
                ),
                pendingFlags
            )
            mBinder = ControlBinder()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Registers a SendBleCallBack, so every instruction that InstructManager emits is logged as
     * hex and written to the write characteristic of mConnection. It is called on each CONNECTING
     * state.
     */
    private fun initListener() {
        // 蓝牙发送到车端回调
        InstructManager.getInstance()!!.addBleListener(object : SendBleCallBack {
            override fun sendBleData(bytes: ByteArray?) {
                LogTool.i(
                    TAG,
                    "蓝牙发送到车端的数据 ${TransitionUtil.byte2HexStr(bytes)}"
                )
                writeCharacteristic(bytes)
            }
        })
    }


    /**
     * showNotification runs first, so startForeground is called on every start, including starts
     * fired by the scan PendingIntent. Every path returns START_STICKY, so the system may recreate
     * the service after killing it and call this again with a null intent, which skips all
     * branches.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        LogTool.i(TAG, "======onStartCommand======")
        try {
            // 适配8.0以上Service弹出框
            showNotification()

            if (intent != null) {
                if ("1" == (intent.getStringExtra("type"))) {
                    LogTool.i(TAG, "开启服务")
                    // Scan results are not delivered here; they arrive later as a new start intent
                    // through mPendingIntent.
                    startScanBle()
                    isStopService = false
                } else if ("-1" == (intent.getStringExtra("type"))) {
                    // Set before disconnecting, so the later DISCONNECTED event is not reported to
                    // mConnectVehicleCallBack as a failed connect.
                    dealBleType = IwallBleState.TYPE_DISCONNECTION
                    LogTool.i(TAG, "关闭服务")
                    bleDisConnected()
                    bleStopScan()
                    // Also stops foreground mode and calls stopSelf, provided a notification was
                    // shown earlier.
                    clearNotifiyChannel()
                    isStopService = true
                } else if ("2" == (intent.getStringExtra("type"))) {
                    val address = intent.getStringExtra("address")
                    LogTool.i(TAG, "从普通广播过来 蓝牙连接状态 ${mConnectingStatus}")
                    // The guard is set before the state check, so if the manager already reports
                    // BLE_CONNECT no connect starts and the flag stays true until a later state
                    // event clears it.
                    if (!mConnectingStatus) {
                        // 把连接状态为已连接中
                        mConnectingStatus = true
                        if (IwallBleManager.getInstance().getBleState() != IwallBleState.BLE_CONNECT) {
                            LogTool.i(
                                TAG,
                                "======蓝牙状态正常连接====蓝牙状态======" + IwallBleManager.getInstance().getBleState()
                            )
                            // mDevice is not set on this path until SERVICE_DISCOVERED, so
                            // bleDisConnected does nothing before that event.
                            startConnectionBle(address)
                        }
                    }
                }

                // Command intents carry only extras and stop here; only intents built with an
                // action, such as the scan PendingIntent's, go on to result parsing.
                if (intent.action == null) {
                    return START_STICKY
                }

                val device = ArrayList<Device>()
                // Unchecked cast of the list the system puts under EXTRA_LIST_SCAN_RESULT; a null
                // or empty list ends the call.
                val results =
                    intent.getSerializableExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT) as List<ScanResult>?

                if (results.isNullOrEmpty()) {
                    return START_STICKY
                } else {
                    // onStartCommand runs on the main thread, so the posted blocks run only after
                    // this loop ends; each sees mDevice as the last result in the list, and only
                    // the first block to find mConnectingStatus false starts a connection.
                    for (scanResult in results) {
                        mDevice = Device(scanResult.device)
                        mServiceMainHandler.post {
                            if (!mConnectingStatus) {
                                // 把连接状态为已连接中
                                mConnectingStatus = true
                                LogTool.i(
                                    TAG,
                                    "====扫描到蓝牙设备====蓝牙状态====" + IwallBleManager.getInstance().getBleState()
                                )
                                if (IwallBleManager.getInstance().getBleState() != IwallBleState.BLE_CONNECT) {
                                    startConnectionBle(mDevice!!.address)
                                }
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return START_STICKY
    }

    // 开始扫描设备
    fun startScanBle() {
        // Marks the session as TYPE_CONNECTION, so a later DISCONNECTED is reported as a connect
        // failure. filterUUID!! throws when no beacon filter is stored, and onStartCommand's catch
        // swallows that, so no scan starts.
        LogTool.i(TAG, "=========startScanBle=========")
        dealBleType = IwallBleState.TYPE_CONNECTION
        val filterUUID = SPUtil.getInstance()!!.getBleBeaconFilter()
        IwallBleConfig.getInstance()!!.scanFilterUUIDService(application, filterUUID!!, mPendingIntent)
    }


    /**
     * Stops both the scan run through IwallBleConfig's callback and the PendingIntent scan.
     * getBluetoothLeScanner returns null while Bluetooth is off, so the second stop is skipped
     * then.
     */
    private fun bleStopScan() {
        LogTool.i(TAG, "=========停止扫描===========")
        try {
            val mBluetoothManager =
                getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
            val bluetoothAdapter = mBluetoothManager.adapter
            IwallBleConfig.getInstance()!!.stopScanCallBack()
            if (mPendingIntent != null && bluetoothAdapter.bluetoothLeScanner != null) {
                bluetoothAdapter.bluetoothLeScanner.stopScan(mPendingIntent)
                LogTool.i(TAG, "=========已经停止扫描===========")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Arms the auto-connect timeout only when a vehicle callback has been registered, then gets a
     * new Connection whose state changes reach eventObserver.
     */
    private fun startConnectionBle(macAddress: String?) {
        LogTool.i(TAG, "======蓝牙开始连接======$mConnectVehicleCallBack")
        if (mConnectVehicleCallBack != null) {
            InstructManager.getInstance()!!.setAutoBleConnectTimeOut(mConnectVehicleCallBack!!)
        }
        MemoryCache.getInstance()!!.isScanState = true
        mConnection = IwallBleManager.getInstance().startConnectionBle(macAddress,eventObserver)
    }

    // 释放连接相关的状态
    private fun releaseBle() {
        // Runs on RELEASED. Clearing mDevice and the connect guard lets the next scan result or
        // "2" command connect again; pairing, send and auto-connect timers are stopped, and the
        // authentication flags are reset in memory and in stored settings.
        mDevice = null

        mConnectingStatus = false

        InstructManager.getInstance()!!.stopPairCode()

        InstructManager.getInstance()!!.stopSendTimeOut()

        InstructManager.getInstance()!!.stopBleAutoConnectTimeOut()

        MemoryCache.getInstance()!!.isFirstWakeUp = true
        MemoryCache.getInstance()!!.isAuthVerifyState = false
        MemoryCache.getInstance()!!.isScanState = false
        SPUtil.getInstance()!!.setAuthVerifySuccess(false)
    }

    /**
     * 设置MTU最大数据包
     */
    private fun setMTU(connection: Connection?) {
        // A stored length above zero is used as is, else 110; the request adds 10, so the default
        // asks for an MTU of 120 and a stored 240 asks for 250.
        val validMTULength = if (SPUtil.getInstance()?.getValidMTULength()!! > 0) {
            SPUtil.getInstance()!!.getValidMTULength()
        } else {
            110
        }

        // Once the MTU changes, the order is: report state 1, enable notifications, then send the
        // pair code. vin!! throws if no VIN is stored. If the request fails, the link is dropped.
        IwallBleManager.getInstance().setMTU(connection,validMTULength + 10,object: MtuChangeCallback {
            override fun onMtuChanged(request: Request, mtu: Int) {
                // MTU修改成功，新值是mtu
                LogTool.i(TAG, "MTU修改成功，新值：$mtu")
                // 设置蓝牙的状态信息为已连接
                if (mBleStateCallBack != null) {
                    mBleStateCallBack!!.onBleState(IwallBleState.BLE_CONNECT)
                }
                // 开启特征值通知
                notifyCharacteristic(connection, true)
                val vin = SPUtil.getInstance()!!.getVin()
                // 建立连接后开始设备认证
                InstructManager.getInstance()!!.sendPairCode(true, vin!!)
                // Set again after the pair code is sent; releaseBle also sets it true when the
                // connection is released.
                MemoryCache.getInstance()!!.isFirstWakeUp = true
            }

            override fun onRequestFailed(request: Request, failType: Int, gattStatus: Int, value: Any?) {
                LogTool.i(TAG, "=======设置MTU失败=========")
                // The link is dropped, and its DISCONNECTED reports the failed connect upward.
                bleDisConnected()
            }
        })
    }

    /**
     * Service and read UUIDs come from stored strings, and UUID.fromString throws on a missing or
     * malformed value; connection!! throws if no connection exists yet.
     */
    private fun notifyCharacteristic(connection: Connection?, isEnable: Boolean) {
        val serviceUUID = UUID.fromString(SPUtil.getInstance()!!.getBleServiceUUID())
        val characteristicUUID = UUID.fromString(SPUtil.getInstance()!!.getBleReadUUID())
        IwallBleManager.getInstance().notifyCharacteristic(connection!!, serviceUUID, characteristicUUID, isEnable, object : BluetoothGattCallback() {
            override fun onCharacteristicChanged(
                gatt: BluetoothGatt,
                characteristic: BluetoothGattCharacteristic
            ) {
                super.onCharacteristicChanged(gatt, characteristic)
                // The value is read on the callback's own thread before posting, so the posted
                // block parses the bytes received with this change.
                val data = characteristic.value
                // 切到主线程 把指令发送到指令解析器上
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    // Data is forwarded only when this callback runs off the main thread; if it
                    // runs on the main thread, the bytes are neither logged nor parsed.
                    Handler(Looper.getMainLooper()).post {
                        LogTool.i(TAG, "=========CharacteristicChanged========值 ${TransitionUtil.byte2HexStr(data)}")
                        // 去接收解析到的 Service Instruct 指令
                        InstructManager.getInstance()!!.splitInstruction(data)
                    }
                }
            }
        })
    }


    /**
     * Sends through mConnection to the stored write UUID; success and failure are only logged,
     * with no retry and no report to InstructManager or the callers.
     */
    private fun writeCharacteristic(data: ByteArray?) {
        val serviceUUID = UUID.fromString(SPUtil.getInstance()!!.getBleServiceUUID())
        val characteristicUUID = UUID.fromString(SPUtil.getInstance()!!.getBleWriteUUID())
        IwallBleManager.getInstance().writeCharacteristic(data, mConnection!!, serviceUUID, characteristicUUID,object : WriteCharacteristicCallback{
            override fun onCharacteristicWrite(request: Request, value: ByteArray) {
                LogTool.i(TAG, "=========写入成功========值 ${TransitionUtil.byte2HexStr(value)}")
            }

            override fun onRequestFailed(request: Request, failType: Int, gattStatus: Int, value: Any?) {
                LogTool.i(TAG, "=========写入失败======== failType$failType")
            }
        })
    }

    // 通知蓝牙断开连接
    private fun bleDisConnected() {
        // Acts only when mDevice is set (by scan results or SERVICE_DISCOVERED) and then clears
        // it, so repeat calls do nothing until a device is stored again.
        LogTool.i(TAG, "调用断开蓝牙连接")
        if (mDevice != null) {
            IwallBleManager.getInstance().disConnection(mDevice!!)
            mDevice = null
        }
    }


    /**
     * 监听蓝牙的回调 蓝牙已经连接成功或者断开服务 外部通知client回调蓝牙连接状态
     */
    private val eventObserver: EventObserver = object : EventObserver {
        // The annotations have the library dispatch this on the main thread, so the flag updates
        // here run on the same thread as onStartCommand and its posted blocks.
        @Observe
        @RunOn(ThreadMode.MAIN)
        @Tag("onConnectionStateChanged")
        override fun onConnectionStateChanged(device: Device) {
            when (device.connectionState) {
                ConnectionState.SCANNING_FOR_RECONNECTION -> {
                    LogTool.i(TAG, "====正在搜索重连====")
                    // Kept true while the library rescans, so scan results or "2" commands
                    // arriving meanwhile do not start a second connection.
                    mConnectingStatus = true
                }
                ConnectionState.CONNECTING -> {
                    LogTool.i(TAG, "====正在连接====")
                    mConnectingStatus = true
                    // 注册蓝牙数据发送监听
                    initListener()
                }
                ConnectionState.DISCONNECTED -> {
                    LogTool.i(TAG, "====已断开连接====")
                    // Releases every connection held by the manager, and clears the guard so a
                    // later scan result can trigger a new connect.
                    IwallBleManager.getInstance().releaseAllConnections()
                    mConnectingStatus = false
                    // 更改扫描状态为false
                    MemoryCache.getInstance()!!.isCommonScand = false
                    // 通知上层
                    if (mBleStateCallBack != null) {
                        mBleStateCallBack!!.onBleState(IwallBleState.BLE_DISCONNECT)
                    }
                    // 扫描连接（类型5）时通知连接失败
                    if (dealBleType == IwallBleState.TYPE_CONNECTION && mConnectVehicleCallBack != null) {
                        val baseError = DKError(ErrorCode.CONNECT_ERROR, "蓝牙连接失败")
                        mConnectVehicleCallBack!!.onFailure(baseError)
                    }
                }

                ConnectionState.SERVICE_DISCOVERED->{
                    LogTool.i(TAG, "====已连接成功发现服务====")
                    // 服务发现成功去走下一步 上层通信
                    mConnectingStatus = false
                    // Stored so that bleDisConnected, from a "-1" command, the binder or an MTU
                    // failure, can tear this link down.
                    mDevice = device
                    // Uses mConnection from startConnectionBle rather than the device passed in;
                    // the link is reported as connected only after the MTU change succeeds.
                    setMTU(mConnection)

                }
                // Final state of a connection; releaseBle resets the guard, timers and
                // authentication flags.
                ConnectionState.RELEASED->{
                    LogTool.i(TAG, "====连接已释放====")
                    releaseBle()
                }
                else -> {}
            }
        }


    }


    override fun onBind(intent: Intent): IBinder? {
        return mBinder
    }

    /**
     * Only the state callback is dropped; the vehicle and stop callbacks stay registered after
     * clients unbind.
     */
    override fun onUnbind(intent: Intent): Boolean {
        mBleStateCallBack = null
        return super.onUnbind(intent)
    }

    /**
     * 适配8.0以上的service广播弹出框 startForeground的启动方式
     */
    private fun showNotification() {
        // Stored title, text and icon are used when set, otherwise built-in defaults. The fixed id
        // 100 means repeated starts replace one notification instead of adding more.
        try {
            if (mBleNotificationManager == null) {
                mBleNotificationManager =
                    getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            }

            val notificationBuilder: NotificationCompat.Builder
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Channel ids apply only from Android 8.0; below that, the builder gets an empty
                // id that those versions ignore.
                val notificationId = getBLENotifyChannel()
                notificationBuilder = NotificationCompat.Builder(this, notificationId!!)
            } else {
                notificationBuilder = NotificationCompat.Builder(this, "")
            }
            // 适配Android12 PendingIntent.FLAG_UPDATE_CURRENT
            val contentIntent = Intent(this, AdvanceBleService::class.java)
            contentIntent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP

            val pendingFlags =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT else PendingIntent.FLAG_UPDATE_CURRENT
            val pendingIntent = PendingIntent.getActivity(
                this, 0, contentIntent, pendingFlags
            )

            //创建通知标题栏信息
            val notificationTitle = if (!TextUtils.isEmpty(SPUtil.getInstance()!!.getNotificationTitle())) {
                SPUtil.getInstance()!!.getNotificationTitle()
            } else {
                "数字钥匙"
            }

            val notificationContext =
                if (!TextUtils.isEmpty(SPUtil.getInstance()!!.getNotificationContext())) {
                    SPUtil.getInstance()!!.getNotificationContext()
                } else {
                    "蓝牙数字钥匙正在工作"
                }

            // An icon value of 0 counts as unset and falls back to the library's launcher icon.
            val notificationPic =
                if (SPUtil.getInstance()!!.getNotificationPic() != 0) {
                    SPUtil.getInstance()!!.getNotificationPic()
                } else {
                    R.mipmap.ic_launcher_round
                }

            notificationBuilder.setSmallIcon(
                notificationPic
            ).setContentTitle(notificationTitle)
                .setContentText(notificationContext)
                .setAutoCancel(true)
            val notification = notificationBuilder.build()
            startForeground(100, notification)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Needs mBleNotificationManager, so it is called only from showNotification after the manager
     * is fetched. Creating a channel whose id already exists does not reset the settings a user
     * changed, so calling this on every start is harmless. The channel is quiet: low importance,
     * no sound or badge, and hidden on the lock screen.
     */
    private fun getBLENotifyChannel():String? {
        val channelId = "livery_channelID"
        val channelName = "livery_channelName"
        var notifyChannelId: String? = null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel =
                NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW)
            notificationChannel.enableLights(false)//如果使用中的设备支持通知灯，则说明此通知通道是否应显示灯
            notificationChannel.setShowBadge(false)//是否显示角标
            notificationChannel.setSound(null, null)
            notificationChannel.lockscreenVisibility = Notification.VISIBILITY_SECRET
            mBleNotificationManager!!.createNotificationChannel(notificationChannel)
            notifyChannelId = channelId
        }
        // Null is returned below Android 8.0, but the only caller reaches this only on 8.0 and
        // later.
        return notifyChannelId
    }


    /**
     * Runs only for the "-1" command. Foreground mode ends and the notification is removed before
     * stopSelf, then all of this app's notifications are cleared, and only then is the stop
     * callback told of success.
     */
    private fun clearNotifiyChannel() {
        if (mBleNotificationManager != null) {
            LogTool.i(TAG, "====取消前台服务通知框并且停止服务====")
            MemoryCache.getInstance()!!.isCommonScand = false
            stopForeground(true)
            stopSelf()
            mBleNotificationManager!!.cancelAll()
            mStopKeepLiveCallBack?.onSuccess()
        }
    }

    /**
     * Only logs; scanning and the link are stopped by the "-1" command path, not here.
     */
    override fun onDestroy() {
        LogTool.i(TAG, "===onDestroy===")
    }


    /**
     * 服务控制器
     */
    inner class ControlBinder : Binder() {

        /**
         * A null argument keeps the previous callback. If Bluetooth is off, BLE_DISCONNECT is
         * reported at once; adapter!! throws on devices without a Bluetooth adapter.
         */
        fun setBleServiceCallBack(bleServiceCallBack: BleStateCallBack?) {
            if (bleServiceCallBack != null) {
                LogTool.i(TAG, "初始化服务控制器")
                mBleStateCallBack = bleServiceCallBack
            }
            val bluetoothManager =
                getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
            adapter = bluetoothManager.adapter
            if (!adapter!!.isEnabled) {
                // 通知上层
                mBleStateCallBack?.onBleState(IwallBleState.BLE_DISCONNECT)
            }
        }

        fun stopKeepLiveListener(stopKeepLiveCallBack: StopKeepLiveCallBack) {
            mStopKeepLiveCallBack = stopKeepLiveCallBack
        }


        /**
         * Receives connect failures from DISCONNECTED during a scan session and is passed to the
         * auto-connect timeout in startConnectionBle; null turns both off.
         */
        fun connectVehicleListener(connectVehicleCallBack: ConnectVehicleCallBack?) {
            mConnectVehicleCallBack = connectVehicleCallBack
        }


        /**
         * Has no effect until mDevice is set; see bleDisConnected.
         */
        fun disConnect() {
            bleDisConnected()
        }

    }

}

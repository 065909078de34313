/*
 * Provides one Android entry point for a digital vehicle key. It checks caller input, caches
 * configuration and device-derived keys, and hands each request to network, database, Bluetooth
 * and instruction managers, which answer through the caller's callbacks. initDigitalKeySDK must
 * run first, because it sets mContext and connectIntentUtil, which almost every later method tests
 * or dereferences. configeBleService then stores the Bluetooth UUIDs and timeouts that
 * connectVehicle reads back from SPUtil. State is shared through the SPUtil and MemoryCache
 * singletons as well as this object's fields. Most methods catch exceptions and only print them,
 * so such a failure reaches no callback.
 */
package com.calleza.blekeylib

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.CountDownTimer
import android.text.TextUtils

import cn.wandersnail.ble.EasyBLE

import com.calleza.basealgorithm.algorithm.sm.IWallSMHelper
import com.calleza.basealgorithm.algorithm.util.SHAUtil
import com.calleza.basealgorithm.callback.log.LogCallBack
import com.calleza.basealgorithm.database.IWallSPUtils
import com.calleza.basealgorithm.database.dk.Entity.DKInfo_DB
import com.calleza.basealgorithm.dealdata.IWallCreateInstruct
import com.calleza.basealgorithm.exception.IWallErrorCode
import com.calleza.basealgorithm.util.LogTool
import com.calleza.blekeylib.ble.AdvanceBleService
import com.calleza.blekeylib.ble.AutoConnectBleManager
import com.calleza.blekeylib.ble.ManualConnection
import com.calleza.blekeylib.ble.iwallble.IwallBleManager
import com.calleza.blekeylib.callback.ble.BleStateCallBack
import com.calleza.blekeylib.callback.ble.ConnectVehicleCallBack
import com.calleza.blekeylib.callback.ble.DisConnectVehicleCallBack
import com.calleza.blekeylib.callback.ble.StopKeepLiveCallBack
import com.calleza.blekeylib.callback.dk.DigitalKeyCallBack
import com.calleza.blekeylib.callback.dk.SetCurrentDigitalKeyCallBack
import com.calleza.blekeylib.callback.instruct.ResponseDataCallBack
import com.calleza.blekeylib.database.DKDataBaseManager
import com.calleza.blekeylib.database.MemoryCache
import com.calleza.blekeylib.database.SPUtil
import com.calleza.blekeylib.dealInstruct.InstructManager
import com.calleza.blekeylib.dk.DKManager
import com.calleza.blekeylib.dk.bean.DkCalibrationParamBean
import com.calleza.blekeylib.dk.bean.DkVheiclInfo
import com.calleza.blekeylib.dk.bean.OwnerStatusEntiy
import com.calleza.blekeylib.dk.bean.PermissionBean
import com.calleza.blekeylib.dk.bean.ShareBean
import com.calleza.blekeylib.dk.bean.ShareLimitBean
import com.calleza.blekeylib.dk.bean.entity.ControlVehicleLog
import com.calleza.blekeylib.dk.bean.entity.DkInfoList
import com.calleza.blekeylib.dk.bean.entity.MobileInfo
import com.calleza.blekeylib.dk.bean.entity.Permission
import com.calleza.blekeylib.dk.bean.entity.ShareDkEntity
import com.calleza.blekeylib.entity.BleConfiguration
import com.calleza.blekeylib.entity.DKError
import com.calleza.blekeylib.entity.DkConfiguration
import com.calleza.blekeylib.entity.KeepAliveServiceConfigure
import com.calleza.blekeylib.exception.DkException
import com.calleza.blekeylib.exception.ErrorCode
import com.calleza.blekeylib.network.CerUtil
import com.calleza.blekeylib.push.PushManager
import com.calleza.blekeylib.util.ConnectIntentUtil
import com.calleza.blekeylib.util.DeviceIdUtil
import com.calleza.blekeylib.util.FormatUtil
import com.calleza.blekeylib.util.HexUtil
import com.calleza.blekeylib.util.SystemUtil
import com.calleza.blekeylib.util.TransitionUtil

import java.util.ArrayList
import java.util.Base64
import java.util.BitSet

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Per-process SDK state. Callers obtain it through getInstance so that all of them share the
 * fields set by the init and configure methods.
 */
class DKAuthSDK {
    /**
     * Bluetooth-state listener stored by getBleState. openKeepLive and connectVehicle pass it on
     * to the auto-connect and manual-connection managers, so it only reaches them if getBleState
     * was called earlier.
     */
    private var mBleStateCallBack: BleStateCallBack? = null
    /**
     * Listener stored by commandResponseListener. sendCommand reports its own refusals only
     * through this field, using ?. calls, so while it is null those refusals produce no callback
     * at all.
     */
    private var mResponseDataCallBack: ResponseDataCallBack? = null
    private var mConnectVehicleCallBack: ConnectVehicleCallBack? = null

    /**
     * Network-state helper, created only in initDigitalKeySDK. Every request method calls
     * isConnectingToInternet on it through !!, so configeKeepAliveService alone is not enough for
     * those methods.
     */
    private var connectIntentUtil: ConnectIntentUtil? = null
    /**
     * Bound to mContext by both initDigitalKeySDK and configeKeepAliveService. The rest of the
     * class reaches the preference stores through getInstance directly.
     */
    private var mIWallSPUtils: IWallSPUtils? = null
    private var mSPUtil: SPUtil? = null

    /**
     * SM2 public key in Base64. The first activate or download request fetches it, and later ones
     * reuse it; clearData sets it back to null so the next request fetches it again.
     */
    private var base64Pubkey: String? = null

    /**
     * Context from the last init or keep-alive configure call. A null value here is what every
     * method treats as the SDK not being initialised.
     */
    private var mContext: Context? = null
    private var application: Application? = null

    companion object {

        @Volatile
        private var instance: DKAuthSDK? = null

        const val sdkVersion = "1.1.0"

        fun getInstance(): DKAuthSDK? {
            // Double-checked locking. The outer test keeps later calls lock-free, and the inner
            // test stops two threads that both saw null from creating two instances.
            if (instance == null) {
                synchronized(DKAuthSDK::class.java) {
                    if (instance == null) {
                        instance = DKAuthSDK()
                    }
                }
            }
            return instance
        }
    }


    /**
     * 数字钥匙SDK初始化
     * @param dkConfiguration 数字钥匙SDK配置
     * @param digitalKeyCallBack 初始化结果回调
     */
    fun initDigitalKeySDK(
        dkConfiguration: DkConfiguration?,
        digitalKeyCallBack: DigitalKeyCallBack<Boolean>
    ) {
        // All validation happens before any field or cache is written, so a missing application,
        // userId, baseUrl, sslContext or requestHeader leaves earlier state untouched. accessKey
        // and secretKey are stored without checks.
        try {
            if (dkConfiguration?.application == null || dkConfiguration?.userId.isNullOrEmpty() || dkConfiguration?.baseUrl.isNullOrEmpty() || dkConfiguration?.sslContext == null ||
                dkConfiguration?.requestHeader == null
            ) {
                digitalKeyCallBack.onFailure(DKError(ErrorCode.INVALID_PARAM, "参数为空或为null"))
                return
            }

            if (dkConfiguration.isLog) {

            }

            if (!dkConfiguration.baseUrl!!.startsWith("http://") && !dkConfiguration.baseUrl!!.startsWith(
                    "https://"
                )
            ) {
                digitalKeyCallBack.onFailure(DKError(ErrorCode.INVALID_FOTMAT_ERROR, "格式错误"))
                return
            }

            // State is written from here on. mContext becoming non-null is the test the other
            // methods use for "initialised".
            mContext = dkConfiguration.application
            application = dkConfiguration.application
            connectIntentUtil = ConnectIntentUtil(mContext!!)
            mSPUtil = SPUtil.getInstance()
            // Both preference stores are bound to the context before the userId write below, which
            // goes through SPUtil.
            mSPUtil!!.init(mContext)
            mIWallSPUtils = IWallSPUtils.getInstance()
            mIWallSPUtils!!.init(mContext)

            // Most request methods read this user id back with !!, so they depend on this write
            // having happened.
            SPUtil.getInstance()!!.userId = dkConfiguration.userId
            MemoryCache.getInstance()!!.baseUrl = dkConfiguration.baseUrl
            // The device id is used as a hex string, because hexStringToBytes turns it into the
            // bytes that seed the sensitive key.
            val deviceID: String = DeviceIdUtil.getDeviceId(mContext!!)
            val brand: String = SystemUtil.getDeviceBrand()
            val deviceType: String = SystemUtil.getSystemModel()
            val systemName: String = SystemUtil.getSystemName()
            val systemVersion = Build.VERSION.RELEASE

            // The buffer's length is the device-id bytes plus the full TEMP_IV array, and the
            // device-id bytes fill its start.
            val shaByte = ByteArray(
                HexUtil.hexStringToBytes(deviceID).size + SdkConfig.temp.TEMP_IV.size
            )
            System.arraycopy(
                HexUtil.hexStringToBytes(deviceID),
                0,
                shaByte,
                0,
                HexUtil.hexStringToBytes(deviceID).size
            )
            // Four bytes of TEMP_IV are placed right after the device-id bytes. For a 4-byte id,
            // the id fills offsets 0 to 3 and these IV bytes fill 4 to 7.
            System.arraycopy(
                SdkConfig.temp.TEMP_IV,
                0,
                shaByte,
                HexUtil.hexStringToBytes(deviceID).size,
                4
            )

            // sensitiveKey is the first 16 of the 32 SHA-256 bytes of that buffer. For the same
            // device id it comes out the same on every init.
            val sha256 = SHAUtil.Instance.BCSHA256(shaByte)
            val sensitiveKey = ByteArray(16)
            System.arraycopy(sha256, 0, sensitiveKey, 0, 16)

            MemoryCache.getInstance()!!.sensitiveKey = sensitiveKey
            MemoryCache.getInstance()!!.requestHeader = dkConfiguration.requestHeader


            if (dkConfiguration.baseUrl!!.contains("https")) {
                MemoryCache.getInstance()!!.sslContext = dkConfiguration.sslContext
                CerUtil.initSSlSocketFactory()
            }

            MemoryCache.getInstance()!!.accessKey = dkConfiguration.accessKey
            MemoryCache.getInstance()!!.secretKey = dkConfiguration.secretKey
            // Logging is switched on or off only after every earlier step has succeeded, just
            // before success is reported.
            LogTool.setOpenLog(dkConfiguration.isLog)
            digitalKeyCallBack.onSuccess(true)

        } catch (e: java.lang.Exception) {
            // Any exception after validation ends here without calling digitalKeyCallBack, so the
            // caller gets neither success nor failure.
            e.printStackTrace()
        }
    }

    /**
     * 配置蓝牙服务
     * @param bleConfiguration 蓝牙服务配置
     */
    fun configeBleService(bleConfiguration: BleConfiguration) {
        try {
            // All three UUIDs are required. The missing case is thrown as DkException but caught
            // below and only printed, so nothing is stored and the caller is not told.
            if (bleConfiguration.serviceUUID.isNullOrEmpty() || bleConfiguration.readUUID.isNullOrEmpty() || bleConfiguration.writeUUID.isNullOrEmpty()) {
                throw DkException(ErrorCode.BLE_LICENSE_ERROR, "蓝牙厂商配置未初始化")
            }
            // These values go to SPUtil, which must already be initialised by initDigitalKeySDK or
            // configeKeepAliveService. connectVehicle later reads the scan timeout from there.
            SPUtil.getInstance()!!.setBleServiceUUID(bleConfiguration.serviceUUID)
            SPUtil.getInstance()!!.setBleReadUUID(bleConfiguration.readUUID)
            SPUtil.getInstance()!!.setBleWriteUUID(bleConfiguration.writeUUID)
            SPUtil.getInstance()!!.setValidMTULength(bleConfiguration.validMTULength)
            SPUtil.getInstance()!!.setMaxMTULength(bleConfiguration.maxMTULength)
            SPUtil.getInstance()!!.setScanTimeOut(bleConfiguration.scanTimeOut)
            SPUtil.getInstance()!!.setSendTimeOut(bleConfiguration.sendTimeOut)

            // EasyBLE is started only if an Application was already stored by an init or configure
            // call. Otherwise the UUIDs are saved but the Bluetooth library stays uninitialised.
            if (application != null) {
                EasyBLE.getInstance().initialize(application!!)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 配置蓝牙保活服务
     * @param configure 蓝牙保活服务配置
     */
    fun configeKeepAliveService(configure: KeepAliveServiceConfigure) {
        try {

            // Rebinds the context and preference stores, so the keep-alive service can be
            // configured without initDigitalKeySDK. It does not create connectIntentUtil.
            mContext = configure.application
            application = configure.application
            mSPUtil = SPUtil.getInstance()
            mSPUtil!!.init(mContext)
            mIWallSPUtils = IWallSPUtils.getInstance()
            mIWallSPUtils!!.init(mContext)

            // An empty title, an empty text or a zero icon leaves the previously stored
            // notification value in place instead of clearing it.
            if (!TextUtils.isEmpty(configure.title)) {
                SPUtil.getInstance()!!.setNotificationTitle(configure.title)
            }
            if (!TextUtils.isEmpty(configure.context)) {
                SPUtil.getInstance()!!.setNotificationContext(configure.context)
            }
            if (configure.icon != 0) {
                SPUtil.getInstance()!!.setNotificationPic(configure.icon)
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 添加自动连接监听
     * @param connectVehicleCallBack 自动连接监听
     */
    fun addKeepLiveListener(connectVehicleCallBack: ConnectVehicleCallBack?) {
        // The same listener goes to the instruction layer and to the auto-connect service binding.
        // application must already be set; otherwise the !! throws, and this method does not catch
        // it.
        mConnectVehicleCallBack = connectVehicleCallBack
        InstructManager.getInstance()!!.addConnectVehicleListener(connectVehicleCallBack)
        AutoConnectBleManager.getInstance()!!.bindBleService(application!!, connectVehicleCallBack)

    }

    /**
     * 开启自动连接服务
     */
    fun openKeepLive() {
        // The flag is raised before the service is started; stopKeepLive clears it again before
        // sending its stop request.
        MemoryCache.getInstance()?.isOpenKeepLive = true

        // Binds the stored Bluetooth-state listener to the auto-connect service as well, if
        // getBleState has supplied one.
        if (mBleStateCallBack != null) {
            AutoConnectBleManager.getInstance()!!.bindBleService(application!!, mBleStateCallBack!!)
        }
        // The extra type "1" starts the keep-alive work, and stopKeepLive sends "-1" to the same
        // service. startForegroundService requires API 26 or later.
        val intent = Intent(mContext, AdvanceBleService::class.java)
        intent.putExtra("type", "1")
        mContext!!.startForegroundService(intent)
    }


    /**
     * 停止自动连接服务
     * @param stopKeepLiveCallBack 关闭回调
     */
    fun stopKeepLive(stopKeepLiveCallBack: StopKeepLiveCallBack) {
        try {
            LogTool.i("====停止自动连接====")
            // The running check matches the service's fully qualified class name as a string.
            // Renaming or moving AdvanceBleService would make every stop call fail with
            // KEEPLIVESERVICE_ERROR.
            if (!AutoConnectBleManager.getInstance()!!
                    .isServiceRunning(mContext, "com.calleza.blekeylib.ble.AdvanceBleService")
            ) {
                LogTool.i("====服务未打开，不能调用停止服务====")
                stopKeepLiveCallBack.onFailure(
                    DKError(
                        ErrorCode.KEEPLIVESERVICE_ERROR,
                        "蓝牙保活服务未打开"
                    )
                )
                return
            }
            // The flag is cleared and the stop listener registered before the "-1" intent is sent,
            // so both are in place when the service receives it.
            MemoryCache.getInstance()!!.isOpenKeepLive = false
            AutoConnectBleManager.getInstance()!!.stopKeepLiveListener(stopKeepLiveCallBack)
            val intent = Intent(mContext, AdvanceBleService::class.java)
            intent.putExtra("type", "-1")
            mContext!!.startForegroundService(intent)

            // onTick does nothing, so the timer only delays the unbind until it finishes after
            // about 300 ms. The stop intent is therefore sent while the service is still bound.
            object : CountDownTimer(300, 1000) {
                override fun onTick(millisUntilFinished: Long) {

                }

                override fun onFinish() {
                    AutoConnectBleManager.getInstance()!!.unBindBleService(application!!)
                }
            }.start()

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * 设置当前操作的数字钥匙
     * @param dkId 数字钥匙ID，传空时清除当前控制的DKID信息
     * @param setCurrentDigitalKeyCallBack 设置成功后回调
     */
    fun setCurrentVehicleDK(
        dkId: String,
        setCurrentDigitalKeyCallBack: SetCurrentDigitalKeyCallBack?
    ) {
        try {
            // The callback is dereferenced with !! on both failure paths, so a null callback
            // throws here and is only printed.
            if (mContext == null) {
                val dkError = DKError(ErrorCode.SDK_NOT_INIT, "SDK未初始化")
                setCurrentDigitalKeyCallBack!!.onFailiure(dkError)
                return

            } else {
                // An empty dkId clears the stored user key, digital key, key id, VIN and beacon
                // filter, and then still reports INVALID_PARAM. Clearing therefore reaches the
                // caller as a failure, and a later connectVehicle scans with an empty filter.
                if (dkId.isEmpty()) {
                    SPUtil.getInstance()!!.setUserMKey("")
                    SPUtil.getInstance()!!.setDigitalKey("")
                    SPUtil.getInstance()!!.setDKId(byteArrayOf())
                    SPUtil.getInstance()!!.setVin("")
                    SPUtil.getInstance()!!.setBleBeaconFilter("")
                    val dkError = DKError(ErrorCode.INVALID_PARAM, "参数为空或为null")
                    setCurrentDigitalKeyCallBack!!.onFailiure(dkError)
                    return
                }
                LogTool.i("设置钥匙 dkid $dkId")
                // The database lookup reports to SetCurrentVehicleDKCallBack, which wraps the
                // caller's callback. The outcome comes through that callback, not through this
                // method.
                DKDataBaseManager.getInstance().getDkInfoByDkId(
                    mContext,
                    dkId,
                    SetCurrentVehicleDKCallBack(setCurrentDigitalKeyCallBack)
                )
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    /**
     * 获取车辆的匹配pin码
     * @param vin 车辆唯一ID
     * @return 车辆pin码
     */
    fun getBlePin(vin: String): Int {
        var pin = 0
        // vin must be at least 17 bytes in UTF-8, because the 8 bytes at indices 9 to 16 are
        // hashed. For a 17-character VIN these are its last eight characters; a shorter string
        // makes arraycopy throw, and that is not caught here.
        val vinByte = vin.toByteArray(Charsets.UTF_8)
        val shaByte = ByteArray(8)
        System.arraycopy(vinByte, 9, shaByte, 0, shaByte.size)
        val sha256 = SHAUtil.Instance.BCSHA256(shaByte)!!

        // The second hash input is the 32-byte first digest followed by the bytes 00 01 00 01, 36
        // bytes in all.
        val temp1 = byteArrayOf(0, 1)
        val temp2 = byteArrayOf(0, 1)
        val tempArr = ByteArray(36)
        System.arraycopy(sha256, 0, tempArr, 0, 32)
        System.arraycopy(temp1, 0, tempArr, 32, 2)
        System.arraycopy(temp2, 0, tempArr, 34, 2)

        val sha256_2 = SHAUtil.Instance.BCSHA256(tempArr)!!
        // Bytes 5 to 8 of the second digest are read, through their hex string, as an unsigned
        // 32-bit number. The value lies between 0 and 4294967295 and fits in a Long.
        val shaTemp = ByteArray(4)
        System.arraycopy(sha256_2, 5, shaTemp, 0, 4)
        val pinStr = TransitionUtil.parseByte2HexStr(shaTemp)
        // The remainder by 1000000 keeps the last six decimal digits. For example, 0x0001E240 is
        // 123456 and stays 123456.
        pin = (pinStr.toLong(16) % 1000000L).toInt()

        // A remainder below 100000 would have fewer than six digits, so 100000 is added:
        // 2000000050 leaves 50, which becomes 100050. Every result therefore lies between 100000
        // and 999999.
        if (pin < 100000) {
            pin += 100000
        }
        LogTool.i("pin码 $pin")
        return pin
    }


    /**
     * 连接车辆蓝牙
     * @param connectVehicleCallBack 车辆连接回调
     */
    fun connectVehicle(connectVehicleCallBack: ConnectVehicleCallBack?) {

        // SDK_NOT_INIT is thrown as DkException rather than reported through the callback, and it
        // is not caught here, so the caller must handle it.
        if (mContext == null) {
            throw DkException(ErrorCode.SDK_NOT_INIT, "SDK未初始化")

        } else {
            // The scan filter and timeout come from SPUtil. The beacon filter is the one stored
            // for the current key (empty after setCurrentVehicleDK was given an empty dkId), and
            // the timeout is the one saved by configeBleService.
            IwallBleManager.getInstance()
                .setScanFilterUUID(
                    application,
                    SPUtil.getInstance()!!.getBleBeaconFilter(),
                    SPUtil.getInstance()!!.getScanTimeOut()
                )
            // Order matters here. The listener is registered for instruction events, the manual
            // connection is initialised with the getBleState listener, scanning starts, and only
            // then is the connection timeout armed with the same listener.
            InstructManager.getInstance()!!.addConnectVehicleListener(connectVehicleCallBack)
            ManualConnection.getInstance()!!
                .initManualConnection(application!!, mBleStateCallBack)
            ManualConnection.getInstance()!!
                .startScanBle(connectVehicleCallBack)

            InstructManager.getInstance()!!.setBleConnectTimeOut(connectVehicleCallBack)

        }

    }

    /**
     * 断开车辆蓝牙
     * @param disConnectVehicleCallBack 断开蓝牙回调
     */
    fun disconnectVehicle(disConnectVehicleCallBack: DisConnectVehicleCallBack?) {

        try {
            // As in connectVehicle, SDK_NOT_INIT is raised as an exception, but here it is caught
            // and only printed.
            if (mContext == null) {
                throw DkException(ErrorCode.SDK_NOT_INIT, "SDK未初始化")

            } else {
                // With a null callback nothing happens: both the disconnect and the cancelling of
                // the connection timeout run only inside let.
                disConnectVehicleCallBack?.let {
                    ManualConnection.getInstance()!!.stopBleConnect(disConnectVehicleCallBack)
                    InstructManager.getInstance()!!.stopBleConnectTimeOut()
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * 监听蓝牙状态
     * @param bleConState 蓝牙状态回调
     * @return 当前蓝牙状态
     */
    fun getBleState(bleConState: BleStateCallBack?): Int {
        // Not initialised means a DkException that escapes to the caller uncaught.
        if (mContext == null) {
            throw DkException(ErrorCode.SDK_NOT_INIT, "SDK未初始化")

        } else {
            // A non-null listener replaces the stored one and is registered with the system
            // Bluetooth listener. A null listener leaves the stored one unchanged but still gets
            // the current state back.
            bleConState?.apply {
                this@DKAuthSDK.mBleStateCallBack = this
                LogTool.i("调用获取蓝牙连接状态回调")
                IwallBleManager.getInstance()
                    .addSySBleListener(application, bleConState)
            }

            return IwallBleManager.getInstance().getBleState()
        }

    }


    /**
     * 查询用户下车辆信息
     * @param pageNum 页码
     * @param pageSize 每页记录数
     * @param digitalKeyCallBack 车辆信息列表回调
     */
    fun getVehicleList(
        pageNum: Int,
        pageSize: Int,
        digitalKeyCallBack: DigitalKeyCallBack<DkVheiclInfo>?
    ) {
        // Each branch dereferences the callback with !!, and this method has no try, so a null
        // callback throws straight to the caller. pageNum and pageSize are not range-checked.
        if (mContext == null) {
            digitalKeyCallBack!!.onFailure(DKError(ErrorCode.SDK_NOT_INIT, "SDK未初始化"))

        } else if (!connectIntentUtil!!.isConnectingToInternet) {
            digitalKeyCallBack!!.onFailure(DKError(ErrorCode.CONN_NOT_NETWORK, "网络错误"))

        } else {
            val userId = SPUtil.getInstance()!!.userId!!
            val deviceID = DeviceIdUtil.getDeviceId(mContext!!)
            DKManager.getInstance()
                .getVehicleList(mContext, userId, deviceID, pageNum, pageSize, digitalKeyCallBack!!)
        }

    }

    /**
     * 激活数字钥匙
     * @param vins 车辆识别码列表
     * @param authToken 授权令牌
     * @param digitalKeyCallBack 激活结果回调
     */
    fun activateDigitalKey(vins: Array<String?>, authToken: String?, digitalKeyCallBack: DigitalKeyCallBack<List<String>>?) {
        try {
            // The request methods below share this check order: initialisation, then connectivity,
            // then parameters. The first failing check is reported and ends the call; a null
            // callback makes these !! throw, and the catch only prints it.
            if (mContext == null) {
                digitalKeyCallBack!!.onFailure(DKError(ErrorCode.SDK_NOT_INIT, "SDK未初始化"))
                return

            } else if (!connectIntentUtil!!.isConnectingToInternet) {
                digitalKeyCallBack!!.onFailure(DKError(ErrorCode.CONN_NOT_NETWORK, "网络错误"))
                return

            } else if (vins.isEmpty()) {
                digitalKeyCallBack!!.onFailure(DKError(ErrorCode.INVALID_PARAM, "参数为空或为null"))
                return
            }
            var code: Boolean? = null
            // Each VIN must be exactly 17 characters and alphanumeric, with length tested first.
            // The first bad entry fails the whole call, so nothing is sent unless all entries
            // pass. A null entry throws at !! and is only printed.
            for (sinVin in vins) {
                if (sinVin!!.length != 17) {
                    digitalKeyCallBack!!.onFailure(DKError(IWallErrorCode.AUTH_CHECK_VIN_ERROR, "VIN校验错误"))
                    return
                } else {
                    code = FormatUtil.isAlphaNumeric(sinVin)
                    if (!code) {
                        digitalKeyCallBack!!.onFailure(DKError(ErrorCode.INVALID_FOTMAT_ERROR, "格式错误"))
                        return
                    }
                }
            }


            val userId = SPUtil.getInstance()!!.userId!!
            val deviceID = DeviceIdUtil.getDeviceId(mContext!!)

            val brand: String = SystemUtil.getDeviceBrand()
            val deviceType: String = SystemUtil.getSystemModel()
            val systemName: String = SystemUtil.getSystemName()

            // statisticsSDK runs first with the device and system details. Activation is sent only
            // from its success lambda, and its failure goes straight to the caller, so activation
            // never starts after a failed statistics call.
            DKManager.getInstance()
                .statisticsSDK(
                    mContext,
                    userId,
                    deviceID,
                    brand,
                    systemName,
                    deviceType,
                    "Android",
                    {
                        // Fetches the SM2 public key once and caches it in base64Pubkey. Later
                        // activate and download calls reuse it until clearData resets it.
                        if (base64Pubkey.isNullOrEmpty()) {
                            base64Pubkey = IWallSMHelper.getSM2Pubkey()
                        }
                        DKManager.getInstance().activateDigitalKey(
                            mContext,
                            userId,
                            vins,
                            deviceID,
                            authToken,
                            base64Pubkey,
                            digitalKeyCallBack!!
                        )
                    },
                    { dkError -> digitalKeyCallBack!!.onFailure(dkError) }
                )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * 下载数字钥匙
     * @param vin 车辆识别码
     * @param dkId 数字钥匙ID
     * @param authToken 授权令牌
     * @param digitalKeyCallBack 下载结果回调
     */
    fun downLoadDigitalKey(vin: String?, dkId: String?, authToken: String?, digitalKeyCallBack: DigitalKeyCallBack<Boolean>?) {
        try {

            if (this.mContext == null) {
                digitalKeyCallBack!!.onFailure(DKError(ErrorCode.SDK_NOT_INIT, "SDK未初始化"))
                return

            } else if (!connectIntentUtil!!.isConnectingToInternet) {
                digitalKeyCallBack!!.onFailure(DKError(ErrorCode.CONN_NOT_NETWORK, "网络错误"))
                return

            } else if (vin.isNullOrEmpty() || dkId.isNullOrEmpty()) {
                digitalKeyCallBack!!.onFailure(DKError(ErrorCode.INVALID_PARAM, "参数为空或为null"))
                return
            }

                // Format is tested before length here, the reverse of activateDigitalKey. A
                // 16-character value containing a symbol therefore reports INVALID_FOTMAT_ERROR,
                // not the VIN length error. authToken is passed on unchecked and may be null.
                if (!FormatUtil.isAlphaNumeric(vin)) {
                    digitalKeyCallBack!!.onFailure(DKError(ErrorCode.INVALID_FOTMAT_ERROR, "格式错误"))
                    return
                } else if (vin.length != 17) {
                    digitalKeyCallBack!!.onFailure(DKError(IWallErrorCode.AUTH_CHECK_VIN_ERROR, "VIN校验错误"))
                    return
                }

                val userId = SPUtil.getInstance()!!.userId!!
                val deviceID = DeviceIdUtil.getDeviceId(mContext!!)
                val brand: String = SystemUtil.getDeviceBrand()
                val deviceType: String = SystemUtil.getSystemModel()
                val systemName: String = SystemUtil.getSystemName()


                // Same two-step sequence as activation: the download request is sent only after
                // statisticsSDK succeeds, and it reuses the cached SM2 public key.
                DKManager.getInstance()
                    .statisticsSDK(
                        mContext,
                        userId,
                        deviceID,
                        brand,
                        systemName,
                        deviceType,
                        "Android",
                        {
                            if (base64Pubkey.isNullOrEmpty()) {
                                base64Pubkey = IWallSMHelper.getSM2Pubkey()
                            }
                            DKManager.getInstance().downDigitalKey(
                                mContext,
                                userId,
                                vin,
                                deviceID,
                                dkId,
                                authToken,
                                base64Pubkey,
                                digitalKeyCallBack!!
                            )
                        },
                        { dkError -> digitalKeyCallBack!!.onFailure(dkError) }
                    )

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 查询用户可分享数字钥匙信息
     * @param vin 车辆识别码
     * @param digitalKeyCallBack 查询结果回调
     */
    fun getShareDigitalKeyLimit(vin: String?, digitalKeyCallBack: DigitalKeyCallBack<ShareLimitBean>?) {
        try {
            if (this.mContext == null) {
                digitalKeyCallBack!!.onFailure(DKError(ErrorCode.SDK_NOT_INIT, "SDK未初始化"))
                return

            } else if (!connectIntentUtil!!.isConnectingToInternet) {
                digitalKeyCallBack!!.onFailure(DKError(ErrorCode.CONN_NOT_NETWORK, "网络错误"))
                return

            } else if (vin.isNullOrEmpty()) {
                digitalKeyCallBack!!.onFailure(DKError(ErrorCode.INVALID_PARAM, "参数为空或为null"))
                return

            } else if (!FormatUtil.isAlphaNumeric(vin)) {
                digitalKeyCallBack!!.onFailure(DKError(ErrorCode.INVALID_FOTMAT_ERROR, "格式错误"))
                return
            } else if (vin.length != 17) {
                digitalKeyCallBack!!.onFailure(DKError(IWallErrorCode.AUTH_CHECK_VIN_ERROR, "VIN校验错误"))
                return
            } else {

                // Only the context and VIN are sent, with no user id or device id, unlike most
                // requests here.
                DKManager.getInstance()
                    .getShareLimit(mContext, vin, digitalKeyCallBack!!)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * 获取车辆服务配置权限列表
     * @param vin 车辆识别码
     * @param permissionType 权限类型
     * @param digitalKeyCallBack 获取结果回调
     */
    fun getVehiclePermissions(
        vin: String?,
        permissionType: Int,
        digitalKeyCallBack: DigitalKeyCallBack<PermissionBean>?
    ) {
        try {

            if (this.mContext == null) {
                digitalKeyCallBack!!.onFailure(DKError(ErrorCode.SDK_NOT_INIT, "SDK未初始化"))
                return

            } else if (!connectIntentUtil!!.isConnectingToInternet) {
                digitalKeyCallBack!!.onFailure(DKError(ErrorCode.CONN_NOT_NETWORK, "网络错误"))
                return
            } else if (vin.isNullOrEmpty()) {
                digitalKeyCallBack!!.onFailure(DKError(ErrorCode.INVALID_PARAM, "参数为空或为null"))
                return

            } else if (!FormatUtil.isAlphaNumeric(vin)) {
                digitalKeyCallBack!!.onFailure(DKError(ErrorCode.INVALID_FOTMAT_ERROR, "格式错误"))
                return

            } else if (vin.length != 17) {
                digitalKeyCallBack!!.onFailure(DKError(IWallErrorCode.AUTH_CHECK_VIN_ERROR, "VIN校验错误"))
                return
            } else {
                // userId is read without !!, so a missing user id is passed on as null instead of
                // throwing here.
                val userId = SPUtil.getInstance()!!.userId
                DKManager.getInstance()
                    .loadingPermissionConfig(mContext, userId, vin, permissionType, digitalKeyCallBack!!)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * 分享数字钥匙给用户
     * @param shareDkEntity 分享对象信息
     * @param digitalKeyCallBack 分享结果回调
     */
    fun shareDigitalKey(shareDkEntity: ShareDkEntity?, digitalKeyCallBack: DigitalKeyCallBack<ShareBean>?) {
        try {

            // The entity is tested before initialisation, so a null entity reports INVALID_PARAM
            // even when the SDK has not been set up.
            if (shareDkEntity == null) {
                digitalKeyCallBack!!.onFailure(DKError(ErrorCode.INVALID_PARAM, "参数为空或为null"))
                return
            }

            if (this.mContext == null) {
                digitalKeyCallBack!!.onFailure(DKError(ErrorCode.SDK_NOT_INIT, "SDK未初始化"))
                return

            } else if (!connectIntentUtil!!.isConnectingToInternet) {
                digitalKeyCallBack!!.onFailure(DKError(ErrorCode.CONN_NOT_NETWORK, "网络错误"))
                return
            } else {
                val jsonList: MutableList<Any> = ArrayList()
                // permissionBean and its permissionList must be non-null. Otherwise !! throws and
                // the outer catch only prints it.
                val list: List<Permission> = shareDkEntity.permissionBean!!.permissionList!!
                val jo = JSONObject()
                val jsonArray = JSONArray()
                var permissionListString: String
                try {
                    // Only entries marked isChoice are copied. With none chosen, the share still
                    // goes out with {"permissionList":[]}.
                    if (list.isNotEmpty()) {
                        for (i in list.indices) {
                            if (list[i].isChoice) {
                                val interObj = JSONObject()
                                interObj.put("permissionType", list[i].permissionType)
                                interObj.put("permissionMask", list[i].permissionMask)
                                interObj.put(
                                    "permissionDescription",
                                    list[i].permissionDescription
                                )
                                jsonArray.put(interObj)
                            }
                        }
                    }
                    jo.put("permissionList", jsonArray)
                    permissionListString = jo.toString()
                } catch (e: JSONException) {
                    e.printStackTrace()
                    // If building the JSON fails, an empty string is sent as the permission list
                    // and the share request still goes ahead.
                    permissionListString = ""
                }
                val userId = SPUtil.getInstance()!!.userId!!
                val deviceID = DeviceIdUtil.getDeviceId(mContext!!)
                // The remaining share fields are passed through unvalidated. In particular, vin
                // gets none of the length or format checks the other methods apply.
                DKManager.getInstance()
                    .shareDigitalKey(
                        mContext, userId, shareDkEntity.vin, deviceID, permissionListString,
                        shareDkEntity.startTime, shareDkEntity.endTime, shareDkEntity.keyType,
                        shareDkEntity.exclusive, shareDkEntity.times, shareDkEntity.sharePhoneNumber,
                        shareDkEntity.shareUserName, shareDkEntity.authCodeTime, digitalKeyCallBack!!
                    )
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 车主撤销已分享给用户的数字钥匙
     * @param vin 车辆识别码
     * @param dkId 数字钥匙唯一标识
     * @param digitalKeyCallBack 撤销结果回调
     */
    fun repealShareDigitalKey(vin: String?, dkId: String?, digitalKeyCallBack: DigitalKeyCallBack<Boolean>?) {
        try {
            if (this.mContext == null) {
                digitalKeyCallBack!!.onFailure(DKError(ErrorCode.SDK_NOT_INIT, "SDK未初始化"))
                return

            } else if (!connectIntentUtil!!.isConnectingToInternet) {
                digitalKeyCallBack!!.onFailure(DKError(ErrorCode.CONN_NOT_NETWORK, "网络错误"))
                return

            } else if (vin.isNullOrEmpty() || dkId.isNullOrEmpty()) {
                digitalKeyCallBack!!.onFailure(DKError(ErrorCode.INVALID_PARAM, "参数为空或为null"))
                return

            } else if (!FormatUtil.isAlphaNumeric(vin)) {
                digitalKeyCallBack!!.onFailure(DKError(ErrorCode.INVALID_FOTMAT_ERROR, "格式错误"))
                return

            } else if (vin.length != 17) {
                digitalKeyCallBack!!.onFailure(DKError(IWallErrorCode.AUTH_CHECK_VIN_ERROR, "VIN校验错误"))
                return
            } else {
                // vin has passed every check by now. dkId is only required to be non-empty and is
                // sent as given.
                val userId = SPUtil.getInstance()!!.userId!!
                val deviceID = DeviceIdUtil.getDeviceId(mContext!!)

                DKManager.getInstance()
                    .cancelShareDigitalKey(mContext, userId, vin, deviceID, dkId, digitalKeyCallBack!!)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * 被分享用户查询分享给自己的数字钥匙
     * @param vin 车辆识别码
     * @param type 数字钥匙状态
     * @param pageNum 页码
     * @param pageSize 每页返回记录数
     * @param digitalKeyCallBack 查询结果回调
     */
    fun getSharedDigitalKeyList(
        vin: String,
        type: Int,
        pageNum: Int,
        pageSize: Int,
        digitalKeyCallBack: DigitalKeyCallBack<List<DkInfoList>>
    ) {
        try {
            if (this.mContext == null) {
                digitalKeyCallBack.onFailure(DKError(ErrorCode.SDK_NOT_INIT, "SDK未初始化"))
                return

            } else if (!connectIntentUtil!!.isConnectingToInternet) {
                digitalKeyCallBack.onFailure(DKError(ErrorCode.CONN_NOT_NETWORK, "网络错误"))
                return

            } else if (vin.isNotEmpty()) {
                if (!FormatUtil.isAlphaNumeric(vin)) {
                    digitalKeyCallBack.onFailure(DKError(ErrorCode.INVALID_FOTMAT_ERROR, "格式错误"))
                    return
                } else if (vin.length != 17) {
                    digitalKeyCallBack.onFailure(DKError(IWallErrorCode.AUTH_CHECK_VIN_ERROR, "VIN校验错误"))
                    return
                }
            }

            val userId = SPUtil.getInstance()!!.userId!!
            val deviceID = DeviceIdUtil.getDeviceId(mContext!!)
            DKManager.getInstance()
                .loadingBeSharedDigitalKeyList(
                    mContext!!,
                    userId,
                    deviceID,
                    vin,
                    pageNum,
                    pageSize,
                    type,
                    digitalKeyCallBack
                )
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    /**
     * 查询用户是否存在可用数字钥匙
     * @param vin 车辆识别码
     * @param digitalKeyCallBack 查询结果回调
     */
    fun getOwnerDigitalKeyStatus(vin: String?, digitalKeyCallBack: DigitalKeyCallBack<OwnerStatusEntiy>) {
        try {

            // No connectivity check comes first here. The VIN is validated, and the network state
            // then decides only where the answer comes from.
            if (this.mContext == null) {
                digitalKeyCallBack.onFailure(DKError(ErrorCode.SDK_NOT_INIT, "SDK未初始化"))
                return
            } else if (vin.isNullOrEmpty()) {
                digitalKeyCallBack.onFailure(DKError(ErrorCode.INVALID_PARAM, "参数为空或为null"))
                return

            } else if (!FormatUtil.isAlphaNumeric(vin)) {
                digitalKeyCallBack.onFailure(DKError(ErrorCode.INVALID_FOTMAT_ERROR, "格式错误"))
                return

            } else if (vin.length != 17) {
                digitalKeyCallBack.onFailure(DKError(IWallErrorCode.AUTH_CHECK_VIN_ERROR, "VIN校验错误"))
                return
            }

            // Online, the server is asked, with a fixed 0 as the fifth argument. Offline, the
            // locally stored key for the VIN answers instead.
            if (connectIntentUtil!!.isConnectingToInternet) {
                val userId = SPUtil.getInstance()!!.userId!!
                val deviceID = DeviceIdUtil.getDeviceId(mContext!!)

                DKManager.getInstance()
                    .loadingOwnerDKStatus(mContext, userId, vin, deviceID, 0, digitalKeyCallBack)
            } else {
                DKDataBaseManager.getInstance()
                    .getDkInfoByVin(mContext, vin) { dkInfo: DKInfo_DB? ->
                        if (dkInfo != null) {
                            val dkStatus = dkInfo.status
                            val dkId: String = HexUtil.BytesToHexStr(dkInfo.dkId)
                            val ownerStatusEntiy = OwnerStatusEntiy(dkStatus, dkId)
                            digitalKeyCallBack.onSuccess(ownerStatusEntiy)
                        } else {
                            val dkError = DKError(ErrorCode.NOT_KEY_ERROR, "无可用钥匙")
                            digitalKeyCallBack.onFailure(dkError)
                        }
                    }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }


    }

    /**
     * 车主查询已授权用户信息
     * @param vin 车辆识别码
     * @param dkStatus 数字钥匙状态
     * @param pageNum 页码
     * @param pageSize 每页返回记录数
     * @param digitalKeyCallBack 查询结果回调
     */
    fun getOwnerAuthorizationDigitalKeyList(
        vin: String?,
        dkStatus: Int,
        pageNum: Int,
        pageSize: Int,
        digitalKeyCallBack: DigitalKeyCallBack<List<DkInfoList>>?
    ) {
        try {
            if (this.mContext == null) {
                digitalKeyCallBack!!.onFailure(DKError(ErrorCode.SDK_NOT_INIT, "SDK未初始化"))
                return

            } else if (!connectIntentUtil!!.isConnectingToInternet) {
                digitalKeyCallBack!!.onFailure(DKError(ErrorCode.CONN_NOT_NETWORK, "网络错误"))
                return

            } else if (vin.isNullOrEmpty()) {
                digitalKeyCallBack!!.onFailure(DKError(ErrorCode.INVALID_PARAM, "参数为空或为null"))
                return

            } else if (!FormatUtil.isAlphaNumeric(vin)) {
                digitalKeyCallBack!!.onFailure(DKError(ErrorCode.INVALID_FOTMAT_ERROR, "格式错误"))
                return

            } else if (vin.length != 17) {
                digitalKeyCallBack!!.onFailure(DKError(IWallErrorCode.AUTH_CHECK_VIN_ERROR, "VIN校验错误"))
                return
            } else {
                val userId = SPUtil.getInstance()!!.userId!!
                val deviceID = DeviceIdUtil.getDeviceId(mContext!!)

                // dkStatus, pageNum and pageSize are passed through without range checks.
                DKManager.getInstance().loadingAuthorizationList(
                    mContext,
                    userId,
                    vin,
                    deviceID,
                    dkStatus,
                    pageNum,
                    pageSize,
                    digitalKeyCallBack!!
                )
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * 车主删除被授权人钥匙
     * @param vin 车辆识别码
     * @param dkId 数字钥匙ID列表
     * @param digitalKeyCallBack 删除结果回调
     */
    fun deleteOwnerAuthorizationDigitalKey(
        vin: String,
        dkId: Array<String>,
        digitalKeyCallBack: DigitalKeyCallBack<Boolean>
    ) {
        try {

            if (this.mContext == null) {
                digitalKeyCallBack.onFailure(DKError(ErrorCode.SDK_NOT_INIT, "SDK未初始化"))
                return

            } else if (!connectIntentUtil!!.isConnectingToInternet) {
                digitalKeyCallBack.onFailure(DKError(ErrorCode.CONN_NOT_NETWORK, "网络错误"))
                return

            } else if (vin.isEmpty()) {
                // vin is non-null by type, so only emptiness is tested. The dkId array is not
                // checked at all, and an empty array is sent as it is.
                digitalKeyCallBack.onFailure(DKError(ErrorCode.INVALID_PARAM, "参数为空或为null"))
                return

            } else if (!FormatUtil.isAlphaNumeric(vin)) {
                digitalKeyCallBack.onFailure(DKError(ErrorCode.INVALID_FOTMAT_ERROR, "格式错误"))
                return

            } else if (vin.length != 17) {
                digitalKeyCallBack.onFailure(DKError(IWallErrorCode.AUTH_CHECK_VIN_ERROR, "VIN校验错误"))
                return
            } else {
                val userId = SPUtil.getInstance()!!.userId!!
                val deviceID = DeviceIdUtil.getDeviceId(mContext!!)

                DKManager.getInstance()
                    .deleteAuthorizationHistory(mContext, userId, vin, deviceID, dkId, digitalKeyCallBack)
            }


        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    /**
     * 查询当前用户授权设备信息
     * @param vin 车辆识别码
     * @param digitalKeyCallBack 查询结果回调
     */
    fun getDeviceList(vin: String?, digitalKeyCallBack: DigitalKeyCallBack<List<MobileInfo>>?) {
        try {

            if (this.mContext == null) {
                digitalKeyCallBack!!.onFailure(DKError(ErrorCode.SDK_NOT_INIT, "SDK未初始化"))
                return

            } else if (!connectIntentUtil!!.isConnectingToInternet) {
                digitalKeyCallBack!!.onFailure(DKError(ErrorCode.CONN_NOT_NETWORK, "网络错误"))
                return

            } else if (vin.isNullOrEmpty()) {
                digitalKeyCallBack!!.onFailure(DKError(ErrorCode.INVALID_PARAM, "参数为空或为null"))
                return

            } else if (!FormatUtil.isAlphaNumeric(vin)) {
                digitalKeyCallBack!!.onFailure(DKError(ErrorCode.INVALID_FOTMAT_ERROR, "格式错误"))
                return

            } else if (vin.length != 17) {
                digitalKeyCallBack!!.onFailure(DKError(IWallErrorCode.AUTH_CHECK_VIN_ERROR, "VIN校验错误"))
                return
            } else {
                val userId = SPUtil.getInstance()!!.userId!!
                val deviceID = DeviceIdUtil.getDeviceId(mContext!!)
                // The caller's vin and this phone's own device id are sent together with the
                // stored user id.
                DKManager.getInstance()
                    .loadingEquipmentList(mContext, userId, vin, deviceID, digitalKeyCallBack!!)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * 解除设备绑定
     * @param deviceId 设备ID
     * @param vin 车辆识别码
     * @param digitalKeyCallBack 设置结果回调
     */
    fun cancelDevice(
        deviceId: String?,
        vin: String?,
        digitalKeyCallBack: DigitalKeyCallBack<Boolean>?
    ) {
        try {
            if (this.mContext == null) {
                digitalKeyCallBack!!.onFailure(DKError(ErrorCode.SDK_NOT_INIT, "SDK未初始化"))
                return

            } else if (!connectIntentUtil!!.isConnectingToInternet) {
                digitalKeyCallBack!!.onFailure(DKError(ErrorCode.CONN_NOT_NETWORK, "网络错误"))
                return

            } else if (deviceId.isNullOrEmpty() || vin.isNullOrEmpty()) {
                digitalKeyCallBack!!.onFailure(DKError(ErrorCode.INVALID_PARAM, "参数为空或为null"))
                return

            } else if (!FormatUtil.isAlphaNumeric(vin)) {
                digitalKeyCallBack!!.onFailure(DKError(ErrorCode.INVALID_FOTMAT_ERROR, "格式错误"))
                return

            } else if (vin.length != 17) {
                digitalKeyCallBack!!.onFailure(DKError(IWallErrorCode.AUTH_CHECK_VIN_ERROR, "VIN校验错误"))
                return
            } else {
                // Two ids travel together: deviceId from the caller names the device to unbind,
                // while mobileId is this phone's id from DeviceIdUtil.
                val userId = SPUtil.getInstance()!!.userId!!
                val mobileId = DeviceIdUtil.getDeviceId(mContext!!)
                DKManager.getInstance()
                    .cancelEquipment(mContext, userId, vin, mobileId, deviceId, digitalKeyCallBack!!)
            }

        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }

    }


    /**
     * 注销数字钥匙
     * @param vin 车辆识别码
     * @param authToken 授权令牌
     * @param digitalKeyCallBack 注销结果回调
     */
    fun cancelDigitalKey(vin: String?, authToken: String?, digitalKeyCallBack: DigitalKeyCallBack<Boolean>?) {
        try {
            if (this.mContext == null) {
                digitalKeyCallBack!!.onFailure(DKError(ErrorCode.SDK_NOT_INIT, "SDK未初始化"))
                return

            } else if (!connectIntentUtil!!.isConnectingToInternet) {
                digitalKeyCallBack!!.onFailure(DKError(ErrorCode.CONN_NOT_NETWORK, "网络错误"))
                return

            } else if (vin.isNullOrEmpty() || authToken.isNullOrEmpty()) {
                // An empty authToken fails here, whereas activateDigitalKey and downLoadDigitalKey
                // pass theirs on without a check.
                digitalKeyCallBack!!.onFailure(DKError(ErrorCode.INVALID_PARAM, "参数为空或为null"))
                return

            } else if (!FormatUtil.isAlphaNumeric(vin)) {
                digitalKeyCallBack!!.onFailure(DKError(ErrorCode.INVALID_FOTMAT_ERROR, "格式错误"))
                return

            } else if (vin.length != 17) {
                digitalKeyCallBack!!.onFailure(DKError(IWallErrorCode.AUTH_CHECK_VIN_ERROR, "VIN校验错误"))
                return
            } else {
                val userId = SPUtil.getInstance()!!.userId!!
                val deviceID = DeviceIdUtil.getDeviceId(mContext!!)
                DKManager.getInstance()
                    .cancelDigitalKey(mContext, userId, vin, deviceID, authToken, digitalKeyCallBack!!)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * 上传车辆操作日志
     * @param list 日志信息列表
     * @param digitalKeyCallBack 上传结果回调
     */
    fun controlLogUpload(list: List<ControlVehicleLog>, digitalKeyCallBack: DigitalKeyCallBack<Boolean>?) {
        try {

            if (this.mContext == null) {
                digitalKeyCallBack!!.onFailure(DKError(ErrorCode.SDK_NOT_INIT, "SDK未初始化"))
                return

            } else if (!connectIntentUtil!!.isConnectingToInternet) {
                digitalKeyCallBack!!.onFailure(DKError(ErrorCode.CONN_NOT_NETWORK, "网络错误"))
                return

            } else if (list.isEmpty()) {
                digitalKeyCallBack!!.onFailure(DKError(ErrorCode.INVALID_PARAM, "参数为空或为null"))
                return
            } else {
                // Each log becomes one JSON object with nine fixed keys, and the whole array is
                // sent as one string. A null field is left out of its object, because
                // JSONObject.put with a null value removes the key.
                val jsonArray = JSONArray()
                for (i in list.indices) {
                    val jsonObject = JSONObject()
                    val dkLog: ControlVehicleLog = list[i]
                    jsonObject.put("dkId", dkLog.dkId)
                    jsonObject.put("commendControlMes", dkLog.commendControlMes)
                    jsonObject.put("commendSendTime", dkLog.commendSendTime)
                    jsonObject.put("bleConnectStatus", dkLog.bleConnectStatus)
                    jsonObject.put("controlResult", dkLog.controlResult)
                    jsonObject.put("commendResTime", dkLog.commendResTime)
                    jsonObject.put("userId", dkLog.userId)
                    jsonObject.put("phoneNumber", dkLog.phoneNumber)
                    jsonObject.put("failureCode", dkLog.failureCode)
                    jsonArray.put(jsonObject)
                }
                DKManager.getInstance()
                    .controlLogUpload(mContext, jsonArray.toString(), digitalKeyCallBack!!)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * 用户归还数字钥匙
     * @param vin 车辆识别码
     * @param dkId 数字钥匙ID
     * @param digitalKeyCallBack 归还结果回调
     */
    fun giveBackDigitalKey(vin: String?, dkId: String?, digitalKeyCallBack: DigitalKeyCallBack<Boolean>?) {
        try {
            if (mContext == null) {
                digitalKeyCallBack!!.onFailure(DKError(ErrorCode.SDK_NOT_INIT, "SDK未初始化"))
                return

            } else if (!connectIntentUtil!!.isConnectingToInternet) {
                digitalKeyCallBack!!.onFailure(DKError(ErrorCode.CONN_NOT_NETWORK, "网络错误"))
                return

            } else if (vin.isNullOrEmpty() || dkId.isNullOrEmpty()) {
                digitalKeyCallBack!!.onFailure(DKError(ErrorCode.INVALID_PARAM, "参数为空或为null"))
                return

            } else if (!FormatUtil.isAlphaNumeric(vin)) {
                digitalKeyCallBack!!.onFailure(DKError(ErrorCode.INVALID_FOTMAT_ERROR, "格式错误"))
                return

            } else if (vin.length != 17) {
                digitalKeyCallBack!!.onFailure(DKError(IWallErrorCode.AUTH_CHECK_VIN_ERROR, "VIN校验错误"))
                return
            } else {
                val userId = SPUtil.getInstance()!!.userId!!
                val deviceID = DeviceIdUtil.getDeviceId(mContext!!)

                DKManager.getInstance()
                    .giveBackDigitalKey(mContext, userId, vin, deviceID, dkId, digitalKeyCallBack!!)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * 车辆标定参数下载
     * @param vin 车辆识别码
     * @param digitalKeyCallBack 下载结果回调
     */
    fun calibrationParamDownload(vin: String?, digitalKeyCallBack: DigitalKeyCallBack<Int>?) {
        try {

            // The checks here form one if-else chain instead of returning early, so exactly one
            // branch runs.
            if (mContext == null) {
                digitalKeyCallBack!!.onFailure(DKError(ErrorCode.SDK_NOT_INIT, "SDK未初始化"))

            } else if (!connectIntentUtil!!.isConnectingToInternet) {
                digitalKeyCallBack!!.onFailure(DKError(ErrorCode.CONN_NOT_NETWORK, "网络错误"))
            } else if (vin.isNullOrEmpty()) {
                digitalKeyCallBack!!.onFailure(DKError(ErrorCode.INVALID_PARAM, "参数为空或为null"))
            } else if (!FormatUtil.isAlphaNumeric(vin)) {
                digitalKeyCallBack!!.onFailure(DKError(ErrorCode.INVALID_FOTMAT_ERROR, "格式错误"))
            } else if (vin.length != 17) {
                digitalKeyCallBack!!.onFailure(DKError(IWallErrorCode.AUTH_CHECK_VIN_ERROR, "VIN校验错误"))
            } else {
                val systemModel: String = SystemUtil.getSystemModel()
                // The phone model is sent with the VIN. The callback is passed on without !!, so a
                // null callback does not throw here.
                DKManager.getInstance()
                    .calibrationParamDownload(mContext, vin, systemModel, digitalKeyCallBack)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * 车辆标定参数查询
     * @param dkId 数字钥匙ID
     * @param digitalKeyCallBack 查询结果回调
     */
    fun getCalibrationParam(dkId: String?, digitalKeyCallBack: DigitalKeyCallBack<DkCalibrationParamBean>?) {
        try {

            if (mContext == null) {
                digitalKeyCallBack!!.onFailure(DKError(ErrorCode.SDK_NOT_INIT, "SDK未初始化"))
            } else if (dkId.isNullOrEmpty()) {
                digitalKeyCallBack!!.onFailure(DKError(ErrorCode.INVALID_PARAM, "参数为空或为null"))
            } else {
                // The calibration is read only from the local database, with no network check. It
                // is delivered through GetCalibrationParamCallBack, which wraps the caller's
                // callback.
                DKDataBaseManager.getInstance().getCalibrationByDkId(
                    mContext,
                    dkId,
                    GetCalibrationParamCallBack(digitalKeyCallBack)
                )
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     *  车辆标定参数修改接口
     * @param dkId 数字钥匙ID
     * @param calibrationParamBean 车辆标定参数信息
     * @param digitalKeyCallBack 车辆标定参数修改结果回调
     */
    fun modifyUserCalibrationParam(
        dkId: String?,
        calibrationParamBean: DkCalibrationParamBean,
        digitalKeyCallBack: DigitalKeyCallBack<Boolean>?
    ) {
        try {
            if (mContext == null) {
                digitalKeyCallBack!!.onFailure(DKError(ErrorCode.SDK_NOT_INIT, "SDK未初始化"))
                return

            } else if (dkId.isNullOrEmpty()) {
                digitalKeyCallBack!!.onFailure(DKError(ErrorCode.INVALID_PARAM, "参数为空或为null"))
                return
            }

            val carInsider = calibrationParamBean.carInsider
            val leftUnlock = calibrationParamBean.leftUnlock
            val rightUnlock = calibrationParamBean.rightUnlock
            val tailUnlock = calibrationParamBean.tailUnlock
            val leftLock = calibrationParamBean.leftLock
            val rightLock = calibrationParamBean.rightLock
            val tailLock = calibrationParamBean.tailLock
            val allLock = calibrationParamBean.allLock

            // 每项标定参数需在5到99之间
            if (carInsider < 5 || carInsider > 99 || leftUnlock < 5 || leftUnlock > 99 || rightUnlock < 5
                || rightUnlock > 99 || tailUnlock < 5 || tailUnlock > 99 || leftLock < 5 || leftLock > 99
                || rightLock < 5 || rightLock > 99 || tailLock < 5 || tailLock > 99 || allLock < 5 || allLock > 99
            ) {
                // A single value out of range fails the whole update. For example, allLock of 4 or
                // 100 stops all eight values from being written, even if the other seven are
                // valid.
                digitalKeyCallBack!!.onFailure(DKError(ErrorCode.INVALID_LENGTH_PARAM, "参数不在范围内"))
                return
            } else {
                LogTool.i("修改标定参数 $calibrationParamBean")
                // The database update is given no result callback. Success is reported afterwards
                // by ModifyUserCalibrationParamTimer, not by the update itself.
                DKDataBaseManager.getInstance()
                    .updateCalibrationByDkId(
                        mContext,
                        dkId,
                        carInsider,
                        leftUnlock,
                        rightUnlock,
                        tailUnlock,
                        leftLock,
                        rightLock,
                        tailLock,
                        allLock
                    )
                ModifyUserCalibrationParamTimer(digitalKeyCallBack).start()
            }

        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }

    }

    /**
     *  车辆标定参数恢复默认值
     * @param dkId 数字钥匙ID
     * @param digitalKeyCallBack 恢复默认值结果回调
     */
    fun recoverCalibrationParam(dkId: String?, digitalKeyCallBack: DigitalKeyCallBack<Boolean>?) {
        try {

            if (mContext == null) {
                digitalKeyCallBack!!.onFailure(DKError(ErrorCode.SDK_NOT_INIT, "SDK未初始化"))
            } else {
                if (dkId.isNullOrEmpty()) {
                    digitalKeyCallBack!!.onFailure(DKError(ErrorCode.INVALID_PARAM, "参数为空或为null"))
                } else {
                    // Resetting to defaults works the same way: the database call has no callback,
                    // and RecoverCalibrationParamTimer reports the outcome.
                    DKDataBaseManager.getInstance().setDefaultCalibrationByKdId(mContext, dkId)
                    RecoverCalibrationParamTimer(digitalKeyCallBack).start()
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 获取推送内容并同步钥匙信息
     * @param sdkMessage 推送内容
     */
    fun pushDKInfo(sdkMessage: String?) {
        try {

            // Errors are thrown as DkException, but only JSONException is caught. SDK_NOT_INIT,
            // network and parameter errors, and IllegalArgumentException from invalid Base64, all
            // reach the caller.
            if (mContext == null) {
                throw DkException(ErrorCode.SDK_NOT_INIT, "SDK未初始化")

            } else if (!connectIntentUtil!!.isConnectingToInternet) {
                throw DkException(ErrorCode.CONN_NOT_NETWORK, "网络错误")
            } else {
                if (sdkMessage.isNullOrEmpty()) {
                    throw DkException(ErrorCode.INVALID_PARAM, "参数为空或为null")
                } else {
                    // The message is Base64 twice over. The outer decode gives JSON whose
                    // pushContent field is itself Base64 of a second JSON object carrying
                    // commandType, vin and dkId.
                    val dkUpdateInfo = Base64.getDecoder().decode(sdkMessage)
                    if (dkUpdateInfo.isEmpty()) {
                        throw DkException(ErrorCode.INVALID_PARAM, "参数为空或为null")
                    } else {
                        LogTool.i("pushInfo $dkUpdateInfo")
                        val jsonObject = JSONObject(String(dkUpdateInfo, Charsets.UTF_8))
                        val pushContentBase64 = Base64.getDecoder().decode(
                            jsonObject.getString("pushContent").toByteArray()
                        )
                        val jsonObjectTemp = JSONObject(String(pushContentBase64))
                        val commandType = jsonObjectTemp.getInt("commandType")
                        val vin = jsonObjectTemp.getString("vin")
                        val dkId = jsonObjectTemp.getString("dkId")
                        // If commandType, vin or dkId is missing, its getter throws JSONException,
                        // which is caught, so PushManager is never called.
                        PushManager.getInstance().initPush(mContext!!, commandType, dkId, vin)
                    }
                }
            }

        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    /**
     * Computed on every read. It throws if read before mContext is set, because it dereferences
     * mContext with !!.
     */
    val mobileId: String
        /**
         * 获取手机ID
         * @return 手机ID
         */
        get() = DeviceIdUtil.getDeviceId(mContext!!)

    /**
     * 指令返回监听
     * @param responseDataCallBack 指令返回监听回调
     */
    fun commandResponseListener(responseDataCallBack: ResponseDataCallBack?) {
        try {
            // Stored here so that sendCommand can report refusals, and also registered with
            // InstructManager. A later call replaces both registrations' source.
            mResponseDataCallBack = responseDataCallBack
            InstructManager.getInstance()!!.addResponseDataListener(responseDataCallBack)

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * 发送蓝牙原始消息
     * @param instruction 原始消息内容
     * @param permissionMask 权限掩码，前两位为服务序号，后两位为功能位
     * @param type 消息类型
     */
    fun sendCommand(
        instruction: ByteArray?,
        permissionMask: String,
        type: Int
    ) {
        try {
            // Without init, the refusal is reported as AUTH_ERROR, not as SDK_NOT_INIT as in the
            // other methods.
            if (mContext == null) {
                mResponseDataCallBack?.onFailure(DKError(ErrorCode.AUTH_ERROR, "认证失败"))
                return
            }

            if (instruction == null || instruction.isEmpty()) {
                mResponseDataCallBack?.onFailure(
                    DKError(
                        ErrorCode.INVALID_PARAM,
                        "参数为空或为null"
                    )
                )
                return
            }

            // The auth-process flag is reset to false on every call that gets past the two checks
            // above, before the verification test.
            SPUtil.getInstance()!!.setAuthProcess(false)
            LogTool.i("蓝牙原始控车指令 " + TransitionUtil.byte2HexStr(instruction))
            // Commands are refused with 12000021 until authVerifySuccess has been set by a
            // completed authentication, whether or not a response listener is registered.
            if (!SPUtil.getInstance()!!.getAuthVerifySuccess()) {
                mResponseDataCallBack?.onFailure(DKError(ErrorCode.AUTH_ERROR, "认证失败"))
                LogTool.i("认证未完成，返回错误信息")
                return
            }


                // permissionMask needs at least four hex digits: the first two select a byte of
                // the stored key permission, and the next two a bit inside that byte. A shorter or
                // non-hex mask throws, and the catch only prints it.
                val serviceCode = permissionMask.substring(0, 2).toInt(16) //服务
                val featureCode = permissionMask.substring(2, 4).toInt(16) //功能
                //根据数字钥匙整体权限掩码和该数字钥匙下每项权限的掩码判断当前用户的权限
                val dkPermission =
                    HexUtil.hexStringToBytes(SPUtil.getInstance()!!.getDkPermission())

                val permissionServices = ByteArray(1)
                // serviceCode indexes dkPermission directly. A code at or beyond its length makes
                // arraycopy throw, which is caught and printed with no callback.
                System.arraycopy(dkPermission, serviceCode, permissionServices, 0, 1)
                val permissionBits = BitSet(
                    permissionServices.size * 8
                )
                // Bits are stored most significant first, so index i holds bit 7 - i. For example,
                // mask "0302" reads byte 3; if that byte is 0x20 (00100000), index 2 is set and
                // the feature is allowed.
                for (i in 0 until permissionServices.size * 8) {
                    permissionBits[i] = permissionServices[0].toInt() shr (permissionServices.size * 8 - 1 - i) and 1 == 1
                }
                LogTool.i("权限 " + permissionBits[featureCode])
                // BitSet.get returns false beyond the eight filled bits, so a featureCode of 8 or
                // more (mask digits 08 to FF) is always refused with NoPermission.
                if (!permissionBits[featureCode]) {
                    mResponseDataCallBack?.NoPermission()
                    return
                }


                // Only these two type values send anything. Any other value passes every check and
                // then returns with nothing sent and no callback.
                when (type) {
                    SdkConfig.control.UNVARNISHEDTYPE -> {
                        // A pass-through message is encrypted as given, while a control message
                        // also has the mask bytes built into its encrypted instruction.
                        val data = IWallCreateInstruct.getInstance().encryptTransmissionInstruct(instruction!!)
                        // In both branches, the send timeout is started before the instruction is
                        // handed to InstructManager.
                        InstructManager.getInstance()!!.startSendTimeOut()
                        InstructManager.getInstance()!!.sendInstruction(data, true)
                    }

                    SdkConfig.control.CONTROLTYPE -> {
                        val data = IWallCreateInstruct.getInstance().encryptControlInstruct(
                            HexUtil.hexStringToBytes(permissionMask),
                            instruction!!
                        )
                        InstructManager.getInstance()!!.startSendTimeOut()
                        InstructManager.getInstance()!!.sendInstruction(data, true)
                    }
                }

        } catch (e: Exception) {
            e.printStackTrace()
        }


    }


    /**
     * 自定义打印日志
     * @param logCallBack 日志回调
     */
    fun logPrint(logCallBack: LogCallBack) {
        LogTool.addCallBack(logCallBack)
    }


    /**
     * 清空本地钥匙数据和缓存数据
     */
    fun clearData() {
        // Removes every local key record and all SPUtil values, the SM2 key pair among them, so
        // the public key cached from it goes too.
        DKDataBaseManager.getInstance().deleteAllDkInfo(mContext)
        SPUtil.getInstance()!!.clear()
        base64Pubkey = null
    }

    /**
     * 移除会话相关的密钥
     */
    fun destroySession() {
        // Removes only the named session keys from SPUtil. The current key and the other stored
        // values remain, unlike with clearData.
        SPUtil.getInstance()!!.remove("auth_key")
        SPUtil.getInstance()!!.remove("auth_key")
        SPUtil.getInstance()!!.remove("identitykey")
    }


}

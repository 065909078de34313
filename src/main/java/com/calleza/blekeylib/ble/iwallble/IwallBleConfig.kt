/*
 * Sets up Bluetooth LE scanning for keys and supplies the connection settings. Each scanFilter*
 * method builds an EasyBLE scan configuration with one ScanFilter (beacon manufacturer data,
 * device name, device address, or none) and initializes a new EasyBLE instance with it. A later
 * EasyBLE.startScan, as in IwallBleManager.startScanBleUUID, runs that scan. scanFilterUUIDService
 * instead starts two system scans directly: one delivers results to a PendingIntent and one to
 * scanCallback, which starts AdvanceBleService once per shared MemoryCache flag. mApplication and
 * bluetoothLeScanner are the state that scanCallback and stopScanCallBack depend on.
 */
package com.calleza.blekeylib.ble.iwallble

import android.Manifest
import android.app.Application
import android.app.PendingIntent
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build

import androidx.core.app.ActivityCompat

import cn.wandersnail.ble.ConnectionConfiguration
import cn.wandersnail.ble.EasyBLE
import cn.wandersnail.ble.ScannerType
import cn.wandersnail.commons.poster.ThreadMode

import com.calleza.basealgorithm.util.LogTool
import com.calleza.blekeylib.ble.AdvanceBleService
import com.calleza.blekeylib.database.MemoryCache
import com.calleza.blekeylib.util.HexUtil
import com.calleza.blekeylib.util.TransitionUtil

/**钥匙扫描配置
 */
class IwallBleConfig {

    companion object {
        @Volatile
        private var instance: IwallBleConfig? = null
        fun getInstance(): IwallBleConfig? {
            if (instance == null) {
                synchronized(IwallBleConfig::class.java) {
                    if (instance == null) {
                        instance = IwallBleConfig()
                    }
                }
            }
            return instance
        }
    }

    /**
     * 扫描beacon data
     *
     */
    fun getBeaconData(UUId: String): String {
        //beacon 原始数据
        val hexChars = UUId.toCharArray()
        // The UUID text goes through HexUtil.decodeHex and then filterManu, giving n+7 bytes (23
        // for a 16-byte UUID), and that pattern comes back as hex text.
        val rawOriginBluetoothData = HexUtil.decodeHex(hexChars)
        return HexUtil.BytesToHexStr(IwallBleFilterManu.filterManu(rawOriginBluetoothData))
    }

    /**
     * 执行UUID扫描
     *
     */
    fun scanFilterUUID(application: Application?,UUId: String,timeOut:Int){
        // Any exception here is only printed. This covers ScanFilter.Builder rejecting a mask
        // whose length differs from the pattern (when the UUID does not decode to 16 bytes) and a
        // null application at initialize.
        try {
            //beacon 原始数据
            val hexChars = UUId.toCharArray()
            val rawOriginBluetoothData = HexUtil.decodeHex(hexChars)
            val manuData=IwallBleFilterManu.filterManu(rawOriginBluetoothData)
            LogTool.i("广播数据 "+TransitionUtil.byte2HexStr(manuData))
            val filters: MutableList<ScanFilter> = ArrayList()
            // Matches advertisements under manufacturer ID 0x004C. The mask keeps only the 16 UUID
            // bytes, so any major, minor or power value passes.
            val filter0 = ScanFilter.Builder()
                .setManufacturerData(0x004C, manuData,IwallBleFilterManu.filterManuMask())
                .build()
            filters.add(filter0)
            // Once started, the scan runs for timeOut milliseconds. Devices already connected to
            // the system are excluded, and setOnlyAcceptBleDevice(false) keeps devices that are
            // not BLE-only.
            val scanConfig = cn.wandersnail.ble.ScanConfiguration()
                .setScanSettings(ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_BALANCED).build()) //设置scan监听时长
                .setScanPeriodMillis(timeOut)
                .setAcceptSysConnectedDevice(false)
                .setFilters(filters)
                .setOnlyAcceptBleDevice(false)
            // Uses the LE scanner, finds observers without annotations, and delivers observer
            // methods on the main thread by default.
            val builder = cn.wandersnail.ble.EasyBLE.getBuilder()
                .setScanConfiguration(scanConfig)
                .setScannerType(ScannerType.LE)
                .setObserveAnnotationRequired(false)
                .setMethodDefaultThreadMode(ThreadMode.MAIN)
            val ble = builder.build()
            ble.isLogEnabled = true
            // initialize needs a non-null Application; a null one throws at the !! and is absorbed
            // by the catch.
            ble.initialize(application!!)
        }catch (error:Exception){
            error.printStackTrace()
        }
    }

    /**
     * 执行deviceName扫描
     *
     */
    fun scanFilterDeviceName(application: Application?,deviceName: String?,timeOut:Int){
        // Same EasyBLE setup as scanFilterUUID but matching the advertised name. There is no
        // try/catch here, so a null application throws to the caller.
        val filters: MutableList<ScanFilter> = ArrayList()
        val filter0 = ScanFilter.Builder()
            .setDeviceName(deviceName)
            .build()
        filters.add(filter0)
        val scanConfig = cn.wandersnail.ble.ScanConfiguration()
            .setScanSettings(
                ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_BALANCED).build()) //设置scan监听时长
            .setScanPeriodMillis(timeOut)
            .setAcceptSysConnectedDevice(false)
            .setFilters(filters)
            .setOnlyAcceptBleDevice(false)
        val builder = cn.wandersnail.ble.EasyBLE.getBuilder()
            .setScanConfiguration(scanConfig)
            .setScannerType(ScannerType.LE)
            .setObserveAnnotationRequired(false)
            .setMethodDefaultThreadMode(ThreadMode.MAIN)
        val ble = builder.build()
        ble.isLogEnabled = true
        ble.initialize(application!!)
    }

    /**
     * 执行deviceAddress扫描
     *
     */
    fun scanFilterDeviceAddress(application: Application?,deviceAddress:String?,timeOut:Int){
        // setDeviceAddress throws IllegalArgumentException for a string that is not a valid
        // Bluetooth address, and with no try/catch that reaches the caller.
        val filters: MutableList<ScanFilter> = ArrayList()
        val filter0 = ScanFilter.Builder()
            .setDeviceAddress(deviceAddress)
            .build()
        filters.add(filter0)
        val scanConfig = cn.wandersnail.ble.ScanConfiguration()
            .setScanSettings(
                ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_BALANCED).build()) //设置scan监听时长
            .setScanPeriodMillis(timeOut)
            .setAcceptSysConnectedDevice(false)
            .setFilters(filters)
            .setOnlyAcceptBleDevice(false)
        val builder = cn.wandersnail.ble.EasyBLE.getBuilder()
            .setScanConfiguration(scanConfig)
            .setScannerType(ScannerType.LE)
            .setObserveAnnotationRequired(false)
            .setMethodDefaultThreadMode(ThreadMode.MAIN)
        val ble = builder.build()
        ble.isLogEnabled = true
        ble.initialize(application!!)
    }

    /**
     * 执行不带过滤扫描
     *
     */
    fun scanFilterAll(application: Application?, timeOut:Int){
        // No filters are set, so every advertising device seen within timeOut is reported to the
        // scan listeners.
        val scanConfig = cn.wandersnail.ble.ScanConfiguration()
            .setScanSettings(
                ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_BALANCED).build()) //设置scan监听时长
            .setScanPeriodMillis(timeOut)
            .setAcceptSysConnectedDevice(false)
            .setOnlyAcceptBleDevice(false)
        val builder = cn.wandersnail.ble.EasyBLE.getBuilder()
            .setScanConfiguration(scanConfig)
            .setScannerType(ScannerType.LE)
            .setObserveAnnotationRequired(false)
            .setMethodDefaultThreadMode(ThreadMode.MAIN)
        val ble = builder.build()
        ble.isLogEnabled = true
        ble.initialize(application!!)
    }


    // 扫描回调：首次扫到钥匙时通知服务
    var scanCallback: ScanCallback = object : ScanCallback() {
        // Receives each match from the callback scan started in scanFilterUUIDService. The shared
        // MemoryCache flag isCommonScand works as a one-shot latch: the first result sets it true
        // and starts AdvanceBleService with type "2" and the device address. While the flag stays
        // true, later results do nothing.
        override fun onScanResult(callbackType: Int, result: ScanResult?) {
            super.onScanResult(callbackType, result)
            try {
                // A null MemoryCache or a null flag throws here and is caught, so no service start
                // happens.
                val scanBle = MemoryCache.getInstance()!!.isCommonScand!!
                if (!scanBle){
                    MemoryCache.getInstance()!!.isCommonScand = true
                    val intent =
                        Intent(mApplication!!, AdvanceBleService::class.java)
                    intent.putExtra("type", "2")
                    intent.putExtra("address", result!!.device.address)
                    LogTool.i("通知服务")
                    // startForegroundService exists from API 26. This callback is only registered
                    // inside the API 26+ branch of scanFilterUUIDService, after mApplication is
                    // set.
                    mApplication!!.startForegroundService(intent)
                }
            }catch (error:Exception){
                error.printStackTrace()
            }
        }
    }

    /**
     * Set by scanFilterUUIDService before any scan starts; scanCallback uses it to build and send
     * the service intent.
     */
    private var mApplication:Application?=null
    /**
     * Keeps the scanner used for the callback scan so stopScanCallBack can stop it; it stays null
     * if no system scan was started.
     */
    private var bluetoothLeScanner: BluetoothLeScanner? = null

    /**
     * 扫描钥匙
     *
     */
    fun scanFilterUUIDService(application: Application, UUId: String, pendingIntent: PendingIntent?) {
        // Stored before scanning so scanCallback can reach it. pendingIntent must be non-null:
        // otherwise the !! throws before either scan starts, and the catch also skips EasyBLE
        // initialization.
        mApplication = application
        try {
            //beacon 原始数据
            val hexChars = UUId.toCharArray()
            val rawOriginBluetoothData = HexUtil.decodeHex(hexChars)
            val manuData = IwallBleFilterManu.filterManu(rawOriginBluetoothData)
            LogTool.i("广播数据 " + TransitionUtil.byte2HexStr(manuData))
            val filters: MutableList<ScanFilter> = ArrayList()
            val filter0 = ScanFilter.Builder()
                .setManufacturerData(0x004C, manuData, IwallBleFilterManu.filterManuMask())
                .build()
            filters.add(filter0)
            //8.0及以上，启动系统扫描
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Low-power mode with sticky matching, every match reported, and setLegacy(false)
                // so extended advertisements are accepted too.
                val scanSetting = ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_POWER)
                    .setMatchMode(ScanSettings.MATCH_MODE_STICKY)
                    .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                    .setLegacy(false).build()
                val bluetoothManager =
                    application.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
                val bluetoothAdapter = bluetoothManager.adapter
                // The adapter returns a null scanner when Bluetooth is off; then no system scan
                // starts, but EasyBLE is still initialized below.
                if (bluetoothAdapter.bluetoothLeScanner != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        // On Android 12+ without BLUETOOTH_SCAN, the method returns here, before
                        // either startScan and before the EasyBLE initialization at the end.
                        if (ActivityCompat.checkSelfPermission(
                                application,
                                Manifest.permission.BLUETOOTH_SCAN
                            ) != PackageManager.PERMISSION_GRANTED
                        ) {
                            return
                        }
                    }
                    LogTool.i("调用扫描")
                    bluetoothLeScanner = bluetoothAdapter.bluetoothLeScanner
                    // Two scans share the same filters and settings. This one delivers matches as
                    // intents through pendingIntent, and the next one feeds scanCallback.
                    bluetoothLeScanner!!.startScan(filters, scanSetting, pendingIntent!!)
                    bluetoothLeScanner!!.startScan(filters, scanSetting, scanCallback)
                }
            }
            // Uses EasyBLE.getInstance() rather than a builder, so none of the ScanConfiguration
            // from the scanFilter methods applies here.
            EasyBLE.getInstance().isLogEnabled = true
            EasyBLE.getInstance().initialize(application)

        } catch (error: Exception) {
            error.printStackTrace()
        }
    }

    /**
     * Stops only the callback scan; the PendingIntent scan from scanFilterUUIDService is not
     * stopped by this call. It does nothing if no system scan was started.
     */
    fun stopScanCallBack(){
        if (bluetoothLeScanner!=null)bluetoothLeScanner!!.stopScan(scanCallback)
    }

    /***
     * 设置蓝牙的链接参数
     */
    fun bleConnectionConfig(): ConnectionConfiguration {
        // Each call builds a new configuration: 15 s connect timeout, 10 s request timeout, no
        // automatic reconnect, and LE transport only on API 23+.
        val configuration = ConnectionConfiguration()
        configuration.setConnectTimeoutMillis(15000)
        configuration.setRequestTimeoutMillis(10000)
        configuration.setAutoReconnect(false)
        // Choosing a transport needs API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            //Only allow connecting in a specific transport.  设置链接的时候只允许ble 消耗相对较低
            configuration.setTransport(BluetoothDevice.TRANSPORT_LE)
        }
        return configuration
    }
}

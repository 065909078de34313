/*
 * Wraps EasyBLE for scanning, connecting, MTU change, notifications, writes and release, and
 * forwards system Bluetooth on/off broadcasts to a BleStateCallBack. Scanning needs a
 * setScanFilter* call before startScanBleUUID. That call destroys EasyBLE so IwallBleConfig can
 * build and initialize a new instance with the chosen filter. The Device overload of
 * startConnectionBle stops any scan first. The returned Connection is what setMTU,
 * notifyCharacteristic and writeCharacteristic act on.
 */
package com.calleza.blekeylib.ble.iwallble

import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.text.TextUtils

import cn.wandersnail.ble.Connection
import cn.wandersnail.ble.Device
import cn.wandersnail.ble.EasyBLE
import cn.wandersnail.ble.EventObserver
import cn.wandersnail.ble.RequestBuilderFactory
import cn.wandersnail.ble.WriteCharacteristicBuilder
import cn.wandersnail.ble.WriteOptions
import cn.wandersnail.ble.callback.MtuChangeCallback
import cn.wandersnail.ble.callback.ScanListener
import cn.wandersnail.ble.callback.WriteCharacteristicCallback

import com.calleza.basealgorithm.util.LogTool
import com.calleza.blekeylib.callback.ble.BleStateCallBack

import java.util.UUID

/**
 * This is not a singleton. getInstance returns a new object on every call, so mBleStateCallBack
 * belongs to that object only. Shared state lives in EasyBLE, IwallBleConfig and the one system
 * Bluetooth receiver, which each addSySBleListener replaces and release unregisters.
 */
class IwallBleManager {


    private var mBleStateCallBack: BleStateCallBack?=null//蓝牙状态回调


    companion object{
        /**
         * Shared across instances so a new registration can unregister the previous receiver;
         * receiverApplication records which Application to unregister from.
         */
        private var receiver:BluetoothListenerReceiver?=null//蓝牙状态监听广播接收者
        private var receiverApplication: Application? = null

        @JvmStatic
        fun getInstance():IwallBleManager{
            return IwallBleManager()
        }
    }

    /**
     * 设置scan不同的过滤条件
     */
    fun setScanFilterUUID(application: Application?,beaconData:String?,timeOut:Int){

            // Destroying first makes IwallBleConfig build a new EasyBLE with this filter instead
            // of keeping the old configuration. beaconData must be non-null.
            destroyEasyBLe()
            IwallBleConfig.getInstance()!!.scanFilterUUID(application,beaconData!!,timeOut)

    }

    fun setScanFilterDeviceName(application: Application?,deviceName:String?,timeOut:Int){
        destroyEasyBLe()
        IwallBleConfig.getInstance()!!.scanFilterDeviceName(application,deviceName!!,timeOut)

    }

    fun setScanFilterDeviceAddress(application: Application?,deviceAddress:String?,timeOut:Int){
        destroyEasyBLe()
        IwallBleConfig.getInstance()!!.scanFilterDeviceAddress(application,deviceAddress!!,timeOut)

    }

    fun setScanFilterAll(application: Application?,timeOut:Int){
        destroyEasyBLe()
        IwallBleConfig.getInstance()!!.scanFilterAll(application,timeOut)
    }

    /**
     * 开启扫描蓝牙
     *
     */
    fun startScanBleUUID(scanListener: ScanListener?){
        //scan开启的时机
        if(EasyBLE.getInstance().isBluetoothOn){
            //        开始扫码监听
            EasyBLE.getInstance().startScan()
            // When Bluetooth is off, nothing happens and the listener is not added, so the caller
            // gets neither results nor an error. The listener is added after startScan and must be
            // non-null.
            EasyBLE.getInstance().addScanListener(scanListener!!)
        }
    }

    /**
     * 结束扫描蓝牙
     *
     */
    fun stopScanBle(){
        EasyBLE.getInstance().stopScan()
    }

    /**
     * 设备链接
     *
     */
    fun startConnectionBle(device:Device?,eventObserver: EventObserver?):Connection?{
        device?.let {
            // The scan is stopped before connecting; a null device returns null without touching
            // the scan.
            stopScanBle()
            return EasyBLE.getInstance().connect(device,IwallBleConfig.getInstance()!!.bleConnectionConfig(),eventObserver)
        }
        return null
    }

    /**
     * 根据MAC地址链接设备
     *
     */
    fun startConnectionBle(mac:String?,eventObserver: EventObserver?):Connection?{
        // Unlike the Device overload, this leaves a running scan going; a null or empty mac
        // returns null.
        if (!TextUtils.isEmpty(mac)) {
            return EasyBLE.getInstance().connect(mac!!,IwallBleConfig.getInstance()!!.bleConnectionConfig(),eventObserver)
        }
        return null
    }

    /**
     * 调节 mtu
     */
    fun setMTU(connection: Connection?,validMTU:Int,mtuChangeCallback: MtuChangeCallback){
        // Requests 10 less than validMTU, so 247 becomes 237. With a null connection nothing is
        // sent and mtuChangeCallback never fires.
        connection?.execute(
            RequestBuilderFactory().getChangeMtuBuilder(validMTU - 10).setCallback(mtuChangeCallback).build()
        )

    }

    /**
     * 打开通知
     *
     */
    fun notifyCharacteristic(connection: Connection,serviceUUID: UUID?,readUUID:UUID?, isEnabled:Boolean,bluetoothGattCallback: BluetoothGattCallback?){
        //                        先监听返回数据
            connection.setBluetoothGattCallback(bluetoothGattCallback)
            // The GATT callback is attached before the notification request so the first notified
            // values already reach it. Both UUIDs must be non-null.
            RequestBuilderFactory().getSetNotificationBuilder(serviceUUID!!, readUUID!!, isEnabled)
                .build().execute(connection)
    }

    /**
     * 写数据
     *
     */
    fun writeCharacteristic(value:ByteArray?,connection: Connection,serviceUUID: UUID?,writeUUID: UUID?,writeCallback: WriteCharacteristicCallback?){
        //                            写数据操作
        val requestBuilderFactory = RequestBuilderFactory()
        val writeCharacteristicBuilder: WriteCharacteristicBuilder = requestBuilderFactory.getWriteCharacteristicBuilder(
            serviceUUID!!, writeUUID!!, value!!
        )
        // Uses write-without-response when the characteristic advertises that property; otherwise
        // it uses the acknowledged default write.
        val writeType: Int = if (connection.hasProperty(serviceUUID, writeUUID, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) {
            BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
        } else BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT

        // Splits value into packets of MTU minus the 3-byte ATT header (234 bytes at MTU 237),
        // sent 5 ms apart with 10 ms between requests. Each write waits for its result.
        writeCharacteristicBuilder.setWriteOptions(
            WriteOptions.Builder().setPackageSize(connection.mtu - 3)
                .setPackageWriteDelayMillis(5)
                .setRequestWriteDelayMillis(10)
                .setWaitWriteResult(true)
                .setWriteType(writeType)
                .build()
        )
        writeCharacteristicBuilder.setCallback(writeCallback)
        writeCharacteristicBuilder.build().execute(connection)
    }

    /**
     * 断开设备连接
     *
     */
    fun disConnection(device: Device?){
        EasyBLE.getInstance().disconnectConnection(device)//只断开连接，未performclose
    }

    /**
     * EasyBLe 重新设置
     *
     */
    fun destroyEasyBLe(){
        EasyBLE.getInstance().destroy()
    }

    /**
     * 释放EasyBLe
     *
     */
    fun release(){
        // Unregisters the shared receiver from the Application that registered it, then releases
        // EasyBLE. With no receiver registered, only EasyBLE is released.
        receiver?.let { receiverApplication!!.unregisterReceiver(it) }
        receiver = null
        EasyBLE.getInstance().release()
    }

    /**
     * 释放掉连接
     *
     */
    fun releaseConnection(device: Device?){
        LogTool.i("开始释放连接 ")
        // Closes this device's connection and then all remaining ones, so no connection is left
        // afterwards.
        EasyBLE.getInstance().releaseConnection(device)//在断开连接的状态下，调用performclose
        EasyBLE.getInstance().releaseAllConnections()
    }

    fun releaseAllConnections(){
        EasyBLE.getInstance().releaseAllConnections()
    }

    /**
     * 监听系统蓝牙
     *
     */
    fun addSySBleListener(application: Application?,bleStateCallBack: BleStateCallBack?){
        mBleStateCallBack=bleStateCallBack
        // bleStateCallBack must be non-null, since onReceive dereferences it with !! on the next
        // on/off change.
        addBlueReceiver(application!!)
    }

    /**
     * 注册蓝牙广播
     *
     */
    private fun addBlueReceiver(application: Application?){
        LogTool.i("蓝牙监听app $application")
        // Unregistering the previous receiver first keeps one registration at a time. Broadcasts
        // then reach the callback of the instance that registered last.
        receiver?.let { receiverApplication!!.unregisterReceiver(it) }
        receiver= BluetoothListenerReceiver()
        receiverApplication = application
        application!!.registerReceiver(receiver, makeFilter())
    }

    private fun makeFilter(): IntentFilter {
        val intentFilter = IntentFilter()
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        return intentFilter
    }
    /**
     * As an inner class, each receiver reads mBleStateCallBack of the IwallBleManager that created
     * it.
     */
    private inner class BluetoothListenerReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                BluetoothAdapter.ACTION_STATE_CHANGED -> {
                    // The default 0 and the turning-on/turning-off states match neither branch and
                    // are ignored.
                    val blueState: Int = intent.getIntExtra(
                        BluetoothAdapter.EXTRA_STATE,
                        0
                    )
                    when (blueState) {
                        //蓝牙关闭
                        BluetoothAdapter.STATE_OFF -> {
                            LogTool.i("onReceive---蓝牙已经关闭")
                            mBleStateCallBack!!.onBleState(IwallBleState.BLE_STATE_OFF)
                        }
                        //蓝牙开启
                        BluetoothAdapter.STATE_ON -> {
                            LogTool.i("onReceive---蓝牙已经打开")
                            mBleStateCallBack!!.onBleState(IwallBleState.BLE_STATE_ON)
                        }
                    }
                }
            }
        }
    }

    /**
     * 获取蓝牙状态
     *
     */
    fun getBleState():Int{
        // Any entry in EasyBLE's ordered connections counts as connected. BLE_STATE_ON is never
        // returned here.
        return if (EasyBLE.getInstance().isBluetoothOn){
            if (EasyBLE.getInstance().orderedConnections.size>0){
                IwallBleState.BLE_CONNECT//蓝牙开启，设备已连接
            }else{
                IwallBleState.BLE_DISCONNECT//蓝牙开启，设备未链接
            }
        }else{
            IwallBleState.BLE_STATE_OFF//蓝牙未打开，默认未链接
        }
    }

    /**
     * 获取当前链接device
     *
     */
    fun getFirstConnection():Connection?{
        return EasyBLE.getInstance().firstConnection
    }
}

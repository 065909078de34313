/*
 * Binds to AdvanceBleService and passes its BLE state, connect-vehicle and stop-keep-live results
 * on to client callbacks held by one shared instance. Each bindBleService overload stores one
 * callback and starts binding. When onServiceConnected runs, the binder is kept and wrapper
 * listeners are registered with it. These wrappers read the stored fields at each event, so a
 * callback set later still receives later events. disConnect reaches the service only after
 * binding has completed; before that it only logs.
 */
package com.calleza.blekeylib.ble

import android.app.ActivityManager
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.calleza.basealgorithm.util.LogTool
import com.calleza.blekeylib.callback.ble.BleStateCallBack
import com.calleza.blekeylib.callback.ble.ConnectVehicleCallBack
import com.calleza.blekeylib.callback.ble.StopKeepLiveCallBack
import com.calleza.blekeylib.entity.DKError

class AutoConnectBleManager {

    private val TAG = "AutoConnectBleManager"
    private var mApplication: Application? = null
    private var mBleStateCallBack: BleStateCallBack? = null
    private var mConnectVehicleCallBack: ConnectVehicleCallBack? = null
    private var mStopKeepLiveCallBack: StopKeepLiveCallBack? = null

    /**
     * Null until the first onServiceConnected. Nothing in this class sets it back to null, not
     * even onServiceDisconnected or unBindBleService.
     */
    private var mBinder: AdvanceBleService.ControlBinder? = null

    var mServiceConnect: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            mBinder = service as AdvanceBleService .ControlBinder
            // The wrapper reads mBleStateCallBack at each event instead of capturing it. Whatever
            // that field holds when the service reports a state is the callback notified.
            mBinder!!.setBleServiceCallBack(object : BleStateCallBack{
                override fun onBleState(state: Int) {
                    if (mBleStateCallBack != null){
                        mBleStateCallBack!!.onBleState(state)
                    }
                }
            })
            // Stop and connect results reach the callbacks registered at that time; a client that
            // registered none is not told.
            mBinder!!.stopKeepLiveListener(object : StopKeepLiveCallBack{
                override fun onSuccess() {
                    mStopKeepLiveCallBack?.onSuccess()
                }
                override fun onFailure(error: DKError) {
                    mStopKeepLiveCallBack?.onFailure(error)
                }
            })

            mBinder!!.connectVehicleListener(object : ConnectVehicleCallBack{
                override fun onSuccess() {
                    mConnectVehicleCallBack?.onSuccess()
                }
                override fun onFailure(error: DKError) {
                    mConnectVehicleCallBack?.onFailure(error)
                }
            })
        }

        override fun onServiceDisconnected(name: ComponentName) {
        }
    }


    fun bindBleService(context: Context, bleStateCallBack: BleStateCallBack?) {
        mBleStateCallBack = bleStateCallBack
        val intent = Intent(context, AdvanceBleService::class.java)
        // BIND_AUTO_CREATE lets the system create the service if needed. The binder arrives later
        // through mServiceConnect, not when this call returns.
        context.bindService(intent, mServiceConnect, Context.BIND_AUTO_CREATE)
    }

    /**
     * Binds the same way as the other overload, but replaces only the connect-vehicle callback and
     * leaves the BLE state callback as it was.
     */
    fun bindBleService(context: Context, connectVehicleCallBack: ConnectVehicleCallBack?) {
        mConnectVehicleCallBack = connectVehicleCallBack
        val intent = Intent(context, AdvanceBleService::class.java)
        context.bindService(intent, mServiceConnect, Context.BIND_AUTO_CREATE)
    }

    fun unBindBleService(context: Context){
        // Android throws IllegalArgumentException if mServiceConnect is not currently bound
        // through this context.
        context.unbindService(mServiceConnect)
    }

    /**
     * Only stores the callback, so it may be set before or after binding. The service-side wrapper
     * reads this field when each result arrives.
     */
    fun stopKeepLiveListener(stopKeepLiveCallBack: StopKeepLiveCallBack) {
        mStopKeepLiveCallBack = stopKeepLiveCallBack
    }

    /**
     * 断开蓝牙连接
     */
    fun disConnect() {
        if (mBinder != null){
            LogTool.i("调用服务断开蓝牙连接方法")
            mBinder!!.disConnect()
        }else{
            LogTool.i("服务未绑定，无法断开蓝牙连接")
        }
    }

    /**
     * Returns true when any service listed by ActivityManager has a class name exactly equal to
     * className. A null context, or a null or empty list, gives false.
     */
    fun isServiceRunning(context: Context?, className: String): Boolean {
        var result = false
        if (context == null) return false
        val myManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val runningService = myManager.getRunningServices(Int.MAX_VALUE)
        if (runningService == null || runningService.isEmpty()){
            return result
        }

        for (i in runningService) {
            if (className == i.service.className) {
                result = true
                break
            }
        }
        return result
    }

    companion object {
        @Volatile
        private var sInstance: AutoConnectBleManager? = null
        fun getInstance(): AutoConnectBleManager {
            if (sInstance == null) {
                synchronized(AutoConnectBleManager::class.java) {
                    if (sInstance == null) {
                        sInstance = AutoConnectBleManager()
                    }
                }
            }
            return sInstance!!
        }
    }
}

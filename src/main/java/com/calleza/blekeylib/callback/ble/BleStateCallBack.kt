/*
 * Listener that receives Bluetooth state changes as an integer status.
 */
package com.calleza.blekeylib.callback.ble

interface BleStateCallBack {
    //蓝牙状态变化监听
    fun onBleState(status: Int)
}

package com.calleza.blekeylib.ble.iwallble

/**
 * BLE_STATE_ON comes only from the state receiver, never from getBleState.
 */
object IwallBleState {
    const val BLE_CONNECT = 1//蓝牙开启，设备已经链接
    const val BLE_DISCONNECT = 2//蓝牙开启，设备没有链接
    const val BLE_STATE_OFF =3//蓝牙关闭,未链接
    const val BLE_STATE_ON =4//蓝牙开启，但未搜索

    const val TYPE_CONNECTION=5//正在连接
    const val TYPE_DISCONNECTION=6//正在断开
}

/*
 * Hands outgoing BLE bytes to an implementer; the data may be null.
 */
package com.calleza.blekeylib.callback.ble

interface SendBleCallBack {
    fun sendBleData(data:ByteArray?)
}

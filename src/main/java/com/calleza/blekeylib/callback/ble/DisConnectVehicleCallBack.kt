package com.calleza.blekeylib.callback.ble

import com.calleza.blekeylib.entity.DKError

/**
 * 车辆断开连接回调接口
 */
interface DisConnectVehicleCallBack {
    /**
     * 车辆下线成功回调
     */
    fun onSuccess()

    /**
     * 车辆下线异常回调
     */
    fun onFailiure(dkError: DKError)
}

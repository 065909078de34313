package com.calleza.blekeylib.callback.ble

import com.calleza.blekeylib.entity.DKError

/**
 * 车辆连接回调接口
 */
interface ConnectVehicleCallBack {
    /**
     * 车辆连接结果成功回调
     */
    fun onSuccess()

    /**
     * 车辆连接结果失败回调
     */
    fun onFailure(error: DKError)
}

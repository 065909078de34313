package com.calleza.blekeylib.callback.dk

import com.calleza.blekeylib.entity.DKError

/**
 * 选择当前执行操作的数字钥匙回调接口
 */
interface SetCurrentDigitalKeyCallBack {
    /**
     * 选择当前执行车辆成功回调
     * 返回ble广播数据
     */
    fun onSuccess(bleBroadcastData: String)

    /**
     * 选择当前执行车辆流程异常回调
     */
    fun onFailiure(dkError: DKError)
}

package com.calleza.blekeylib.callback.ble

import com.calleza.blekeylib.entity.DKError

/**
 * 关闭常联回调接口
 */
interface StopKeepLiveCallBack {
    /**
     * 关闭常联成功回调
     */
    fun onSuccess()

    /**
     * 关闭常联异常回调
     */
    fun onFailure(dkError: DKError)
}

package com.calleza.blekeylib.callback.instruct

import com.calleza.blekeylib.entity.DKError

//自定义车辆返回数据回调
interface ResponseDataCallBack {
    //解析成功回调
    fun ResponseData(type:Int,data:ByteArray)
    //解析失败
    fun onFailure(dkError: DKError)
    //车辆数据返回行为没有权限
    fun NoPermission()
    //超时
    fun ResponseTimeOut()
}

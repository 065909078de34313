/*
 * onFinish carries the typed body, and onError only a code and message. ResponseCall delivers
 * either on the main thread.
 */
package com.calleza.blekeylib.network.callback

/**
 * 网络请求回调
 */
interface HttpCallbackModelListener<T> {
    fun onFinish(code: Int, msg: String?, response: T?)
    fun onError(code: Int, msg: String?)
}

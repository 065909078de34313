/*
 * Each result is posted through a Handler on the main looper. The listener runs later on the main
 * thread, not inside doSuccess or doFail.
 */
package com.calleza.blekeylib.network.reponse

import android.content.Context
import android.os.Handler
import com.calleza.blekeylib.network.callback.HttpCallbackModelListener

/**
 * 把网络结果切回主线程交给回调
 */
class ResponseCall(context: Context, private val listener: HttpCallbackModelListener<*>) {

    private val handler = Handler(context.mainLooper)

    fun doSuccess(code: Int, msg: String?, response: Any?) {
        // The unchecked cast lets any response reach onFinish, so it must match the listener's T.
        @Suppress("UNCHECKED_CAST")
        handler.post { (listener as HttpCallbackModelListener<Any?>).onFinish(code, msg, response) }
    }

    fun doFail(code: Int, msg: String?) {
        handler.post { listener.onError(code, msg) }
    }
}

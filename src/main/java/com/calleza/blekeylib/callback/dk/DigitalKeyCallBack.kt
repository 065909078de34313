/*
 * Generic result callback: a nullable typed response on success, a DKError otherwise.
 */
package com.calleza.blekeylib.callback.dk

import com.calleza.blekeylib.entity.DKError

/**
 * 通用回调接口
 */
interface DigitalKeyCallBack<T> {
    fun onSuccess(response: T?)
    fun onFailure(dkError: DKError)
}

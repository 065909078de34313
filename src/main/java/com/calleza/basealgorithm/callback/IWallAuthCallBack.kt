/*
 * Callbacks for auth results: two byte-array success hooks and one failure hook.
 */
package com.calleza.basealgorithm.callback

interface IWallAuthCallBack {
    fun authSuccess(sendSessionKey: ByteArray?)
    fun verifySuccess(result: ByteArray?)
    fun verifyFail(errorCode: Int, errorMsg: String?)
}

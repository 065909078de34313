/*
 * Callback pair: success with a byte array, failure with code and message.
 */
package com.calleza.basealgorithm.callback

interface IWallInstructAnalysisCallBack {
    fun verifySuccess(result: ByteArray?)
    fun verifyFail(errorCode: Int, errorMsg: String?)
}

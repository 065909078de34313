/*
 * Frame check listener whose success and failure callbacks both carry cmdId and nseq bytes
 * alongside the result or error.
 */
package com.calleza.basealgorithm.callback

interface IWallFrameDataVerifyCallBack {
    /**
     * 帧验证成功
     */
    fun verifySuccess(result: ByteArray?, cmdId: ByteArray?, nseq: ByteArray?)

    /**
     * 帧验证失败
     */
    fun verifyFail(code: Int?, codeMsg: String?, cmdId: ByteArray?, nseq: ByteArray?)

}

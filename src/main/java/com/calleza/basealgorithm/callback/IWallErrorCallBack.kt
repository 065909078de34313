/*
 * Single callback receiving a nullable string code and optional raw bytes.
 */
package com.calleza.basealgorithm.callback

/**
 * 错误数据统一回调
 *
 */
interface IWallErrorCallBack {
    fun errorResponse(code: String?, data: ByteArray?)
}

/*
 * Single callback delivering a byte array and two strings, all nullable.
 */
package com.calleza.basealgorithm.callback

interface IWallDKAnalysisCallBack {
    fun dkAnalysis(dk: ByteArray?, userMKey: String?, bleCalibration: String?)
}

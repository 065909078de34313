/*
 * Single callback reporting eight integer calibration values plus a calibration tag.
 */
package com.calleza.basealgorithm.callback

interface IWallCalibrationCallBack {
    fun Calibration(carInsider: Int, leftUnlock: Int, rightUnlock: Int, tailUnlock: Int, leftLock: Int, rightLock: Int, tailLock: Int, allLock: Int,calibrationTag : Int)
}

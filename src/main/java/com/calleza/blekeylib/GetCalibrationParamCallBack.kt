/*
 * Links the calibration listener to a digital-key callback. The nine calibration integers it
 * receives are copied one by one into a new DkCalibrationParamBean. That bean goes to the
 * callback's onSuccess and is then logged.
 */
package com.calleza.blekeylib

import com.calleza.basealgorithm.callback.IWallCalibrationCallBack
import com.calleza.basealgorithm.util.LogTool
import com.calleza.blekeylib.callback.dk.DigitalKeyCallBack
import com.calleza.blekeylib.dk.bean.DkCalibrationParamBean

class GetCalibrationParamCallBack(private val digitalKeyCallBack: DigitalKeyCallBack<DkCalibrationParamBean>?) :
    IWallCalibrationCallBack {
    override fun Calibration(
        carInsider: Int,
        leftUnlock: Int,
        rightUnlock: Int,
        tailUnlock: Int,
        leftLock: Int,
        rightLock: Int,
        tailLock: Int,
        allLock: Int,
        calibrationTag: Int
    ) {
        val paramBean = DkCalibrationParamBean()
        paramBean.carInsider = carInsider
        paramBean.leftUnlock = leftUnlock
        paramBean.rightUnlock = rightUnlock
        paramBean.tailUnlock = tailUnlock
        paramBean.leftLock = leftLock
        paramBean.rightLock = rightLock
        paramBean.tailLock = tailLock
        paramBean.allLock = allLock
        paramBean.calibrationTag = calibrationTag
        // Success is reported before logging. A null callback throws at this line, so nothing is
        // logged in that case.
        digitalKeyCallBack!!.onSuccess(paramBean)
        LogTool.i("获取标定参数 $paramBean")
    }
}

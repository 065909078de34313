/*
 * Waits 300 ms after start() and then reports true to the callback. The !! throws if the callback
 * is null.
 */
package com.calleza.blekeylib

import android.os.CountDownTimer
import com.calleza.blekeylib.callback.dk.DigitalKeyCallBack

class ModifyUserCalibrationParamTimer(private val digitalKeyCallBack: DigitalKeyCallBack<Boolean>?) :
    CountDownTimer(300, 1000) {
    override fun onTick(millisUntilFinished: Long) {
    }

    override fun onFinish() {
        digitalKeyCallBack!!.onSuccess(true)
    }
}

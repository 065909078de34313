/*
 * Holds eight integer values named by vehicle zone and action, plus a calibration tag, all
 * defaulting to zero. The toString override prints all nine values in their declaration order.
 */
package com.calleza.blekeylib.dk.bean

class DkCalibrationParamBean
{
    var carInsider: Int = 0
    var leftUnlock: Int = 0
    var rightUnlock: Int = 0
    var tailUnlock: Int = 0
    var leftLock: Int = 0
    var rightLock: Int = 0
    var tailLock: Int = 0
    var allLock: Int = 0

    var calibrationTag: Int = 0


    // Lists every field by hand, so a new field must also be added here or it will not appear in
    // the output.
    override fun toString(): String
    {
        return "DkCalibrationParamBean(carInsider=$carInsider, leftUnlock=$leftUnlock," +
                " rightUnlock=$rightUnlock, tailUnlock=$tailUnlock, leftLock=$leftLock," +
                " rightLock=$rightLock, tailLock=$tailLock, allLock=$allLock, calibrationTag=$calibrationTag)"
    }
}

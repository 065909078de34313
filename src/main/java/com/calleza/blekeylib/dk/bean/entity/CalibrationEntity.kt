/*
 * Exposes one nullable calibration string whose setter is private to this class.
 */
package com.calleza.blekeylib.dk.bean.entity

class CalibrationEntity
{
    var bleCalibration: String? = null
        private set

}

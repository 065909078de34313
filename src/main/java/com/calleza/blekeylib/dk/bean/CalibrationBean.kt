/*
 * Carries one nullable calibration string, null until assigned after construction.
 */
package com.calleza.blekeylib.dk.bean

class CalibrationBean
{
    var bleCalibration: String? = null
}

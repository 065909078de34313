/*
 * Groups three nullable strings for one key record, each null until set.
 */
package com.calleza.blekeylib.dk.bean

class DigitalKeyBean
{
    var dk: String? = null
    var userMasterKey: String? = null
    var bleCalibration: String? = null
}

/*
 * Carries three nullable strings that make up one user key entry.
 */
package com.calleza.blekeylib.dk.bean.entity

class UserDkList
{
    var userMasterKey: String? = null
    var dk: String? = null
    var bleCalibration: String? = null
}

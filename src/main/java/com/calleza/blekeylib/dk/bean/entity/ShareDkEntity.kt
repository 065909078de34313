/*
 * Gathers the sharing details: vehicle, start and end time strings, integer settings, recipient
 * phone and name, and an optional PermissionBean.
 */
package com.calleza.blekeylib.dk.bean.entity

import com.calleza.blekeylib.dk.bean.PermissionBean

class ShareDkEntity
{

    var vin: String? = null
    var startTime: String? = null
    var endTime: String? = null
    var keyType: Int = 0
    var exclusive: Int = 0
    var times: Int = 0
    var sharePhoneNumber: String? = null
    var shareUserName: String? = null
    var authCodeTime: Int = 0
    var permissionBean: PermissionBean? = null
    // PermissionBean does not override toString, so this output shows an identity string for that
    // object rather than its list.
    override fun toString(): String
    {
        return "ShareDkEntity(vin=$vin, startTime=$startTime, endTime=$endTime," +
                " keyType=$keyType, exclusive=$exclusive, times=$times," +
                " sharePhoneNumber=$sharePhoneNumber, shareUserName=$shareUserName, " +
                "authCodeTime=$authCodeTime, permissionBean=$permissionBean)"
    }

}

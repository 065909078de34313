package com.calleza.blekeylib.dk.bean.entity

/**
 * One key of a key list from the server (JSON keys are the field names). status is changed locally
 * to 5 for a key that is marked downloaded but not found on this phone.
 */
class DkInfoList
{

    var dkId: String? = null
    var vin: String? = null
    var mobileId: String? = null
    var userId: String? = null
    var startTime: String? = null
    var endTime: String? = null
    var requestTime: String? = null
    var phoneNumber: String? = null
    var remark: String? = null
    var keyType: Int = 0
    var times: Int = 0
    var status: Int = 0
    var changeStatus: Int = 0
    var isDownLoaded: Int = 0
    // The key data's version byte (dk[16]); a different local version means the key needs updating.
    var version: Int = 0
    var permissionList: List<Permission>? = null
}

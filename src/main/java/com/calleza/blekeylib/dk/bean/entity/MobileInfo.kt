/*
 * Describes one bound device with six nullable strings, including its bind time stored as text.
 */
package com.calleza.blekeylib.dk.bean.entity

class MobileInfo
{

    var mobileId: String? = null
    var mobileName: String? = null
    var mobileBrand: String? = null
    var mobileModel: String? = null
    var osVersion: String? = null
    var bindTime: String? = null

}

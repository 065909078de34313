/*
 * Wraps a nullable list of device records, null until assigned.
 */
package com.calleza.blekeylib.dk.bean

import com.calleza.blekeylib.dk.bean.entity.MobileInfo

class MobileInfoBean
{
    var mobileInfoList: List<MobileInfo>? = null
}

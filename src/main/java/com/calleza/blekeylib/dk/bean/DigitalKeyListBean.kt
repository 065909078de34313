/*
 * Wraps a nullable list of key info entries; null is distinct from an empty list.
 */
package com.calleza.blekeylib.dk.bean

import com.calleza.blekeylib.dk.bean.entity.DkInfoList

class DigitalKeyListBean
{

    var dkInfoList: List<DkInfoList>? = null
}

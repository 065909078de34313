/*
 * Holds a key's id and vehicle along with three integer status values, all zero by default.
 */
package com.calleza.blekeylib.dk.bean.entity

class SharedDkStates
{


    // Quotes the two strings but not the integers, so a null id prints as 'null'.
    override fun toString(): String
    {
        return "{" +
                "dkId='" + dkId + '\'' +
                ", vin='" + vin + '\'' +
                ", isDownLoaded=" + isDownLoaded +
                ", status=" + status +
                ", changeStatus=" + changeStatus +
                '}'
    }


    var dkId: String? = null
    var vin: String? = null
    var isDownLoaded: Int = 0
    var status: Int = 0
    var changeStatus: Int = 0
}

/*
 * Holds three integer counts named max, used and available, all zero by default.
 */
package com.calleza.blekeylib.dk.bean

class ShareLimitBean
{

    var maxAmount: Int = 0
    var useAmount: Int = 0
    var available: Int = 0
}

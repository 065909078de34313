/*
 * Stores a status code and an identifier given at construction; the init block overwrites the zero
 * default, and both values stay mutable afterwards.
 */
package com.calleza.blekeylib.dk.bean

class OwnerStatusEntiy(status: Int, dkId: String)
{
    var status: Int = 0
    var dkId: String

    init
    {
        this.status = status
        this.dkId = dkId
    }
}

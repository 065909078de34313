/*
 * Holds a vehicle's number, key type, key status, vin and key id, all nullable.
 */
package com.calleza.blekeylib.dk.bean.entity

class Vehicle
{

    var vehicleNumber: String? = null
    var dkType: Int? = null
    var dkStatus: Int? = null
    var vin: String? = null
    var dkId: String? = null

}

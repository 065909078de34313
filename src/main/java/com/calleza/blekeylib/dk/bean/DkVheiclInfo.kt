/*
 * One page of vehicles: paging counters plus that page's list, each null until set.
 */
package com.calleza.blekeylib.dk.bean

import com.calleza.blekeylib.dk.bean.entity.Vehicle

class DkVheiclInfo
{

    var pageNum: Int? = null
    var pageSize: Int? = null
    var totalRecords: Int? = null
    var vehicleList: List<Vehicle>? = null
}

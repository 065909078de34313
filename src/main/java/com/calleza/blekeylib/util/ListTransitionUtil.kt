/*
 * Copies a DkInfoList into a new DkInfoListEntity, property by property, so the server-side list
 * item can be stored as a basealgorithm database row.
 */
package com.calleza.blekeylib.util

import com.calleza.basealgorithm.database.dk.Entity.DkInfoListEntity
import com.calleza.blekeylib.dk.bean.entity.DkInfoList

/**
 * 服务器钥匙列表项与共享钥匙数据库实体之间的转换
 */
object ListTransitionUtil {

    @JvmStatic
    fun DkInfoToDkInfoEntity(dkInfo: DkInfoList): DkInfoListEntity {
        // A fresh entity on each call; any entity property not assigned below keeps the entity's
        // own initial value.
        val entity = DkInfoListEntity()
        // Each value is read straight across with no conversion, so both classes must keep
        // matching types for these properties.
        entity.dkId = dkInfo.dkId
        entity.vin = dkInfo.vin
        entity.mobileId = dkInfo.mobileId
        entity.userId = dkInfo.userId
        entity.startTime = dkInfo.startTime
        entity.endTime = dkInfo.endTime
        entity.requestTime = dkInfo.requestTime
        entity.phoneNumber = dkInfo.phoneNumber
        entity.keyType = dkInfo.keyType
        entity.times = dkInfo.times
        entity.status = dkInfo.status
        entity.changeStatus = dkInfo.changeStatus
        entity.isDownLoaded = dkInfo.isDownLoaded
        entity.permissionList = dkInfo.permissionList
        return entity
    }
}

/*
 * Handles the result of looking up a digital key by its id and, for an active record, makes it the
 * current key. It stores the record's master key, key info, id, VIN and calibration through
 * SPUtil. It splits the master key into communication and identity keys and reads version, mobile
 * id and permission bytes from the key info at fixed offsets. It then builds an iBeacon filter for
 * the VIN, wakes the TBox and returns the beacon data via onSuccess. A null record reports
 * DATABASE_ERROR, and an inactive one stores nothing.
 */
package com.calleza.blekeylib

import com.calleza.basealgorithm.database.dk.CallBack.IWallDkInfoByDkIdCallBack
import com.calleza.basealgorithm.database.dk.Entity.DKInfo_DB
import com.calleza.basealgorithm.util.LogTool
import com.calleza.blekeylib.ble.iwallble.IwallBleConfig
import com.calleza.blekeylib.callback.dk.SetCurrentDigitalKeyCallBack
import com.calleza.blekeylib.database.SPUtil
import com.calleza.blekeylib.dealInstruct.InstructManager
import com.calleza.blekeylib.entity.DKError
import com.calleza.blekeylib.exception.ErrorCode
import com.calleza.blekeylib.util.HexUtil
import com.calleza.blekeylib.util.TransitionUtil

class SetCurrentVehicleDKCallBack(private val setCurrentDigitalKeyCallBack: SetCurrentDigitalKeyCallBack?) :
    IWallDkInfoByDkIdCallBack {
    override fun dkInfobyDkid(dkInfo_db: DKInfo_DB?) {
        if (null != dkInfo_db) {
            // The VIN is dereferenced before the status check, so a record with a null VIN throws
            // even if it is inactive.
            val currentVin = dkInfo_db.vin!!
            // A key whose status is not 1 is reported as 11000004 and leaves the stored settings
            // unchanged.
            if (dkInfo_db.status != 1) { //数字密钥是否有效
                setCurrentDigitalKeyCallBack?.onFailiure(DKError(ErrorCode.NOT_KEY_ERROR, "无可用钥匙"))
                return
            }
            val userMKey = dkInfo_db.userMKey!!
            SPUtil.getInstance()!!.setUserMKey(userMKey)
            val dkinfo = dkInfo_db.dkinfo!!

            SPUtil.getInstance()!!.setDigitalKey(dkinfo)
            SPUtil.getInstance()!!.setDKId(dkInfo_db.dkId)
            SPUtil.getInstance()!!.setVin(currentVin)
            if (null == dkInfo_db!!.bleCalibration || dkInfo_db.bleCalibration.length == 0) {
                LogTool.i("标定数据为空")
                // A missing or empty calibration is stored as forty '0' characters, not left
                // empty.
                SPUtil.getInstance()!!.setBleCalibration("0000000000000000000000000000000000000000")
            } else {
                SPUtil.getInstance()!!.setBleCalibration(dkInfo_db.bleCalibration)
            }
            // the user master key holds the communication key followed by the identity key
            val ucharKey = HexUtil.hexStringToBytes(userMKey)
            val communication_key = ByteArray(16)
            val identity_key = ByteArray(16)
            // With a 64-hex-character master key, bytes 0–15 become the communication key, stored
            // as hex, and bytes 16–31 the identity key, stored as raw bytes. A shorter key makes
            // arraycopy throw after the earlier SPUtil writes have already happened.
            System.arraycopy(ucharKey, 0, communication_key, 0, 16)
            System.arraycopy(
                ucharKey,
                16,
                identity_key,
                0,
                16
            )
            LogTool.i("设置钥匙 标定数据 " + SPUtil.getInstance()!!.getBleCalibration())
            SPUtil.getInstance()!!.setCommunicationKey(HexUtil.BytesToHexStr(communication_key))
            SPUtil.getInstance()!!.setIdentityKey(identity_key)
            // Removes any stored "auth_key" entry once the new keys are written.
            SPUtil.getInstance()!!.remove("auth_key")

            //版本号
            val Version = ByteArray(1)
            // Key info offsets used below: version at byte 16, permission at bytes 29–44 and
            // mobile id at bytes 49–80. dkinfo must therefore decode to at least 81 bytes, or
            // arraycopy throws.
            System.arraycopy(HexUtil.hexStringToBytes(dkinfo), 16, Version, 0, Version.size)
            SPUtil.getInstance()!!.setDkVersion(HexUtil.BytesToHexStr(Version))
            //手机id
            val mobileid = ByteArray(32)
            System.arraycopy(HexUtil.hexStringToBytes(dkinfo), 17 + 32, mobileid, 0, mobileid.size)
            SPUtil.getInstance()!!.setDkMobileId(HexUtil.BytesToHexStr(mobileid))
            //数字密钥结构体里面的权限部分
            val bytes: ByteArray = TransitionUtil.parseHexStr2Byte(dkInfo_db.dkinfo)
            val dkPermission = ByteArray(16)
            System.arraycopy(bytes, 29, dkPermission, 0, dkPermission.size)
            LogTool.i("钥匙结构体里面权限部分:  " + HexUtil.BytesToHexStr(dkPermission))
            SPUtil.getInstance()!!.setDkPermission(HexUtil.BytesToHexStr(dkPermission))

            //wake tbox
            val beaconFilter = InstructManager.getInstance()!!.setIBeaconFilter(currentVin)
            InstructManager.getInstance()!!.wakeUpTBox(currentVin)
            val beaconData = IwallBleConfig.Companion.getInstance()!!.getBeaconData(beaconFilter!!)
            setCurrentDigitalKeyCallBack!!.onSuccess(beaconData)
        } else {
            val dkError = DKError(ErrorCode.DATABASE_ERROR, "数据库为空")
            setCurrentDigitalKeyCallBack!!.onFailiure(dkError)
        }
    }
}

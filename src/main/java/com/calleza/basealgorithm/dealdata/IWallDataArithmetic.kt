/*
 * Derives short identifiers from a VIN. One is a 6-byte wake-up value made from two SHA-256 rounds
 * and saved through IWallSPUtils. The other is a 16-byte beacon filter that joins VIN bytes with
 * the tail of an HMAC. ByteXOR folds the two 16-byte digest halves together.
 */
package com.calleza.basealgorithm.dealdata

import com.calleza.basealgorithm.algorithm.util.HMACUtil
import com.calleza.basealgorithm.algorithm.util.SHAUtil
import com.calleza.basealgorithm.database.IWallSPUtils
import kotlin.experimental.xor

class IWallDataArithmetic {

    companion object {
        fun getInstance(): IWallDataArithmetic {
            return IWallDataArithmetic()
        }
    }

    fun createWakeUPInstruct(vin: ByteArray?): ByteArray {
        val dataShaLink1 = ByteArray(16)
        val dataShaLast = ByteArray(1)
        val dataSha256 = SHAUtil.Instance.BCSHA256(vin)
        // For digest d0..d31, the first half becomes [d1..d15, d0], a left rotation by one byte.
        // The second half is d16..d31 unchanged, and the two are XORed.
        System.arraycopy(dataSha256, 0, dataShaLast, 0, 1)
        System.arraycopy(dataSha256, 1, dataShaLink1, 0, 15)
        System.arraycopy(dataShaLast, 0, dataShaLink1, 15, 1)
        val dataShaLink2 = ByteArray(16)
        System.arraycopy(dataSha256, 16, dataShaLink2, 0, 16)
        val xorData = ByteXOR(dataShaLink1, dataShaLink2)
        val strData = ByteArray(6)
        val shaData = SHAUtil.Instance.BCSHA256(xorData)
        // The last 6 bytes (26..31) of the second digest form the value that is stored and
        // returned.
        System.arraycopy(shaData, 26, strData, 0, 6)
        IWallSPUtils.getInstance()!!.setWakeUpInstruct(strData)
        return strData
    }


    fun ByteXOR(parameter1: ByteArray, parameter2: ByteArray): ByteArray? {
        val result = ByteArray(16)
        // Unequal lengths return null. The result buffer is always 16 bytes long.
        if (parameter1.size != parameter2.size) {
            return null
        }
        for (i in parameter1.indices) {
            result[i] = parameter1[i].xor(parameter2[i])
        }
        return result
    }

    fun setBeaconFilter(vin: String, communicationKey: ByteArray?): ByteArray? {
        try {
            val vinData = vin.toByteArray(Charsets.UTF_8)
            val dvpIdData = ByteArray(8)
            // Bytes 9..16 of the UTF-8 VIN are taken, which are the last 8 characters of a
            // 17-character ASCII VIN.
            System.arraycopy(vinData, 9, dvpIdData, 0, 8)
            val hashKey = HMACUtil.encodeHmac(vinData, communicationKey)
            val dhmData = ByteArray(8)
            // The filter keeps the final 8 bytes of the HMAC over the whole VIN.
            System.arraycopy(hashKey!!, hashKey.size - 8, dhmData, 0, 8)
            val beaconFilter = ByteArray(16)
            System.arraycopy(dvpIdData, 0, beaconFilter, 0, 8)
            System.arraycopy(dhmData, 0, beaconFilter, 8, 8)
            return beaconFilter
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

}

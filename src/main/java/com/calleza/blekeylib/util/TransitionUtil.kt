/*
 * Hex conversions delegated to basealgorithm's HexUtil; byte2HexStr and parseByte2HexStr return
 * the same text for the same bytes.
 */
package com.calleza.blekeylib.util

import com.calleza.basealgorithm.util.HexUtil

/**
 * 进制转换工具
 */
object TransitionUtil {

    @JvmStatic
    fun byte2HexStr(b: ByteArray?): String = HexUtil.BytesToHexStr(b)

    @JvmStatic
    fun parseByte2HexStr(buf: ByteArray?): String = HexUtil.BytesToHexStr(buf)

    @JvmStatic
    fun parseHexStr2Byte(hexStr: String?): ByteArray = HexUtil.hexStringToBytes(hexStr)
}

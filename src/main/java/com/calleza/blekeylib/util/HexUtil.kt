/*
 * Forwards each hex conversion to the basealgorithm HexUtil method of the same name, so this
 * library and basealgorithm encode and decode hex identically.
 */
package com.calleza.blekeylib.util

/**
 * 十六进制转换，与 basealgorithm 的 HexUtil 一致（同一大小写）
 */
object HexUtil {

    @JvmStatic
    fun hexStringToBytes(hexString: String?): ByteArray =
        com.calleza.basealgorithm.util.HexUtil.hexStringToBytes(hexString)

    @JvmStatic
    fun BytesToHexStr(data: ByteArray?): String =
        com.calleza.basealgorithm.util.HexUtil.BytesToHexStr(data)

    @JvmStatic
    fun decodeHex(data: CharArray): ByteArray =
        com.calleza.basealgorithm.util.HexUtil.decodeHex(data)
}

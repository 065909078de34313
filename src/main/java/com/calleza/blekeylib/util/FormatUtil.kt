package com.calleza.blekeylib.util

/**
 * 格式校验
 */
object FormatUtil {

    /**
     * 只含字母和数字（VIN）
     */
    @JvmStatic
    fun isAlphaNumeric(str: String): Boolean = str.matches(Regex("[A-Za-z0-9]+"))
}

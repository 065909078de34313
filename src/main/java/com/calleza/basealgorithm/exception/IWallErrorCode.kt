/*
 * Error codes, each paired with a Chinese description, for failures in MAC, CRC, frame-head,
 * authentication-field, key-lookup and counter checks. Every code is 12000000 (0x00B71B00) plus a
 * small offset, so the hex values and the decimal trailing comments agree. A code and its text fit
 * IWallDkException's (Int, String) constructor.
 */
package com.calleza.basealgorithm.exception

object IWallErrorCode {
    const val MAC_ERROR: Int = 0x00b71b01 // 12000001
    const val MAC_ERROR_DESCRIBE: String = "MAC校验错误"
    const val CRC_ERROR: Int = 0x00b71b02 // 12000002
    const val CRC_ERROR_DESCRIBE: String = "CRC校验错误"
    const val INSTRUCT_FIRST_END_ERROR: Int = 0x00b71b03 // 12000003
    const val INSTRUCT_FIRST_END_ERROR_DESCRIBE: String = "帧头错误"
    const val AUTH_CHECK_VIN_ERROR: Int = 0x00b71b04 // 12000004
    const val AUTH_CHECK_VIN_ERROR_DESCRIBE: String = "VIN校验错误"

    const val AUTH_CHECK_MOBILEID_ERROR: Int = 0x00b71b05 // 12000005
    const val AUTH_CHECK_MOBILEID_ERROR_DESCRIBE: String = "mobileId校验错误"

    const val AUTH_CHECK_DKID_ERROR: Int = 0x00b71b06 // 12000006
    const val AUTH_CHECK_DKID_ERROR_DESCRIBE: String = "DKID校验错误"

    const val AUTH_CHECK_DATA_LENGTH_ERROR: Int = 0x00b71b07 // 12000007
    const val AUTH_CHECK_DATA_LENGTH_ERROR_DESCRIBE: String = "数据长度校验错误"

    const val AUTH_CHECK_CMD_ERROR: Int = 0x00b71b08 // 12000008
    const val AUTH_CHECK_CMD_ERROR_DESCRIBE: String = "命令号错误"

    const val AUTH_CHECK_counter_ERROR: Int = 0x00b71b09 // 12000009
    const val AUTH_CHECK_counter_ERROR_DESCRIBE: String = "计数器错误"

    /**
     * Numbered 0x0c although declared before 0x0a and 0x0b. Taken together, the values cover 01
     * through 10 hex with no gaps or repeats.
     */
    const val AUTH_CHECK_KEY_ERROR: Int = 0x00b71b0c // 12000012
    const val AUTH_CHECK_KEY_ERROR_DESCRIBE: String = "认证密钥校验错误"

    const val NOT_FOUND_ID_KEY: Int = 0x00b71b0a // 12000010
    const val NOT_FOUND_ID_KEY_DESCRIBE: String = "身份密钥不存在"

    const val AUTH_KEY_ERROR: Int = 0x00b71b0b // 12000011
    const val AUTH_KEY_ERROR_DESCRIBE: String = "认证密钥不存在"

    const val NOT_FOUND_SESSIONKEY: Int = 0x00b71b0d // 12000013
    const val NOT_FOUND_SESSIONKEY_DESCRIBE: String = "会话密钥不存在"

    const val INVALID_DATA: Int = 0x00b71b0e // 12000014
    const val INVALID_DATA_DESCRIBE: String = "无效数据"

    /**
     * Has the same description text as AUTH_CHECK_counter_ERROR, so only the numeric code
     * separates the two.
     */
    const val COUNTER_ERROR: Int = 0x00b71b0f // 12000015
    const val COUNTER_ERROR_DESCRIBE: String = "计数器错误"

    const val KEY_UPDATE: Int = 0x00b71b10 // 12000016
    const val KEY_UPDATE_DESCRIBE: String = "密钥需要更新"
}

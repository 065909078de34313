/*
 * Lists the numeric error codes, most paired with a description constant of the same name plus
 * _DESCRIBE. Each pair fits DKError and the code-and-message DkException constructor. The leading
 * digits group the codes: 10 for SDK setup and Bluetooth availability, 11 for argument checks, 12
 * for scanning, connection, authentication and link communication, and 13 for network requests.
 */
package com.calleza.blekeylib.exception

object ErrorCode {
    const val SDK_NOT_INIT = 10000000
    const val SDK_NOT_INIT_DESCRIBE = "SDK未初始化"
    const val BLE_NOT_OPEN = 10000001
    const val BLE_NOT_OPEN_DESCRIBE = "蓝牙不能用"
    const val BLE_LICENSE_ERROR = 10000002
    const val BLE_LICENSE_ERROR_DESCRIBE = "蓝牙厂商配置未初始化"
    /**
     * The 11 series covers argument checks: empty or null values, out-of-range values, bad format
     * and no usable key.
     */
    const val INVALID_PARAM = 11000001
    const val INVALID_PARAM_DESCRIBE = "参数为空或为null"
    const val INVALID_LENGTH_PARAM = 11000002
    const val INVALID_LENGTH_PARAM_DESCRIBE = "参数不在范围内"
    const val INVALID_FOTMAT_ERROR = 11000003
    const val INVALID_FOTMAT_ERROR_DESCRIBE = "格式错误"
    const val NOT_KEY_ERROR = 11000004
    const val NOT_KEY_ERROR_DESCRIBE = "无可用钥匙"
    val NOT_FOUND_ID_KEY = 12000010
    const val NOT_FOUND_ID_KEY_DESCRIBE = "身份密钥不存在"
    const val SCAN_ERROR = 12000017
    const val SCAN_ERROR_DESCRIBE = "蓝牙设备未找到"
    const val BLE_CONNECT_TIMEOUT = 12000018
    const val BLE_CONNECT_TIMEOUT_DESCRIBE = "蓝牙连接超时"
    const val BLE_MTU_ERROR = 12000019
    const val BLE_MTU_ERROR_DESCRIBE = "MTU设置失败"
    const val BLE_COMMUNICATION_TIMEOUT = 12000020
    const val BLE_COMMUNICATION_TIMEOUT_DESCRIBE = "蓝牙通信超时"
    const val AUTH_ERROR = 12000021
    const val AUTH_ERROR_DESCRIBE = "认证失败"
    /**
     * Codes 12000022 and 12000023 report a missing listener; their descriptions name
     * ResponseDataCallBack and ConnectVehicleCallBack.
     */
    const val NOT_CONTROLRESULTCALLBACK = 12000022
    const val NOT_CONTROLRESULTCALLBACK_DESCRIBE = "ResponseDataCallBack监听为空"
    const val NOT_BLEAUTHCALLBACK = 12000023
    const val NOT_BLEAUTHCALLBACK_DESCRIBE = "ConnectVehicleCallBack监听为空"
    const val MAXMTU_ERROR = 12000024
    const val MAXMTU_ERROR_DESCRIBE = "数据超过最大MTU长度"
    const val NOT_MOBILEID = 12000025
    const val NOT_MOBILEID_DESCRIBE = "本地mobileId和dk中的mobileId不一致"
    const val CONNECT_ERROR = 12000026
    const val CONNECT_ERROR_DESCRIBE = "蓝牙连接失败"
    const val DATABASE_ERROR = 12000027
    const val DATABASE_ERROR_DESCRIBE = "数据库为空"
    const val KEEPLIVESERVICE_ERROR = 12000028
    const val KEEPLIVESERVICE_ERROR_DESCRIBE = "蓝牙保活服务未打开"
    /**
     * Its description is named ERROR_LACK_LOCATION_DESCRIBE, without the trailing _ERROR, so
     * lookups by name must drop that suffix.
     */
    const val ERROR_LACK_LOCATION_ERROR = 12000029
    const val ERROR_LACK_LOCATION_DESCRIBE =
        "缺少定位权限(Manifest.permission.ACCESS_COARSE_LOCATION 或者 Manifest.permission.ACCESS_FINE_LOCATION)"
    const val ERROR_LOCATION_SERVICE_CLOSED = 12000030
    const val ERROR_LOCATION_SERVICE_CLOSED_DESCRIBE = "系统位置服务未开启"
    const val ERROR_SCAN_FAILED = 12000031
    const val ERROR_SCAN_FAILED_DESCRIBE = "搜索错误"
    const val ERROR_LACK_SCAN_PERMISSION = 12000032
    const val ERROR_LACK_SCAN_PERMISSION_DESCRIBE = "缺少搜索权限 (Manifest.permission.BLUETOOTH_SCAN)"
    const val ERROR_BLE_WAKEUP_ERROR = 12000033
    const val ERROR_BLE_WAKEUP_ERROR_DESCRIBE = "蓝牙唤醒失败"
    const val SETCURRENTDK_SERVICE_RUN_ERROR = 12000034
    const val SETCURRENTDK_SERVICE_RUN_ERROR_DESCRIBE = "当前服务正在运行，请停止服务"

    /**
     * Network failures start a separate 13000001 series; the 12 series above it is not contiguous,
     * jumping from 12000010 to 12000017.
     */
    const val CONN_NOT_NETWORK = 13000001
    const val CONN_NOT_NETWORK_DESCRIBE = "网络错误"
    const val DOMAINNAME_ERR = 13000002
    const val DOMAINNAME_ERR_DESCRIBE = "域名错误"
    const val NETWORK_DATA_FORMAT_ERROR = 13000003
    const val NETWORK_DATA_FORMAT_ERROR_DESCRIBE = "网络数据格式不正确"
    /**
     * This pair breaks the naming pattern: the description is NETWORK_IO_DESCRIBE, not
     * NETWORK_IO_ERROR_DESCRIBE.
     */
    const val NETWORK_IO_ERROR = 13000004
    const val NETWORK_IO_DESCRIBE = "IO错误"
    const val NETWORK_TIMEOUT = 13000005
    const val NETWORK_TIMEOUT_DESCRIBE = "网络超时"

}

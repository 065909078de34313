/*
 * Holds fixed codes: two-byte Bluetooth command identifiers, small Int type and state codes, a
 * four-byte array, and four-byte request and response codes for network interfaces, each with a
 * text label. No logic runs here. Each group sits in the companion object of a nested interface,
 * so callers read values such as SdkConfig.bleCmd.CMD_ERROR without creating anything. The
 * ByteArray values are plain vals, so every read returns one shared instance, while the Int values
 * are const and are copied into calling code at compile time.
 */
package com.calleza.blekeylib

interface SdkConfig {

    interface bleCmd{
        companion object{
            /**
             * The first byte splits the commands into groups: 0x00 for the seven from
             * CMD_BLE_CONFIRM to CMD_SESSION_SEND, 0x01 for the next two, and 0xFF for CMD_ERROR.
             * Kotlin's == on arrays compares identity, so matching received bytes against these
             * needs contentEquals.
             */
            val CMD_BLE_CONFIRM: ByteArray= byteArrayOf(0x00,0x01)
            val CMD_INFO_EXCHANGE: ByteArray= byteArrayOf(0x00,0x02)
            val CMD_IDENTITY_AUTH: ByteArray= byteArrayOf(0x00,0x03)
            val CMD_DK_VERIFY: ByteArray= byteArrayOf(0x00,0x04)
            val CMD_AUTH_KEY: ByteArray= byteArrayOf(0x00,0x05)
            val CMD_SESSION_KEY: ByteArray= byteArrayOf(0x00,0x06)
            val CMD_SESSION_SEND: ByteArray= byteArrayOf(0x00,0x07)
            val CMD_CONTROL_RESULT: ByteArray= byteArrayOf(0x01,0x01)
            val CMD_DATA_TRANSMISSION: ByteArray= byteArrayOf(0x01,0x02)
            /**
             * 0xFF lies outside the signed Byte range of -128..127, so toByte() is needed, and it
             * stores the value as -1.
             */
            val CMD_ERROR: ByteArray= byteArrayOf(0xFF.toByte(),0x01)
        }
    }


    interface control{
        companion object{
            /**
             * Because these are const, a changed value reaches only code that is recompiled
             * against it.
             */
            const val CONTROLTYPE=1 //传统method控制类型
            const val UNVARNISHEDTYPE=2 // 透传type类型
        }

    }

    interface temp{
        companion object{
            /**
             * This is one shared four-byte array, so writing into it changes what every other
             * reader of TEMP_IV sees.
             */
            val TEMP_IV = byteArrayOf(0x00,0x00,0x00,0x00)
        }

    }

    interface sharedState{
        companion object{
            const val ABNORMAL=5 //分享异常状态
        }
    }

    interface networkConfig{
        /**
         * Naming the companion networkCompanion does not change access, because
         * SdkConfig.networkConfig.STATIC_REQ and
         * SdkConfig.networkConfig.networkCompanion.STATIC_REQ reach the same value.
         */
        companion object networkCompanion{

            //数字钥匙SDK统计接口
            val STATIC_REQ= byteArrayOf(0x00,0x10,0x00,0x01) //请求
            /**
             * A response repeats its request's last three bytes and differs only in the first
             * byte, 0x00 for a request and 0x60 for a response. For example, 00 10 00 01 pairs
             * with 60 10 00 01.
             */
            val STATIC_RESP= byteArrayOf(0x60,0x10,0x00,0x01) //响应
            /**
             * Only the shared name prefix links each label to its array.
             */
            val STATIC_REQ_DESCRIBED="数字钥匙SDK统计接口请求" //描述
            val STATIC_RESP_DESCRIBED="数字钥匙SDK统计接口响应" //描述

            //数字钥匙激活接口
            val ACTIVIE_REQ= byteArrayOf(0x00,0x10,0x00,0x02) //请求
            val ACTIVIE_RESP= byteArrayOf(0x60,0x10,0x00,0x02) //响应
            val ACTIVIE_REQ_DESCRIBED="数字钥匙激活接口请求" //描述
            val ACTIVIE_RESP_DESCRIBED="数字钥匙激活接口响应" //描述

            //数字钥匙分享接口
            val SHARE_REQ= byteArrayOf(0x00,0x10,0x00,0x03) //请求
            val SHARE_RESP= byteArrayOf(0x60,0x10,0x00,0x03) //响应
            val SHARE_REQ_DESCRIBED="数字钥匙分享接口请求" //描述
            val SHARE_RESP_DESCRIBED="数字钥匙分享接口响应" //描述

            //数字钥匙下载接口
            val DOWNLOAD_REQ= byteArrayOf(0x00,0x10,0x00,0x04) //请求
            val DOWNLOAD_RESP= byteArrayOf(0x60,0x10,0x00,0x04) //响应
            val DOWNLOAD_REQ_DESCRIBED="数字钥匙下载接口请求" //描述
            val DOWNLOAD_RESP_DESCRIBED="数字钥匙下载接口响应" //描述

            //数字钥匙撤销分享接口
            val REVOKE_SHARED_REQ= byteArrayOf(0x00,0x10,0x00,0x05) //请求
            val REVOKE_SHARED_RESP= byteArrayOf(0x60,0x10,0x00,0x05) //响应
            /**
             * This prefix is REVOKE_ rather than REVOKE_SHARED_, so a search by the array name
             * misses these strings. DELETE_ and VEHICLE_ below differ in the same way.
             */
            val REVOKE_REQ_DESCRIBED="数字钥匙撤销分享接口请求" //描述
            val REVOKE_RESP_DESCRIBED="数字钥匙撤销分享接口响应" //描述

            //删除数字钥匙分享记录接口
            val DELETE_SHARED_REQ= byteArrayOf(0x00,0x10,0x00,0x06) //请求
            val DELETE_SHARED_RESP= byteArrayOf(0x60,0x10,0x00,0x06) //响应
            val DELETE_REQ_DESCRIBED="删除数字钥匙分享记录接口请求" //描述
            val DELETE_RESP_DESCRIBED="删除数字钥匙分享记录接口响应" //描述

            //车辆数字钥匙业务注销接口
            val CANCELLATION_REQ= byteArrayOf(0x00,0x10,0x00,0x07) //请求
            val CANCELLATION_RESP= byteArrayOf(0x60,0x10,0x00,0x07) //响应
            val CANCELLATION_REQ_DESCRIBED="车辆数字钥匙业务注销接口请求" //描述
            val CANCELLATION_RESP_DESCRIBED="车辆数字钥匙业务注销接口响应" //描述

            //获取用户被分享钥匙列表接口
            val SHARED_LIST_REQ= byteArrayOf(0x00,0x10,0x00,0x08) //请求
            val SHARED_LIST_RESP= byteArrayOf(0x60,0x10,0x00,0x08) //响应
            val SHARED_LIST_REQ_DESCRIBED="获取用户被分享钥匙列表接口请求" //描述
            val SHARED_LIST_RESP_DESCRIBED="获取用户被分享钥匙列表接口响应" //描述

            //获取车主车辆钥匙列表接口
            val VEHICLE_LIST_REQ= byteArrayOf(0x00,0x10,0x00,0x09) //请求
            val VEHICLE_LIST_RESP= byteArrayOf(0x60,0x10,0x00,0x09) //响应
            val VEHICLE_REQ_DESCRIBED="获取车主车辆钥匙列表接口请求" //描述
            val VEHICLE_RESP_DESCRIBED="获取车主车辆钥匙列表接口响应" //描述

            //获取权限配置信息接口
            val PERMISSION_REQ= byteArrayOf(0x00,0x10,0x00,0x10) //请求
            /**
             * The last byte jumps from 0x09 to 0x10 and leaves 0x0A to 0x0F unused, so codes must
             * be compared exactly and cannot be derived by adding one.
             */
            val PERMISSION_RESP= byteArrayOf(0x60,0x10,0x00,0x10) //响应
            val PERMISSION_REQ_DESCRIBED="获取权限配置信息接口请求" //描述
            val PERMISSION_RESP_DESCRIBED="获取权限配置信息接口响应" //描述

            //获取设备信息接口
            val DEVICE_LIST_REQ= byteArrayOf(0x00,0x10,0x00,0x11) //请求
            val DEVICE_LIST_RESP= byteArrayOf(0x60,0x10,0x00,0x11) //响应
            val DEVICE_LIST_REQ_DESCRIBED="获取设备信息接口请求" //描述
            val DEVICE_LIST_RESP_DESCRIBED="获取设备信息接口响应" //描述

            //车主设备注销接口
            val DEVICE_CANCEL_REQ= byteArrayOf(0x00,0x10,0x00,0x12) //请求
            val DEVICE_CANCEL_RESP= byteArrayOf(0x60,0x10,0x00,0x12) //响应
            val DEVICE_CANCEL_REQ_DESCRIBED="车主设备注销接口请求" //描述
            val DEVICE_CANCEL_RESP_DESCRIBED="车主设备注销接口响应" //描述

            //车辆剩余分享次数查询接口
            val AVAILABLE_AMOUNT_REQ= byteArrayOf(0x00,0x10,0x00,0x13) //请求
            val AVAILABLE_AMOUNT_RESP= byteArrayOf(0x60,0x10,0x00,0x13) //响应
            val AVAILABLE_AMOUNT_REQ_DESCRIBED="车辆剩余分享次数查询接口请求" //描述
            val AVAILABLE_AMOUNT_RESP_DESCRIBED="车辆剩余分享次数查询接口响应" //描述

            //钥匙申领接口
            val APPLYDIGITALKEY_REQ= byteArrayOf(0x00,0x10,0x00,0x15) //请求
            val APPLYDIGITALKEY_RESP= byteArrayOf(0x60,0x10,0x00,0x15) //响应
            val APPLYDIGITALKEY_REQ_DESCRIBED="钥匙申领接口请求" //描述
            val APPLYDIGITALKEY_RESP_DESCRIBED="钥匙申领接口响应" //描述

            //校验人车关系接口
            val VERIFYHUMANVEHICLEBIND_REQ= byteArrayOf(0x00,0x10,0x00,0x16) //请求
            val VERIFYHUMANVEHICLEBIND_RESP= byteArrayOf(0x60,0x10,0x00,0x16) //响应
            val VERIFYHUMANVEHICLEBIND_REQ_DESCRIBED="校验人车关系接口请求" //描述
            val VERIFYHUMANVEHICLEBIND_RESP_DESCRIBED="校验人车关系接口响应" //描述

            //日志上传接口
            val LOGUPLOAD_REQ= byteArrayOf(0x00,0x10,0x00,0x17) //请求
            val LOGUPLOAD_RESP= byteArrayOf(0x60,0x10,0x00,0x17) //响应
            val LOGUPLOAD_REQ_DESCRIBED="日志上传接口请求" //描述
            val LOGUPLOAD_RESP_DESCRIBED="日志上传接口响应" //描述

            //钥匙归还接口
            val DK_RETURN_REQ= byteArrayOf(0x00,0x10,0x00,0x18) //请求
            val DK_RETURN_RESP= byteArrayOf(0x60,0x10,0x00,0x18) //响应
            val DK_RETURN_REQ_DESCRIBED="钥匙归还接口请求" //描述
            val DK_RETURN_RESP_DESCRIBED="钥匙归还接口响应" //描述

            //蓝牙标定数据下载接口
            val DK_PARAM_REQ= byteArrayOf(0x00,0x10,0x00,0x19) //请求
            val DK_PARAM_RESP= byteArrayOf(0x60,0x10,0x00,0x19) //响应
            val DK_PARAM_REQ_DESCRIBED="蓝牙标定数据下载接口请求" //描述
            val DK_PARAM_RESP_DESCRIBED="蓝牙标定数据下载接口响应" //描述

            //获取车辆列表接口
            val GET_VEHICLE_REQ= byteArrayOf(0x00,0x10,0x00,0x20) //请求
            val GET_VEHICLE_RESP= byteArrayOf(0x60,0x10,0x00,0x20) //响应
            val GET_VEHICLE_REQ_DESCRIBED="获取车辆列表接口请求" //描述
            val GET_VEHICLE_RESP_DESCRIBED="获取车辆列表接口响应" //描述


        }

    }

}

/*
 * Frames outgoing request strings into byte packets and unpacks response packets back into
 * strings, logging the interface type of each. messageRequest lays out a 4-byte length, a 4-byte
 * message code and the UTF-8 body, then passes the code to createCode. messageRespone finds the
 * code within the first 8 bytes, slices out the body after it and passes the code to analysisCode.
 * Both lookup methods compare the code with constants in SdkConfig.networkConfig.networkCompanion
 * and only log. removeBF, with its helper removeTheElement, strips 0xBF 0xBD byte pairs from an
 * array, and since the class keeps no fields, calls need no particular order.
 */
package com.calleza.blekeylib.network

import com.calleza.basealgorithm.util.LogTool
import com.calleza.blekeylib.SdkConfig
import com.calleza.basealgorithm.util.SdkTools

import kotlin.text.Charsets

class MessageProcessUtil {
    companion object {
        /**
         * Each call returns a new instance rather than a shared one; the class has no fields, so
         * any instance behaves the same.
         */
        fun getInstance(): MessageProcessUtil {
            return MessageProcessUtil()
        }
    }

    /**
     * 请求前处理，返回请求字节流数据
     * @param messageCode 请求信令
     * @param content 请求数据
     * @return 请求字节流数据
     */
    fun messageRequest(messageCode: ByteArray, content: String): ByteArray {
        // toByteArray with no argument encodes as UTF-8, so the length header counts bytes, not
        // characters: "中" gives 3 bytes.
        val msg: ByteArray = content.toByteArray()

        // Packet layout is 4 length bytes, 4 code bytes, then the body; for content "ab" this is 4
        // + 4 + 2 = 10 bytes.
        val messageEntire = ByteArray(4 + 4 + msg.size)

        // The header holds the body's byte count only, excluding the 8 header bytes; its byte
        // order is whatever SdkTools.intToBytes produces.
        val lengthRequest: ByteArray= SdkTools.intToBytes(msg.size)

        // Only the first 4 bytes of lengthRequest and of messageCode are copied; a code shorter
        // than 4 bytes makes arraycopy throw IndexOutOfBoundsException.
        System.arraycopy(lengthRequest, 0, messageEntire, 0, 4)
        System.arraycopy(messageCode, 0, messageEntire, 4, 4)
        System.arraycopy(msg, 0, messageEntire, 4 + 4, msg.size)

        // createCode only logs and does not touch the packet; it receives the whole messageCode
        // array, not just the 4 framed bytes.
        createCode(messageCode)

        return messageEntire
    }

    /**
     * 将响应字节流数据处理为字符串格式返回
     * @param message 响应字节流数据
     * @return 字符串格式数据
     */
    fun messageRespone(message: ByteArray): String {
        // 前8字节，用于查找信令码位置
        val startCode = ByteArray(8)
        // 包头
        val lengthTemp = ByteArray(4)
        // 信令码
        val messageCode = ByteArray(4)

        // The message must hold at least 8 bytes or this copy throws; only these 8 bytes are
        // searched for the code.
        System.arraycopy(message, 0, startCode, 0, 8)

        var startPosition = 0

        // Checks each adjacent pair at offsets 0 to 6 for the bytes 96 then 16; there is no break,
        // so the last match wins, and with no match startPosition stays 0. If the pair sits at
        // offsets 4 and 5, startPosition becomes 4, matching the length-then-code layout
        // messageRequest builds.
        for (i in 0 until 7) {
            if (startCode[i] == 96.toByte() && startCode[i + 1] == 16.toByte()) {
                startPosition = i
            }
        }

        // The body runs from just after the 4 code bytes to the end of the array, and the length
        // header does not bound it. For a 12-byte packet with startPosition 4, the body is bytes 8
        // to 11. With startPosition 0 the code is the first 4 bytes and the body starts at offset
        // 4.
        val messageContent = ByteArray(message.size - (startPosition + 4))
        System.arraycopy(message, 0, lengthTemp, 0, 4)
        // Since startPosition can reach 6, the message needs at least startPosition + 4 bytes for
        // this copy to succeed.
        System.arraycopy(message, startPosition, messageCode, 0, 4)
        System.arraycopy(message, startPosition + 4, messageContent, 0, message.size - (startPosition + 4))

        // 获取接口解析类型，并打印
        analysisCode(messageCode)

        // Decodes the body as UTF-8, the charset messageRequest encodes with; malformed sequences
        // are replaced rather than rejected.
        return messageContent.toString(charset = Charsets.UTF_8)
    }

    /**
     * Scans the original data and removes each 0xBF that is followed by 0xBD. If none is found,
     * the very array passed in is returned, otherwise a new, shorter array. Because the second
     * byte is 0xBD, matched pairs can never overlap, so every index taken from the original stays
     * valid for the offset calculation below. Each removal copies the whole array, two copies per
     * pair.
     */
    fun removeBF(data: ByteArray): ByteArray {
        var newOut = data
        for (i in data.indices) {
            if (data[i] == 0xBF.toByte() && i + 1 < data.size && data[i + 1] == 0xBD.toByte()) {
                // Each pair is removed from what earlier pairs left, where it sits at i less the
                // bytes already removed. Removing that index twice drops both bytes of the pair.
                // After the first removal, the 0xBD shifts down into it. For example, [1, BF, BD, 2]
                // with i = 1 becomes [1, 2].
                val j = i - (data.size - newOut.size)
                newOut =
                    removeTheElement(removeTheElement(newOut, j), j) // 下标 j 的位置的元素，第 j+1 位置一定是 0xBD

            }
        }
        // Adjacent pairs also work: [BF, BD, BF, BD] yields an empty array, with the second pair
        // at i = 2 mapping to j = 0.
        return newOut
    }

    /**
     * Returns a copy one byte shorter, with the byte at index left out. index must lie inside arr;
     * otherwise no byte is skipped and the final write overruns arrNew, and an empty arr fails at
     * allocation with a negative size.
     */
    fun removeTheElement(arr: ByteArray, index: Int): ByteArray {
        val arrNew = ByteArray(arr.size - 1)
        var k = 0
        for (i in arr.indices) {
            if (i == index) {
                continue
            }
            // k trails i by one after the skipped index, closing the gap: removing index 1 from
            // [A, B, C] gives [A, C].
            arrNew[k++] = arr[i]
        }
        return arrNew
    }


    /**
     * Compares code with each request constant in turn and logs the description paired with the
     * first match; a code that matches none logs nothing, and nothing is returned or changed.
     */
    fun createCode(code: ByteArray) {
        // contentEquals compares length and every byte, so code must equal a constant exactly, not
        // merely share its first 4 bytes.
        if (code.contentEquals(SdkConfig.networkConfig.networkCompanion.STATIC_REQ)) {
            LogTool.i("network", "接口请求类型： ${SdkConfig.networkConfig.networkCompanion.STATIC_REQ_DESCRIBED}")
        } else if (code.contentEquals(SdkConfig.networkConfig.networkCompanion.VERIFYHUMANVEHICLEBIND_REQ)) {
            LogTool.i("network", "接口请求类型： ${SdkConfig.networkConfig.networkCompanion.VERIFYHUMANVEHICLEBIND_REQ_DESCRIBED}")
        } else if (code.contentEquals(SdkConfig.networkConfig.networkCompanion.ACTIVIE_REQ)) {
            LogTool.i("network", "接口请求类型： ${SdkConfig.networkConfig.networkCompanion.ACTIVIE_REQ_DESCRIBED}")
        } else if (code.contentEquals(SdkConfig.networkConfig.networkCompanion.SHARE_REQ)) {
            LogTool.i("network", "接口请求类型： ${SdkConfig.networkConfig.networkCompanion.SHARE_REQ_DESCRIBED}")
        } else if (code.contentEquals(SdkConfig.networkConfig.networkCompanion.DOWNLOAD_REQ)) {
            LogTool.i("network", "接口请求类型： ${SdkConfig.networkConfig.networkCompanion.DOWNLOAD_REQ_DESCRIBED}")
        }
        else if (code.contentEquals(SdkConfig.networkConfig.networkCompanion.REVOKE_SHARED_REQ)) {
            LogTool.i("network", "接口请求类型： ${SdkConfig.networkConfig.networkCompanion.REVOKE_REQ_DESCRIBED}")
        }
        else if (code.contentEquals(SdkConfig.networkConfig.networkCompanion.DELETE_SHARED_REQ)) {
            LogTool.i("network", "接口请求类型： ${SdkConfig.networkConfig.networkCompanion.DELETE_REQ_DESCRIBED}")
        }
        else if (code.contentEquals(SdkConfig.networkConfig.networkCompanion.CANCELLATION_REQ)) {
            LogTool.i("network", "接口请求类型： ${SdkConfig.networkConfig.networkCompanion.CANCELLATION_REQ_DESCRIBED}")
        }
        else if (code.contentEquals(SdkConfig.networkConfig.networkCompanion.SHARED_LIST_REQ)) {
            LogTool.i("network", "接口请求类型： ${SdkConfig.networkConfig.networkCompanion.SHARED_LIST_REQ_DESCRIBED}")
        }
        else if (code.contentEquals(SdkConfig.networkConfig.networkCompanion.VEHICLE_LIST_REQ)) {
            LogTool.i("network", "接口请求类型： ${SdkConfig.networkConfig.networkCompanion.VEHICLE_REQ_DESCRIBED}")
        } else if (code.contentEquals(SdkConfig.networkConfig.networkCompanion.PERMISSION_REQ)) {
            LogTool.i("network", "接口请求类型： ${SdkConfig.networkConfig.networkCompanion.PERMISSION_REQ_DESCRIBED}")
        } else if (code.contentEquals(SdkConfig.networkConfig.networkCompanion.DEVICE_LIST_REQ)) {
            LogTool.i("network", "接口请求类型： ${SdkConfig.networkConfig.networkCompanion.DEVICE_LIST_REQ_DESCRIBED}")
        }
        else if (code.contentEquals(SdkConfig.networkConfig.networkCompanion.DEVICE_CANCEL_REQ)) {
            LogTool.i(
                "network",
                "接口请求类型： ${SdkConfig.networkConfig.networkCompanion.DEVICE_CANCEL_REQ_DESCRIBED}"
            )
        } else if (code.contentEquals(SdkConfig.networkConfig.networkCompanion.AVAILABLE_AMOUNT_REQ)) {
            LogTool.i("network", "接口请求类型： ${SdkConfig.networkConfig.networkCompanion.AVAILABLE_AMOUNT_REQ_DESCRIBED}")
        } else if (code.contentEquals(SdkConfig.networkConfig.networkCompanion.APPLYDIGITALKEY_REQ)) {
            LogTool.i("network", "接口请求类型： ${SdkConfig.networkConfig.networkCompanion.APPLYDIGITALKEY_REQ_DESCRIBED}")
        } else if (code.contentEquals(SdkConfig.networkConfig.networkCompanion.LOGUPLOAD_REQ)) {
            LogTool.i("network", "接口请求类型： ${SdkConfig.networkConfig.networkCompanion.LOGUPLOAD_REQ_DESCRIBED}")
        } else if (code.contentEquals(SdkConfig.networkConfig.networkCompanion.DK_RETURN_REQ)) {
            LogTool.i("network", "接口请求类型： ${SdkConfig.networkConfig.networkCompanion.DK_RETURN_REQ_DESCRIBED}")
        } else if (code.contentEquals(SdkConfig.networkConfig.networkCompanion.DK_PARAM_REQ)) {
            LogTool.i("network", "接口请求类型： ${SdkConfig.networkConfig.networkCompanion.DK_PARAM_REQ_DESCRIBED}")
        } else if (code.contentEquals(SdkConfig.networkConfig.networkCompanion.GET_VEHICLE_REQ)) {
            LogTool.i("network", "接口请求类型： ${SdkConfig.networkConfig.networkCompanion.GET_VEHICLE_REQ_DESCRIBED}")
        }
    }

    /**
     * Counterpart of createCode for response constants, called by messageRespone with the 4-byte
     * code sliced from the packet; the first matching branch logs its description, and an unknown
     * code logs nothing.
     */
    fun analysisCode(code: ByteArray) {

        if (code.contentEquals(SdkConfig.networkConfig.networkCompanion.STATIC_RESP)) {
            LogTool.i("network", "接口响应类型： ${SdkConfig.networkConfig.networkCompanion.STATIC_RESP_DESCRIBED}")
        } else if (code.contentEquals(SdkConfig.networkConfig.networkCompanion.VERIFYHUMANVEHICLEBIND_RESP)) {
            LogTool.i("network", "接口响应类型： ${SdkConfig.networkConfig.networkCompanion.VERIFYHUMANVEHICLEBIND_RESP_DESCRIBED}")
        } else if (code.contentEquals(SdkConfig.networkConfig.networkCompanion.ACTIVIE_RESP)) {
            LogTool.i("network", "接口响应类型： ${SdkConfig.networkConfig.networkCompanion.ACTIVIE_RESP_DESCRIBED}")
        } else if (code.contentEquals(SdkConfig.networkConfig.networkCompanion.SHARE_RESP)) {
            LogTool.i("network", "接口响应类型： ${SdkConfig.networkConfig.networkCompanion.SHARE_RESP_DESCRIBED}")
        } else if (code.contentEquals(SdkConfig.networkConfig.networkCompanion.DOWNLOAD_RESP)) {
            LogTool.i("network", "接口响应类型： ${SdkConfig.networkConfig.networkCompanion.DOWNLOAD_RESP_DESCRIBED}")
        }
        else if (code.contentEquals(SdkConfig.networkConfig.networkCompanion.REVOKE_SHARED_RESP)) {
            LogTool.i("network", "接口响应类型： ${SdkConfig.networkConfig.networkCompanion.REVOKE_RESP_DESCRIBED}")
        }
        else if (code.contentEquals(SdkConfig.networkConfig.networkCompanion.DELETE_SHARED_RESP)) {
            LogTool.i("network", "接口响应类型： ${SdkConfig.networkConfig.networkCompanion.DELETE_RESP_DESCRIBED}")
        }
        else if (code.contentEquals(SdkConfig.networkConfig.networkCompanion.CANCELLATION_RESP)) {
            LogTool.i("network", "接口响应类型： ${SdkConfig.networkConfig.networkCompanion.CANCELLATION_RESP_DESCRIBED}")
        }
        else if (code.contentEquals(SdkConfig.networkConfig.networkCompanion.SHARED_LIST_RESP)) {
            LogTool.i("network", "接口响应类型： ${SdkConfig.networkConfig.networkCompanion.SHARED_LIST_RESP_DESCRIBED}")
        }
        else if (code.contentEquals(SdkConfig.networkConfig.networkCompanion.VEHICLE_LIST_RESP)) {
            LogTool.i("network", "接口响应类型： ${SdkConfig.networkConfig.networkCompanion.VEHICLE_RESP_DESCRIBED}")
        }
        else if (code.contentEquals(SdkConfig.networkConfig.networkCompanion.PERMISSION_RESP)) {
            LogTool.i("network", "接口响应类型： ${SdkConfig.networkConfig.networkCompanion.PERMISSION_RESP_DESCRIBED}")
        }
        else if (code.contentEquals(SdkConfig.networkConfig.networkCompanion.DEVICE_LIST_RESP)) {
            LogTool.i("network", "接口响应类型： ${SdkConfig.networkConfig.networkCompanion.DEVICE_LIST_RESP_DESCRIBED}")
        }
        else if (code.contentEquals(SdkConfig.networkConfig.networkCompanion.DEVICE_CANCEL_RESP)) {
            LogTool.i("network", "接口响应类型： ${SdkConfig.networkConfig.networkCompanion.DEVICE_CANCEL_RESP_DESCRIBED}")
        }
        else if (code.contentEquals(SdkConfig.networkConfig.networkCompanion.AVAILABLE_AMOUNT_RESP)) {
            LogTool.i("network", "接口响应类型： ${SdkConfig.networkConfig.networkCompanion.AVAILABLE_AMOUNT_RESP_DESCRIBED}")
        }
        else if (code.contentEquals(SdkConfig.networkConfig.networkCompanion.APPLYDIGITALKEY_RESP)) {
            LogTool.i("network", "接口响应类型： ${SdkConfig.networkConfig.networkCompanion.APPLYDIGITALKEY_RESP_DESCRIBED}")
        }
        else if (code.contentEquals(SdkConfig.networkConfig.networkCompanion.LOGUPLOAD_RESP)) {
            LogTool.i("network", "接口响应类型： ${SdkConfig.networkConfig.networkCompanion.LOGUPLOAD_RESP_DESCRIBED}")
        }
        else if (code.contentEquals(SdkConfig.networkConfig.networkCompanion.DK_RETURN_RESP)) {
            LogTool.i("network", "接口响应类型： ${SdkConfig.networkConfig.networkCompanion.DK_RETURN_RESP_DESCRIBED}")
        }
        else if (code.contentEquals(SdkConfig.networkConfig.networkCompanion.DK_PARAM_RESP)) {
            LogTool.i("network", "接口响应类型： ${SdkConfig.networkConfig.networkCompanion.DK_PARAM_RESP_DESCRIBED}")
        }
        else if (code.contentEquals(SdkConfig.networkConfig.networkCompanion.GET_VEHICLE_RESP)) {
            LogTool.i("network", "接口响应类型： ${SdkConfig.networkConfig.networkCompanion.GET_VEHICLE_RESP_DESCRIBED}")
        }
    }
}

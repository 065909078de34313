/*
 * Builds the manufacturer-data pattern and matching mask for the beacon ScanFilter. The layout is
 * header 0x02 0x15, the UUID, major 0x0001, minor 0x0001 and power byte 0x1A. It also reads single
 * bytes back from such frames.
 */
package com.calleza.blekeylib.ble.iwallble

import java.io.ByteArrayOutputStream
import java.io.IOException

/**广播数据过滤
 */
object IwallBleFilterManu {
    //过滤数据 0215 * uuid 16 * major 0001 * minor 0001 * power data

    /**
     * 过滤beacon uuid 数据
     *
     */
    @Throws(IOException::class)
    fun filterManu(uuid: ByteArray): ByteArray {
        val baos = ByteArrayOutputStream()
        baos.write(byteArrayOf(0x02, 0x15))
        baos.write(uuid)
        baos.write(byteArrayOf(0x00, 0x01))
        baos.write(byteArrayOf(0x00, 0x01))
        baos.write(0x1A)
        return baos.toByteArray()
    }

    @Throws(IOException::class)
    fun filterManuMask():ByteArray{
        // The 23-byte mask is 0xFF only over the 16 UUID positions, so only the UUID is compared.
        // It equals filterManu's length only for a 16-byte UUID.
        val baos = ByteArrayOutputStream()
        baos.write(byteArrayOf(0x00, 0x00))
        baos.write(byteArrayOf(
            -0x1,-0x1,-0x1,-0x1,
            -0x1,-0x1,-0x1,-0x1, -0x1,-0x1,-0x1,-0x1,
            -0x1,-0x1,-0x1,-0x1))
        baos.write(byteArrayOf(0x00, 0x00))
        baos.write(byteArrayOf(0x00, 0x00))
        baos.write(0x0)
        return baos.toByteArray()
    }

    @JvmStatic
    fun getMajor(data: ByteArray): ByteArray {
        // For a 23-byte filterManu frame, index size-4 = 19 is major's low byte, and getMinor's
        // size-2 = 21 is minor's low byte. Arrays shorter than 4 bytes throw.
        val major = ByteArray(1)
        System.arraycopy(data, data.size - 4, major, 0, 1)
        return major
    }

    @JvmStatic
    fun getMinor(data: ByteArray): ByteArray {
        val minor = ByteArray(1)
        System.arraycopy(data, data.size - 2, minor, 0, 1)
        return minor
    }
}

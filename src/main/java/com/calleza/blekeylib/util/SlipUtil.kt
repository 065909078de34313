/*
 * Wraps a packet between END markers with END and ESC bytes escaped inside it, and strips markers
 * and escapes to restore it.
 */
package com.calleza.blekeylib.util

import java.io.ByteArrayOutputStream

/**
 * SLIP 封包/解包（RFC 1055）：C0 为帧头帧尾，C0 转义为 DB DC，DB 转义为 DB DD
 */
object SlipUtil {

    private const val END = 0xC0.toByte()
    private const val ESC = 0xDB.toByte()
    private const val ESC_END = 0xDC.toByte()
    private const val ESC_ESC = 0xDD.toByte()

    @JvmStatic
    fun packSLIPPage(data: ByteArray): ByteArray {
        // Two extra bytes cover the markers; each escaped byte adds one more and the stream grows
        // as needed, e.g. 01 C0 packs to C0 01 DB DC C0.
        val out = ByteArrayOutputStream(data.size + 2)
        out.write(END.toInt())
        for (b in data) {
            when (b) {
                END -> { out.write(ESC.toInt()); out.write(ESC_END.toInt()) }
                ESC -> { out.write(ESC.toInt()); out.write(ESC_ESC.toInt()) }
                else -> out.write(b.toInt())
            }
        }
        out.write(END.toInt())
        return out.toByteArray()
    }

    @JvmStatic
    fun unpackSLIP(data: ByteArray): ByteArray {
        val out = ByteArrayOutputStream(data.size)
        var escaped = false
        for (b in data) {
            if (escaped) {
                // A byte after ESC that is neither ESC_END nor ESC_ESC is kept as it came.
                out.write((if (b == ESC_END) END else if (b == ESC_ESC) ESC else b).toInt())
                escaped = false
            } else if (b == ESC) {
                escaped = true
            } else if (b != END) {
                out.write(b.toInt())
            }
        }
        return out.toByteArray()
    }
}

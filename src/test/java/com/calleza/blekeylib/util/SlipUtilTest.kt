/*
 * Packs a frame holding both special bytes and checks the escaped form byte for byte, then that
 * unpacking gives the frame back.
 */
package com.calleza.blekeylib.util

import org.junit.Assert.assertArrayEquals
import org.junit.Test

class SlipUtilTest {

    @Test
    fun packEscapesEndAndEscAndUnpackRestoresThem() {
        // The DC outside an escape is ordinary data and stays as is.
        val frame = byteArrayOf(0x01, 0xC0.toByte(), 0x02, 0xDB.toByte(), 0xDC.toByte())
        val packed = SlipUtil.packSLIPPage(frame)
        assertArrayEquals(
            byteArrayOf(0xC0.toByte(), 0x01, 0xDB.toByte(), 0xDC.toByte(), 0x02,
                0xDB.toByte(), 0xDD.toByte(), 0xDC.toByte(), 0xC0.toByte()),
            packed
        )
        assertArrayEquals(frame, SlipUtil.unpackSLIP(packed))
    }
}

/*
 * Builds a data-transmission frame with IWallCreateInstruct and feeds it back through
 * IWallAnalysisManager: a good frame parses to payload, command id and sequence, and the payload
 * decrypts to the original text; the same frame again is dropped silently; a different local key
 * id, an altered byte 26 and an altered first byte each give their own failure code.
 */
package com.calleza.basealgorithm.dealdata

import com.calleza.basealgorithm.callback.IWallFrameDataVerifyCallBack
import com.calleza.basealgorithm.callback.IWallInstructAnalysisCallBack
import com.calleza.basealgorithm.database.IWallMemoryCaches
import com.calleza.basealgorithm.database.IWallSPUtils
import com.calleza.basealgorithm.util.SdkConfigs
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class IWallFrameTest {

    /**
     * Key id bytes 01 to 10, stored as the SDK's id and passed as the local one.
     */
    private val dkId = ByteArray(16) { (it + 1).toByte() }
    private var parsed: Array<ByteArray?>? = null
    private var failCode: Int? = null
    private val frameCallBack = object : IWallFrameDataVerifyCallBack {
        override fun verifySuccess(result: ByteArray?, cmdId: ByteArray?, nseq: ByteArray?) {
            parsed = arrayOf(result, cmdId, nseq)
        }

        override fun verifyFail(code: Int?, codeMsg: String?, cmdId: ByteArray?, nseq: ByteArray?) {
            failCode = code
        }
    }

    /**
     * Returns the failure code, or null when the frame either parsed or was dropped without a
     * callback; parsed tells those two apart.
     */
    private fun verify(localDkId: ByteArray, frame: ByteArray): Int? {
        parsed = null
        failCode = null
        IWallAnalysisManager.getInstance().frameDataVerify(localDkId, true, frame, frameCallBack)
        return failCode
    }

    @Test
    fun transmissionFrameIsParsedBackAndChecked() {
        IWallSPUtils.getInstance()!!.init(RuntimeEnvironment.getApplication())
        IWallSPUtils.getInstance()!!.setDKId(dkId)
        val cache = IWallMemoryCaches.getInstance()!!
        // Cached state is reset and a session key of sixteen 7s set, so the frame built below is
        // checked with the key it was made with.
        cache.clear()
        cache.lastCrc = null
        cache.setSessionAndMacKey(ByteArray(16) { 7 })
        val control = "open the boot".toByteArray()
        val frame = IWallCreateInstruct.getInstance().encryptTransmissionInstruct(control)

        assertNull(verify(dkId, frame))
        val (payload, cmdId, nseq) = parsed!!
        assertArrayEquals(SdkConfigs.CMD_DATA_TRANSMISSION, cmdId)
        // The sequence reported is frame bytes 23 and 24.
        assertArrayEquals(frame.copyOfRange(23, 25), nseq)
        var plain: ByteArray? = null
        IWallAnalysisManager.getInstance().transmissionInstruct(payload!!, object : IWallInstructAnalysisCallBack {
            override fun verifySuccess(result: ByteArray?) {
                plain = result
            }

            override fun verifyFail(errorCode: Int, errorMsg: String?) {}
        })
        assertArrayEquals(control, plain)

        // The same frame again is dropped as a repeat.
        assertNull(verify(dkId, frame))
        assertNull(parsed)
        // The same frame, already seen twice, still reports 12000006 against a different local key
        // id rather than being dropped.
        assertEquals(12000006, verify(ByteArray(16), frame))
        val badCrc = frame.clone().also { it[26] = (it[26] + 1).toByte() }
        assertEquals(12000002, verify(dkId, badCrc))
        val badHead = frame.clone().also { it[0] = 0 }
        assertEquals(12000003, verify(dkId, badHead))
    }
}

/*
 * Keeps one shared, lazily created store of session state: SSL context, sequence counters, session
 * key, random values and command buffers. getBytesNseqAdd works out each 2-byte sequence number
 * from nSeq, the sequence number passed in and the command id, then stores it back in nSeq. clear
 * resets most fields.
 */
package com.calleza.basealgorithm.database

import com.calleza.basealgorithm.util.SdkConfigs
import com.calleza.basealgorithm.util.SdkTools
import javax.net.ssl.SSLContext

class IWallMemoryCaches private constructor() {

    var sslContext: SSLContext? = null

    @get:JvmName("getnSeq")
    @set:JvmName("setnSeq")
    var nSeq: Int = 0

    var bleNseq: Int = 0

    var sessionKey: ByteArray? = null
        private set

    var rand1: ByteArray? = null

    var rand2: ByteArray? = null

    var mk1: ByteArray? = null

    var vK2: ByteArray? = null

    var cmd: ByteArray? = null

    var returnCmd: ByteArray? = null

    var lastCrc: ByteArray? = null

    /**
     * sslContext and lastCrc keep their values.
     */
    fun clear() {
        nSeq = 0
        bleNseq = 0
        sessionKey = null
        rand1 = null
        rand2 = null
        mk1 = null
        vK2 = null
        cmd = null
        returnCmd = null
    }

    companion object {
        @Volatile
        private var instance: IWallMemoryCaches? = null

        fun getInstance(): IWallMemoryCaches? {
            if (instance == null) {
                synchronized(IWallMemoryCaches::class.java) {
                    if (instance == null) instance = IWallMemoryCaches()
                }
            }
            return instance
        }
    }

    /**
     * The first call picks two random bytes, mapping 0,0 to 0,1. Later calls add 1 when bleNseq is
     * 0.
     */
    fun getBytesNseqAdd(cmdId:ByteArray?, bleNseq: Int): ByteArray {
        return if (this.nSeq == 0) {
            // 首次使用随机序号，避免为0
            var randomNseq = SdkTools.getRand(2)
            if (randomNseq.contentEquals(byteArrayOf(0, 0))) {
                randomNseq = byteArrayOf(0, 1)
            }
            this.nSeq = SdkTools.byte2ToInt(randomNseq)
            randomNseq
        } else {
            when {
                bleNseq==0->{
                    this.nSeq+=1
                }
                // The peer is behind, e.g. nSeq 5 and bleNseq 3: other commands go to 6, while
                // data transmission keeps 5.
                bleNseq < instance!!.nSeq -> {
                    if(!cmdId.contentEquals(SdkConfigs.CMD_DATA_TRANSMISSION)){
                        this.nSeq = getInstance()!!.nSeq + 1
                    }
                }
                // E.g. nSeq 5 and bleNseq 7: data transmission takes 7, while other commands take
                // 8.
                this.nSeq != bleNseq + 1 -> {
                    this.nSeq = if (cmdId.contentEquals(SdkConfigs.CMD_DATA_TRANSMISSION)) {
                        bleNseq
                    } else {
                        bleNseq + 1
                    }
                }
                else -> {
                    if (!cmdId.contentEquals(SdkConfigs.CMD_DATA_TRANSMISSION)) {
                        this.nSeq = this.nSeq + 1
                    }
                }
            }
            // Wrapping to 1 keeps the value within two bytes and skips 0.
            if (this.nSeq > 65535) this.nSeq = 1
            SdkTools.intTo2Byte(this.nSeq)
        }
    }

    fun setSessionAndMacKey(sessionAndMacKey: ByteArray?) {
        this.sessionKey = sessionAndMacKey
    }

}

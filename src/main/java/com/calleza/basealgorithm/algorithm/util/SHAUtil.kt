/*
 * Exposes a SHA-256 digest through the companion object Instance, callable as SHAUtil.BCSHA256.
 */
package com.calleza.basealgorithm.algorithm.util

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

class SHAUtil {
    companion object Instance{
        /**
         * Null or empty input gives null; otherwise a fresh MessageDigest returns 32 bytes.
         */
        fun BCSHA256(str: ByteArray?): ByteArray? {
            if (str == null || str.size == 0) {
                return null
            }
            try {
                val instance = MessageDigest.getInstance("SHA-256")
                instance.update(str)
                return instance.digest()
            } catch (e: NoSuchAlgorithmException) {
                e.printStackTrace()
            }
            return null
        }
    }
}

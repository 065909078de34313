/*
 * Computes HMAC-SHA256 tags from a caller-supplied key and generates random keys through
 * KeyGenerator. Both methods return null on the failures they catch instead of throwing.
 */
package com.calleza.basealgorithm.algorithm.util

import java.security.GeneralSecurityException
import java.security.Key
import java.security.NoSuchAlgorithmException
import javax.crypto.KeyGenerator
import javax.crypto.Mac
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

/**
 * Hmac加密算法
 *
 */
object HMACUtil {
    /**
     * Null or empty data or key returns null before any crypto runs; otherwise the result is a
     * 32-byte tag, the SHA-256 output size.
     */
    fun encodeHmac(data: ByteArray?, key: ByteArray?): ByteArray? {
        if (data == null || data.size < 1) {
            return null
        }
        if (key == null || key.size < 1) {
            return null
        }
        try {
            val secretKey: Key = SecretKeySpec(key, "HmacSHA256") //用给定的密钥构造出一个密钥
            val mac = Mac.getInstance(secretKey.algorithm) //根据给定的算法HmacSHA256来返回实现Mac的对象
            mac.init(secretKey) //初始化这个Mac对象，以便与给定密钥secretkey一起使用
            return mac.doFinal(data) //处理data 中剩余的字节，完成操作。
        } catch (e: GeneralSecurityException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * type is a KeyGenerator algorithm name such as "HmacSHA256". An unknown name is caught and
     * gives null, but a null type makes getInstance throw NullPointerException, which is not
     * caught.
     */
    fun initHmacKey(type: String?): ByteArray? {
        var secretKey: SecretKey
        try {
            val generator = KeyGenerator.getInstance(type) //返回实现生成 sercet的对象  KeyGenerator
            secretKey = generator.generateKey() //生成密钥
            return secretKey.encoded
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        return null
    }
}

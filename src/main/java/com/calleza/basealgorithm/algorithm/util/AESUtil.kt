/*
 * Wraps javax.crypto AES in CTR, ECB and CBC modes, building a fresh Cipher on each call and
 * processing the whole input in one doFinal, so calls share no state. The key length picks
 * AES-128, 192 or 256 (16, 24 or 32 bytes), and any other length fails in cipher.init. Failures
 * are printed and returned as null rather than thrown, so callers must null-check every result.
 */
package com.calleza.basealgorithm.algorithm.util

import android.util.Log
import java.security.GeneralSecurityException
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object AESUtil {

    /**
     * AES对称加密、解密
     * AES/CTR/NoPadding
     */

    fun EncryptCTR(sSrc : ByteArray? , sKey : ByteArray?, iv : ByteArray?) : ByteArray?{
        // Each guard throws a plain Exception only so the catch below turns null or empty input
        // into a null return; the message text is just printed.
        try {
            if (sSrc == null || sSrc.size < 1) {
                throw Exception("请输入密文")
            }
            if (sKey == null || sKey.size < 1) {
                throw Exception("请输入密钥")
            }
            if (iv == null || iv.size < 1) {
                throw Exception("请输入初始向量")
            }

            val skeySpec = SecretKeySpec(sKey, "AES")
            // CTR with NoPadding keeps the length, so a 5-byte input yields 5 bytes. The IV must
            // be 16 bytes, or init throws and the result is null.
            val cipher = Cipher.getInstance("AES/CTR/NoPadding")
            //偏移量参数
            val ivParameterSpec = IvParameterSpec(iv)
            //使用加密模式初始化 密钥
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec,ivParameterSpec)
            //按单部分操作加密或解密数据，或者结束一个多部分操作。
            return cipher.doFinal(sSrc)

        } catch (ex : Exception) {
            ex.printStackTrace()
        }
        return null
    }

    /**
     * Mirrors EncryptCTR with DECRYPT_MODE. In CTR both directions XOR the same keystream, so the
     * same key and IV must be reused to recover the input.
     */
    fun DecryptCTR(sSrc: ByteArray?, sKey: ByteArray?, iv: ByteArray?): ByteArray? {
        try {
            if (sSrc == null || sSrc.size < 1) {
                throw Exception("请输入密文")
            }
            if (sKey == null || sKey.size < 1) {
                throw Exception("请输入密钥")
            }
            if (iv == null || iv.size < 1) {
                throw Exception("请输入初始向量")
            }

            val skeySpec = SecretKeySpec(sKey, "AES")
            val cipher = Cipher.getInstance("AES/CTR/NoPadding")
            //偏移量参数
            val ivParameterSpec = IvParameterSpec(iv)
            //使用解密模式初始化 密钥
            cipher.init(Cipher.DECRYPT_MODE, skeySpec,ivParameterSpec)//使用密钥初始化，设置为解密模式
            //按单部分操作加密或解密数据，或者结束一个多部分操作。
            return cipher.doFinal(sSrc)

        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return null
    }

    /**
     * AES对称加密、解密
     * AES/ECB/PKCS5Padding 加密数据长度没有要求,可以超过密钥长度，不需要是16的整数倍。
     */
    //加密
    fun EncryptECB(sSrc: ByteArray?, sKey: ByteArray?): ByteArray? {
        try {
            // The !! runs before any check, so null input throws NullPointerException here, which
            // the catch turns into null. A null sKey fails in SecretKeySpec and also ends as null.
            Log.e("===", "src " + sSrc!!.size)
            if (sSrc.size < 1) {
                throw Exception("请输入明文")
            }
            val skeySpec = SecretKeySpec(sKey, "AES")
            // PKCS5 padding rounds up to the next 16-byte block and always adds at least one byte,
            // so 20 bytes become 32 and 16 bytes also become 32.
            val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")   //"算法/模式/补码方式"
            //使用加密模式初始化 密钥
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec)
            //按单部分操作加密或解密数据，或者结束一个多部分操作。
            return cipher.doFinal(sSrc)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return null
    }

    //解密
    fun DecryptECB(sSrc: ByteArray?, sKey: ByteArray?): ByteArray? {
        // Null or empty input or key returns null directly. Only GeneralSecurityException is
        // caught, which covers bad padding and ciphertext lengths that are not a multiple of 16.
        try {
            if (sSrc == null) {
                return null
            }
            if (sSrc != null && sSrc.size < 1) {
                return null
            }
            if (sKey == null || sKey.size < 1) {
                return null
            }
            val skeySpec = SecretKeySpec(sKey, "AES")
            val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding") //"算法/模式/补码方式"
            cipher.init(Cipher.DECRYPT_MODE, skeySpec) //使用密钥初始化，设置为解密模式
            return cipher.doFinal(sSrc)
        } catch (e: GeneralSecurityException) {
            e.printStackTrace()
            return null
        }
    }


    /**
     * AES对称加密、解密 AES/CBC/PKCS5Padding
     */
    //AES/CBC/PKCS5Padding加密
    fun encryptCBC(sSrc: ByteArray?, sKey: ByteArray?, ivByte: ByteArray?): ByteArray? {
        // Stays null unless doFinal completes, so any failure above returns null.
        var encrypted: ByteArray? = null
        try {
            if (sSrc == null || sSrc.size < 1) {
                throw Exception("请输入密文")
            }
            if (sKey == null || sKey.size < 1) {
                throw Exception("请输入密钥")
            }
            if (ivByte == null || ivByte.size < 1) {
                throw Exception("请输入初始向量")
            }
            val skeySpec = SecretKeySpec(sKey, "AES")
            // CBC needs a 16-byte IV, and decryptCBC must be given the same key and IV.
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            val iv = IvParameterSpec(ivByte)
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv)
            encrypted = cipher.doFinal(sSrc)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return encrypted
    }



    //AES/CBC/PKCS5Padding解密
    fun decryptCBC(str: ByteArray?, key: ByteArray?, iv: ByteArray?): ByteArray? {
        try {
            if (str == null || str.size < 1) {
                throw Exception("请输入密文")
            }
            if (key == null || key.size < 1) {
                throw Exception("请输入密钥")
            }
            if (iv == null || iv.size < 1) {
                throw Exception("请输入初始向量")
            }
            val skeySpec = SecretKeySpec(key, "AES")
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            val ips = IvParameterSpec(iv)
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, ips)

            // A wrong key or IV usually breaks the padding check and throws BadPaddingException,
            // which is caught and gives null.
            return cipher.doFinal(str)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return null
    }

}

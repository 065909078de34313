/*
 * Hashes a byte array with SM3Digest and returns the digest as a hex string through
 * TransitionUtil; both encrypt overloads give the same result.
 */
package com.calleza.basealgorithm.algorithm.sm;

import com.calleza.basealgorithm.util.TransitionUtil;

public class SM3Utils {

    /**
     * 返回16进制结果
     */
    public static String encrypt(byte[] data) {
        byte[] hash = encryptInner(data);
        return TransitionUtil.byte2HexStr(hash);
    }

    /**
     * 返回16进制结果，flag 参数未使用
     */
    public static String encrypt(byte[] data, boolean flag) {
        byte[] hash = encryptInner(data);
        return TransitionUtil.byte2HexStr(hash);
    }

    /**
     * data must not be null; an empty array still produces a full 32-byte digest.
     */
    private static byte[] encryptInner(byte[] data) {
        SM3Digest sm3 = new SM3Digest();
        sm3.update(data, 0, data.length);
        byte[] md = new byte[sm3.getDigestSize()];
        sm3.doFinal(md, 0);
        return md;
    }
}

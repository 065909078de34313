/*
 * Thin wrappers over HexUtil and String.format.
 */
package com.calleza.basealgorithm.util;

/**
 * 进制转换工具
 */
public class TransitionUtil {

    public static String byte2HexStr(byte[] b) {
        return HexUtil.BytesToHexStr(b);
    }

    /**
     * 十进制转两位十六进制字符串
     */
    public static String str10To16(int value) {
        // Only the low byte is kept: 256 gives "00", and -1 gives "FF".
        return String.format("%02X", value & 0xFF);
    }
}

/*
 * Encoding splits each byte into two nibbles and looks both up in DIGITS_UPPER. Decoding reads
 * characters in pairs, with the first as the high nibble.
 */
package com.calleza.basealgorithm.util;

/**
 * 十六进制字符串与字节数组互转（大写输出，解析时大小写均可）
 */
public class HexUtil {

    private static final char[] DIGITS_UPPER = "0123456789ABCDEF".toCharArray();

    public static byte[] hexStringToBytes(String hexString) {
        if (hexString == null || hexString.isEmpty()) {
            // Null or empty input gives an empty array; other input is trimmed at both ends before
            // decoding.
            return new byte[0];
        }
        return decodeHex(hexString.trim().toCharArray());
    }

    /**
     * 非十六进制字符按0处理，奇数长度时忽略最后一个字符（如默认值"-1"）
     */
    public static byte[] decodeHex(char[] data) {
        byte[] out = new byte[data.length / 2];
        for (int i = 0; i < out.length; i++) {
            // "a1" gives 0xA1, and "3G" gives 0x30 because G reads as 0.
            out[i] = (byte) ((toDigit(data[2 * i]) << 4) | toDigit(data[2 * i + 1]));
        }
        return out;
    }

    public static String BytesToHexStr(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(DIGITS_UPPER[(b & 0xF0) >>> 4]).append(DIGITS_UPPER[b & 0x0F]);
        }
        return sb.toString();
    }

    public static String formatHexString(byte[] data) {
        return BytesToHexStr(data);
    }

    private static int toDigit(char ch) {
        // Character.digit returns -1 for a non-hex character, and max turns that into 0.
        return Math.max(Character.digit(ch, 16), 0);
    }
}

/*
 * Static helpers convert between strings, bytes and big-endian integers, and also produce MD5
 * digests and random bytes. The methods share no state. The encoders (intTo2Byte, intToBytes,
 * shortToBytes, longToBytes) write the most significant byte first, and the decoders read bytes in
 * that same order.
 */
package com.calleza.basealgorithm.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class SdkTools {

    public static String BytesToString(byte[] bytes) {
        // Stays null if decoding throws, so callers must handle a null result.
        String str =null;
        try {
            str = new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return str;
    }

    public static byte[] MD5Code(String data) {

       // Starts as 16 random bytes, the same length as an MD5 digest, and is kept only if
       // getInstance throws NoSuchAlgorithmException.
       byte[] result = getRand(16);
        try {
            MessageDigest m = MessageDigest.getInstance("MD5");
            // getBytes() with no argument uses the platform default charset, unlike StringToBytes,
            // which fixes UTF-8.
            m.update(data.getBytes());
            result = m.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static byte[] StringToBytes(String string) {
        byte[] result = null;
        try {
            result = string.getBytes("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static int byte2ToInt(byte[] res) {
        // Reads res[0] as the high byte and res[1] as the low byte, giving 0..65535; e.g. {0x01,
        // 0xFF} gives 256 + 255 = 511.
        return (res[1] & 0xff) | ((res[0] << 8) & 0xff00); // | 表示按位或
    }

    public static long bytesToInt(byte[] src) {
        // Big-endian unsigned read of src[0..3]; the int sum can pass 2^31 and turn negative, but
        // the final mask restores the unsigned value, e.g. {0xFF, 0, 0, 0} gives 4278190080.
        return ((src[0] &0xFF)*16777216 + (src[1] & 0xFF)*65536 + (src[2] & 0xFF)*256
                + (src[3] & 0xFF)*1) & 0xFFFFFFFFL;
    }

    public static long bytesToLong(byte[] b){
        long temp = 0;
        long res = 0;
        for (int i = 0; i < b.length; i++) {
            // Shifting before OR-ing each byte makes b[0] the most significant; with more than 8
            // bytes the earliest ones shift out, and an empty array gives 0.
            res <<= 8;
            temp = b[i] & 0xff;
            res |= temp;
        }
        return res;
    }

    public static byte[] longToBytes(long values) {
        byte[] buffer = new byte[8];
        for (int i = 0; i < 8; i++) {
            // offset steps through 56, 48, ..., 0, so buffer[0] gets the top byte; e.g. 258 gives
            // six zero bytes followed by 0x01, 0x02.
            int offset = 64 - (i + 1) * 8;
            buffer[i] = (byte) ((values >> offset) & 0xff);
        }
        return buffer;
    }

    /**
     * 获得随机数
     *
     * @param size
     *            长度
     */
    public static byte[] getRand(int size) {
        // Returns size bytes from SecureRandom's static seed generator.
        return SecureRandom.getSeed(size);
    }



    /**
     * 获得32字节 16字节 随机数 + 16字节 随机数
     */
    public static byte[] getRand32(){
        byte[] result = new byte[32] ;
        byte[] s1 = getRand(16) ;
        byte[] s2 = getRand(16) ;
        // The two independent 16-byte draws fill the first and second halves of the result.
        System.arraycopy(s1,0,result,0,16);
        System.arraycopy(s2,0,result,16,16);
        return result ;
    }
    /**
     * 两个字节
     *
     * @param res
     *            int值
     * @return 返回byte
     */
    public static byte[] intTo2Byte(int res) {
        // Keeps only the low 16 bits, so 0x12345 becomes {0x23, 0x45}.
        return new byte[] { (byte) ((res & 0xff00) >> 8),
                (byte) (res & 0xff) };
    }

    /**
     * 4个字节
     *
     * @param res
     *            int值
     * @return 返回byte
     */
    public static byte[] intToBytes(int res) {
        // For a negative value, >> 24 copies the sign bit into the upper bits, but the byte cast
        // keeps only the low 8 bits, so 0x80000001 still gives {0x80, 0, 0, 1}.
        return new byte[] { (byte) ((res & 0xff000000) >> 24),
                (byte) ((res & 0xff0000) >> 16),
                (byte) ((res & 0xff00) >> 8),
                (byte) (res & 0xff) };
    }

    public static byte[] shortToBytes(short res) {
        // The short is sign-extended to int before masking; 0xff00 still picks bits 8 to 15, so
        // (short) -2 gives {0xFF, 0xFE}.
        return new byte[] { (byte) ((res & 0xff00) >> 8),
                (byte) (res & 0xff) };
    }





}

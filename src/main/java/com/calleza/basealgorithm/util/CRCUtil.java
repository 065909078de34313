/*
 * Computes checksums for byte arrays. The main one is a bitwise, MSB-first CRC-16 with polynomial
 * 0x1021 and a zero start value (the XMODEM form), offered in whole-array, ranged, hex-string and
 * printing variants. A big-endian CRC32 comes from java.util.zip. isPassCRC checks a frame whose
 * last two bytes carry that CRC-16, and setParamCRC produces those two bytes.
 */
package com.calleza.basealgorithm.util;

import java.util.zip.CRC32;

public class CRCUtil {

	/**
	 * 计算CRC的基数
	 */
	private static final int CRC_VALUE = 0x1021;

	/**
	 * For ASCII 123456789 the result is 0x31C3; an empty array returns 0.
	 */
	public static int CRC16_XMODEM(byte[] arr_buff) {
		int POLY = 0x1021;
		int crc = 0x0000;

		for (int b : arr_buff) {
			for (int i = 0; i < 8; i++) {
				boolean bit = ((b >> (7 - i) & 1) == 1);
				boolean c15 = ((crc >> 15 & 1) == 1);
				// crc is never masked inside the loop, so bits above 15 pile up and later fall off
				// the int; only bit 15 is read, and the final mask keeps the low 16 bits, which
				// stay unaffected.
				crc <<= 1;
				if (c15 ^ bit)
					crc ^= POLY;
			}
		}
		return (crc ^ 0x0000) & 0xFFFF;
	}

	public static int CRC_XModem(byte[] bytes) {
		int crc = 0;
		int polynomial = 0x1021;
		for (int index = 0; index < bytes.length; index++) {
			byte b = bytes[index];
			for (int i = 0; i < 8; i++) {
				boolean bit = ((b >> (7 - i) & 1) == 1);
				boolean c15 = ((crc >> 15 & 1) == 1);
				crc <<= 1;
				if (c15 ^ bit)
					crc ^= polynomial;
			}
		}
		crc &= 0xffff;
		return crc;
	}

	public static String GetCRC_XMODEM_Str(byte[] bytes) {
		// No zero padding and lowercase: a CRC of 0x0A3F becomes a3f.
		return Integer.toHexString(CRC16_XMODEM(bytes));
	}
	
	/**
	 * 计算CRC校验码
	 * 
	 * @param bytes 字节数组
	 * @param start 开始索引
	 * @param length 长度
	 * @return 字节校验码
	 */
	private static int calcCRC(byte[] bytes, int start, int length) {
		int crc = 0;
		// Covers bytes[start] up to but not including bytes[start + length].
		int len = start + length;
		for (int index = start; index < len; index++) {
			byte b = bytes[index];
			for (int i = 0; i < 8; i++) {
				boolean bit = ((b >> (7 - i) & 1) == 1);
				boolean c15 = ((crc >> 15 & 1) == 1);
				crc <<= 1;
				if (c15 ^ bit)
					crc ^= CRC_VALUE;
			}
		}

		crc &= 0xffff;
		return crc;
	}

	/**
	 * 计算整个数组的CRC校验码并打印
	 * 
	 * @param buf 字节数组
	 * @param len 未使用
	 * @return 校验码
	 */
	public static int crc_16_CCITT(byte[] buf, int len) {

		int i, j, x = 0x0000;

		for (i = 0; i < buf.length; ++i) {
			for (j = 0; j < 8; j++) {
				
				
				boolean bit = (((buf[i]) >> (7 - j) & 1) == 1);
				boolean c15 = ((x >> 15 & 1) == 1);

				
				x = x << 1;
				if (c15 ^ bit) {
					x = x ^ CRC_VALUE;
				}
			}
		}

		// 获得结果
		int result = x & 0xffff;
		String strCrc;
		
 
		strCrc = Integer.toHexString(result).toUpperCase();

		System.out.println(strCrc);
		
		return result;

	}

	/**
	 * crc32校验
	 * @param data
	 * @return
	 */
	public static byte[] getCRC32(byte[] data){
		byte[] b = new byte[4];
		CRC32 crc32 = new CRC32();
		crc32.update(data);
		// Big-endian: a CRC32 of 0xCBF43926 yields bytes CB F4 39 26.
		b[3] = (byte)(crc32.getValue() & 0xff);
		b[2] = (byte)((crc32.getValue() & 0xff00) >> 8);
		b[1] = (byte)((crc32.getValue() & 0xff0000) >> 16);
		b[0] = (byte)((crc32.getValue() & 0xff000000) >> 24);
		return b;
	}
	
	/**
	 * crc校验
	 * 
	 * @param received
	 *            待校验数组，末尾两字节为校验码
	 * @param length
	 *            末尾不参与计算的字节数
	 * @return 是否通过校验
	 */
	public static boolean isPassCRC(byte[] received, int length) {
		// Skips the first byte: with 10 bytes and length 2, indexes 1 to 7 are checked against
		// bytes 8 and 9, and the comparison always uses the last two bytes whatever length is.
		int calculatedCRC = calcCRC(received, 1, received.length - length - 1);
		byte crcH = (byte) ((calculatedCRC >> 8) & 0xFF);
		byte crcL = (byte) (calculatedCRC & 0xFF);

		int len = received.length;
		byte rcCrcH = received[len - 2];
		byte rcCrcL = received[len - 1];

		return crcH == rcCrcH && crcL == rcCrcL;
	}

	/**
	 * 设置参数crc校验码
	 * 
	 * @param src
	 *            源字节码
	 * @return 校验码字节码
	 */
	public static byte[] setParamCRC(byte[] src) {
		// Also prints the CRC to standard output, since crc_16_CCITT does.
		int crc = crc_16_CCITT(src, src.length);
		byte crcH = (byte) ((crc >> 8) & 0xFF);
		byte crcL = (byte) (crc & 0xFF);
		byte[] dst = new byte[] { crcH, crcL };
		return dst;
	}

}

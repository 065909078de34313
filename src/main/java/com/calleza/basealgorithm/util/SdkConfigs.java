/*
 * Holds static constants shared across the SDK: two key strings, a 16-byte AES initialisation
 * vector, and two-byte Bluetooth command codes, each labelled by purpose.
 */
package com.calleza.basealgorithm.util;

/**
 * Only the array references are final; every caller reads the same array instances, so writing
 * into one changes it for all users of the class.
 */
public class SdkConfigs {

	/**
	 * 默认秘钥
	 */

	public static final String skey = "SKEY_PLACEHOLDER";


	/**
	 * 16进制字符串秘钥
	 */
	public static final String aKey = "AKEY_PLACEHOLDER" ;
	/**
	 * AES 加解密偏移量 - 16个字节 “1”
	 */
	public static final byte[] IV = new byte[]{
			0x31, 0x31, 0x31, 0x31,
			0x31, 0x31, 0x31, 0x31,
			0x31, 0x31, 0x31, 0x31,
			0x31, 0x31, 0x31, 0x31
	} ;

	/**
	 * 蓝牙通讯指令
	 */

	// 手机校验
	public static final byte[] CMD_BLE_CONFIRM = new byte[] { 0x00, 0x01 };
	//信息交互
	public static final byte[] CMD_INFO_EXCHANGE = new byte[] { 0x00, 0x02 };
	//身份认证
	public static final byte[] CMD_IDENTITY_AUTH = new byte[] { 0x00, 0x03 };

	//DK验证
	public static final byte[] CMD_DK_VERIFY = new byte[]{ 0x00,0x04};

	// 授权码认证
	public static final byte[] CMD_AUTH_KEY = new byte[] { 0x00, 0x05 };

	//中间值交换
	public static final byte[] CMD_SESSION_KEY = new byte[]{0x00,0x06};

	//会话密钥传递
	public static final byte[]CMD_SESSION_SEND = new byte[]{0x00,0x07};

	// 认证指令传递结果
	public static final byte[] CMD_CONTROL_RESULT = new byte[]{ 0x01, 0x01 };
	// 基础数据传输
	public static final byte[] CMD_DATA_TRANSMISSION = new byte[]{ 0x01, 0x02 };
	// 标定
	public static final byte[] CMD_BLE_DEMARCATE = new byte[]{ 0x02, 0x01 };
	// 错误码
	public static final byte[] CMD_ERROR = new byte[]{ (byte) 0xFF, 0x01 };




}

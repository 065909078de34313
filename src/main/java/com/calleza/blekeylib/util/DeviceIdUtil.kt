/*
 * Derives a device identifier by hashing the ANDROID_ID together with the build fingerprint, so
 * the same two inputs always give the same value.
 */
package com.calleza.blekeylib.util

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings
import java.security.MessageDigest

/**
 * 设备ID：ANDROID_ID 与设备指纹的 SHA-256，64 位十六进制，同一设备不变
 */
object DeviceIdUtil {

    @SuppressLint("HardwareIds")
    @JvmStatic
    fun getDeviceId(context: Context): String {
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        // A null ANDROID_ID is written into the source as the text null by string interpolation,
        // and the hash is still made.
        val source = "$androidId|${Build.FINGERPRINT}"
        return HexUtil.BytesToHexStr(MessageDigest.getInstance("SHA-256").digest(source.toByteArray()))
    }
}

/*
 * Supplies the phone's brand and model from Build, and the fixed system name Android.
 */
package com.calleza.blekeylib.util

import android.os.Build

/**
 * 手机系统信息
 */
object SystemUtil {

    @JvmStatic
    fun getDeviceBrand(): String = Build.BRAND

    @JvmStatic
    fun getSystemModel(): String = Build.MODEL

    @JvmStatic
    fun getSystemName(): String = "Android"
}

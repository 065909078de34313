/*
 * Reports whether the device has a connected network, asking ConnectivityManager afresh on each
 * read.
 */
package com.calleza.blekeylib.util

import android.content.Context
import android.net.ConnectivityManager

/**
 * 网络连接状态
 */
class ConnectIntentUtil(private val context: Context) {

    @Suppress("DEPRECATION")
    val isConnectingToInternet: Boolean
        get() {
            // A null service or no active network both end in false rather than an exception.
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            return manager?.activeNetworkInfo?.isConnected == true
        }
}

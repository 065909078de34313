/*
 * Holds process-wide state in one lazily created singleton: network settings, keys, an SSL
 * context, a BLE sequence number and status flags. Only instance creation is synchronized; the
 * vars are read and written directly.
 */
package com.calleza.blekeylib.database

import java.util.HashMap
import javax.net.ssl.SSLContext

class MemoryCache private constructor() {

    companion object {

        /**
         * Volatile lets other threads see the published instance without locking.
         */
        @Volatile
        private var instance: MemoryCache? = null

        fun getInstance(): MemoryCache {
            // Double-checked: the recheck under the lock stops two racing threads from each
            // creating an instance.
            return instance ?: synchronized(MemoryCache::class.java) {
                instance ?: MemoryCache().also { instance = it }
            }
        }
    }
    /**
     * 请求header
     */
    var requestHeader: HashMap<*, *>? = null

    /**
     * 基础url
     */
    var baseUrl: String? = null

    /**
     * accessKey
     */
    var accessKey: String? = null

    /**
     * secretKey
     */
    var secretKey: String? = null

    /**
     * sslContext
     */
    var sslContext: SSLContext? = null

    /**
     * 敏感信息秘钥
     */
    var sensitiveKey: ByteArray? = null

    /**
     * ble nseq
     */
    var bleNseq: Int = 0

    //标记鉴权验证状态
    var isAuthVerifyState: Boolean = false

    //标记常联状态
    var isOpenKeepLive: Boolean = false

    //标记ble连接状态
    var isBleConnectState: Boolean = false

    //标记是否为第一次唤醒
    var isFirstWakeUp: Boolean? = null

    //标记是否为普通扫描
    var isCommonScand: Boolean? = false

    //标记是否正在扫描
    var isScanState: Boolean = false

}

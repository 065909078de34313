/*
 * Carries an Android Application, a request base URL, an SSL context, a log switch, a user id,
 * request headers and an access and secret key pair. Values are gathered on the nested Builder,
 * obtained with aDkConfiguration() or its public constructor, through setters that return the
 * builder for chaining. Its build method then assigns each value into a new DkConfiguration. Unset
 * fields stay null and isLog stays false.
 */
package com.calleza.blekeylib.entity

import android.app.Application
import java.util.HashMap
import javax.net.ssl.SSLContext

/**
 * 配置信息
 */

class DkConfiguration {
    /**
     * Application
     */
    var application: Application? = null

    /**
     * 请求根路径
     */
    var baseUrl: String? = null

    /**
     * ssl认证
     */
    var sslContext: SSLContext? = null

    /**
     * 是否显示Log
     */
    var isLog = false

    /**
     * 用户id
     */
    var userId: String? = null

    /**
     * 请求头
     */
    var requestHeader: HashMap<String, String>? = null

    /**
     * 访问key
     */
    var accessKey: String? = null

    /**
     * 访问秘钥
     */
    var secretKey: String? = null

    class Builder {
        companion object {
            fun aDkConfiguration(): Builder = Builder()
        }

        private var application: Application? = null
        private var baseUrl: String? = null
        private var sslContext: SSLContext? = null
        private var isLog = false
        private var userId: String? = null
        private var requestHeader: HashMap<String, String>? = null
        private var accessKey: String? = null
        private var secretKey: String? = null

        fun application(application: Application?): Builder {
            this.application = application
            return this
        }

        fun userId(userId: String?): Builder {
            this.userId = userId
            return this
        }

        fun baseUrl(baseUrl: String?): Builder {
            this.baseUrl = baseUrl
            return this
        }

        /**
         * The map is stored by reference, and build hands that same instance on, so changing it
         * afterwards also changes the headers seen through the built configuration.
         */
        fun requestHeader(requestHeader: HashMap<String, String>?): Builder {
            this.requestHeader = requestHeader
            return this
        }

        fun isLog(isLog: Boolean): Builder {
            this.isLog = isLog
            return this
        }

        /**
         * Like the Application, the SSLContext is passed on as the same object, not a copy.
         */
        fun sslContext(sslContext: SSLContext?): Builder {
            this.sslContext = sslContext
            return this
        }

        fun accessKey(accessKey: String?): Builder {
            this.accessKey = accessKey
            return this
        }

        fun secretKey(secretKey: String?): Builder {
            this.secretKey = secretKey
            return this
        }


        /**
         * No field is validated or required; for example, calling only baseUrl(...) and then
         * build() yields a configuration whose application, sslContext and keys are all null.
         */
        fun build(): DkConfiguration {
            val dkConFiguration = DkConfiguration()
            dkConFiguration.application = application
            dkConFiguration.sslContext = sslContext
            dkConFiguration.isLog = isLog
            dkConFiguration.userId = userId
            dkConFiguration.requestHeader = requestHeader
            dkConFiguration.baseUrl = baseUrl
            dkConFiguration.accessKey = accessKey
            dkConFiguration.secretKey = secretKey
            return dkConFiguration
        }
    }
}

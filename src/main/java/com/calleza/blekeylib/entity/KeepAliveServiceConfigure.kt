/*
 * Holds the title, context text, integer icon and Application for a keep-alive service. These are
 * built through a Builder whose setters chain and whose build copies all four values into a new
 * instance.
 */
package com.calleza.blekeylib.entity

import android.app.Application

class KeepAliveServiceConfigure {
    var title: String? = null
    var context: String? = null
    var icon = 0
    var application: Application? = null

    /**
     * The private constructor leaves aKeepAliveServiceConfigure() as the only way to get a
     * builder; unset values come out as null, or as 0 for icon.
     */
    class Builder private constructor() {
        companion object {
            fun aKeepAliveServiceConfigure(): Builder = Builder()
        }
        private var title: String? = null
        private var context: String? = null
        private var icon = 0
        private var application: Application? = null
        fun application(application: Application?): Builder {
            this.application = application
            return this
        }

        fun title(title: String?): Builder {
            this.title = title
            return this
        }

        fun context(context: String?): Builder {
            this.context = context
            return this
        }

        fun icon(icon: Int): Builder{
            this.icon = icon
            return this
        }

        fun build(): KeepAliveServiceConfigure{
            val keepAliveServiceConfigure = KeepAliveServiceConfigure()
            keepAliveServiceConfigure.application = application
            keepAliveServiceConfigure.context = context
            keepAliveServiceConfigure.icon = icon
            keepAliveServiceConfigure.title = title
            return keepAliveServiceConfigure
        }
    }
}

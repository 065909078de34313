/*
 * Holds Bluetooth LE link settings: MTU limits, a service UUID, read and write UUIDs, and scan and
 * send timeouts, all mutable, with 0 or null as defaults. The nested bleBuilder collects the same
 * values through chained setters that each return the builder itself. Its build method then copies
 * every value into a new BleConfiguration.
 */
package com.calleza.blekeylib.entity

class BleConfiguration {
    /**
     * 合法MTU长度
     */
    var validMTULength = 0

    /**
     * 最大MTU长度
     */
    var maxMTULength = 0

    /**
     * 服务端UUID
     */
    var serviceUUID: String? = null

    /**
     * 参数读取UUID
     */
    var readUUID: String? = null

    /**
     * 参数下发UUID
     */
    var writeUUID: String? = null

    /**
     * 扫描超时时间
     */
    var scanTimeOut = 0

    /**
     * 下发超时时间
     */
    var sendTimeOut = 0

    /**
     * Obtainable by its public constructor or by builder(); each build call makes a fresh
     * BleConfiguration, so one builder can produce several independent configurations.
     */
    class bleBuilder {
        companion object {
            fun builder():  bleBuilder = bleBuilder()
        }
        private var validMTULength = 0
        private var MaxMTULength = 0
        private var serviceUUID: String? = null
        private var readUUID: String? = null
        private var writeUUID: String? = null
        private var scanTimeOut = 0
        private var sendTimeOut = 0


        fun validMTULength(validMTULength: Int): bleBuilder {
            this.validMTULength = validMTULength
            return this
        }

        /**
         * Feeds maxMTULength on the built object; no check ties it to validMTULength, so a valid
         * length above the maximum passes through unchanged.
         */
        fun MaxMTULength(MaxMTULength: Int): bleBuilder {
            this.MaxMTULength = MaxMTULength
            return this
        }

        fun serviceUUID(serviceUUID: String?): bleBuilder {
            this.serviceUUID = serviceUUID
            return this
        }

        fun readUUID(readUUID: String?): bleBuilder {
            this.readUUID = readUUID
            return this
        }

        fun writeUUID(writeUUID: String?): bleBuilder {
            this.writeUUID = writeUUID
            return this
        }

        fun scanTimeOut(scanTimeOut: Int): bleBuilder {
            this.scanTimeOut = scanTimeOut
            return this
        }

        fun sendTimeOut(sendTimeOut: Int): bleBuilder {
            this.sendTimeOut = sendTimeOut
            return this
        }

        /**
         * Any setter left uncalled leaves 0 for the numbers and null for the UUID strings.
         */
        fun build(): BleConfiguration {
            val bleConfiguration = BleConfiguration()
            bleConfiguration.scanTimeOut = scanTimeOut
            bleConfiguration.serviceUUID = serviceUUID
            bleConfiguration.writeUUID = writeUUID
            bleConfiguration.sendTimeOut = sendTimeOut
            bleConfiguration.maxMTULength = MaxMTULength
            bleConfiguration.readUUID = readUUID
            bleConfiguration.validMTULength = validMTULength
            return bleConfiguration
        }
    }


}

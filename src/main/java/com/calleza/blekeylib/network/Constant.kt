/*
 * Collects network string constants: a forward endpoint under API, derived from the cached base
 * URL, and a flat set of key names under SP. Both sets sit in companion objects inside nested
 * interfaces, so callers read them as Constant.API.X or Constant.SP.X without any instance.
 */
package com.calleza.blekeylib.network

import com.calleza.blekeylib.database.MemoryCache

interface Constant {


    interface API {
        companion object {
            /**
             * Read once when the companion initializes; it is null if MemoryCache.getInstance()
             * returns null or its baseUrl is null.
             */
            val BASE_URL = MemoryCache.getInstance()?.baseUrl

            /**
             * Built from BASE_URL at that same moment, so a later baseUrl change is not picked up
             * unless this var is reassigned; a null BASE_URL yields "null/v1/dkms/app/forward".
             */
            var API_FORWARD: String = BASE_URL + "/v1/dkms/app/forward"

        }
    }


    interface SP {
        companion object {
            /**
             * These const vals are inlined into callers at compile time, so changing a value
             * requires recompiling its callers.
             */
            const val SP_AUTH_KEY = "auth_key"

            const val SP_IDENTITY_KEY = "identitykey"

            const val SP_COMMUNICATION_KEY = "communicationkey"

            const val SP_PIN = "pin"

            const val SP_TOKEN = "token"

            const val SP_USERMKEY = "userMkey"

            const val SP_USERID = "userId"

            const val SP_VIN = "vin"

            const val SP_WRITEUUID = "writeuuid"

            const val SP_READUUID = "readuuid"

            const val SP_SERVICEUUID = "serviceuuid"

            const val SP_DOMAINNAME = "domainname"

            const val SP_CERTRUSTSTORE = "certruststore"

            const val SP_CERCLIENT = "cerclient"

            const val SP_CERCLIENT_PWD = "cerclientpwd"

            const val SP_SENDTIMEOUT = "sendTimeOut"

            const val SP_DKId = "dkid"

            const val SP_DKMOBILEID = "dkmobileid"

            const val SP_MAXMTULENGTH = "maxmtulength"

            const val SP_VALIDMTULENGTH = "ValidMTULength"

            const val SP_DEMARCATE_CRC = "demarcate_crc"

            const val SP_RSSIDISTANCE = "rssidistance"

            const val SP_BEACONFILTER = "beaconfilter"

            const val SP_AUTHVERIFYSUCCESS = "AuthVerifySuccess"

            const val SP_DKPERMISSION = "dkPermission"

            const val SP_USER_DK = "userdk"

            const val SP_SCANTIMEOUT = "scanTimeOut"

            const val SP_BLECALIBRATION = "bleCalibration"

            const val SP_sm2_privatekey = "sm2_privatekey"

            const val SP_NET_REQUEST_RAND = "net_request_rand"

            const val SP_WAKEUP = "wakepu"

            const val SP_IS_CONTROL_PROCESS = "ControlProcess"

            const val SP_IS_AUTHPROCESS = "AuthProcess"

            const val SP_NOTIFICATIONTITLE = "NotificationTitle"

            const val SP_NOTIFICATIONCONTEXT = "NotificationContext"

            const val SP_NOTIFICATIONPIC = "NotificationPic"

            const val SP_ISWAKEUP = "isWakeup"

            const val SP_DKVERSION = "dk_version"
        }
    }


}

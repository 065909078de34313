/*
 * Holds string key names in the nested SP interface. Interface fields are implicitly public static
 * final, so each is a compile-time constant inlined into callers.
 */
package com.calleza.basealgorithm.util;

public interface Constant {
    interface SP{
        /**
         * Callers pass on the values, not the constant names, so editing a value such as wakepu,
         * or the case of ValidMTULength, changes the key string they use.
         */
        String SP_TOKEN = "token";
        String SP_DKId = "dkid";
        String SP_DOMAINNAME = "domainname";
        String SP_WAKEUP = "wakepu";
        String SP_RSSIDISTANCE = "rssidistance";
        String SP_MAXMTULENGTH = "maxmtulength";
        String SP_BEACONFILTER = "beaconfilter";
        String SP_READUUID = "readuuid";
        String SP_WRITEUUID = "writeuuid";
        String SP_VIN = "vin";
        String SP_IDENTITY_KEY = "identitykey";
        String SP_VALIDMTULENGTH = "ValidMTULength";
        String SP_NOTIFICATIONPIC = "NotificationPic";
        String SP_NOTIFICATIONCONTEXT = "NotificationContext";
        String SP_NOTIFICATIONTITLE = "NotificationTitle";
        String SP_MOBILEID = "mobileid";

        String SP_HTTPS_KEY ="https_key";
        String SP_HTTPS_VALUE ="https_value";
        String SP_CERTRUSTSTORE ="certruststore";
        String SP_CERCLIENT ="cerclient";
        String SP_CERCLIENT_PWD ="cerclientpwd";

        String SP_SERVICEUUID ="serviceuuid";

        String SP_DEMARCATE ="demarcate";
        String SP_DEMARCATE_CRC ="demarcate_crc";

        String SP_IS_CONTROL_PROCESS ="ControlProcess";
        String SP_IS_AUTHPROCESS ="AuthProcess";

        /**
         * Naming styles mix, from lowercase constant names such as SP_sm2_privatekey to camelCase
         * values, so look up each value rather than deriving it from its name.
         */
        String SP_sm2_privatekey ="sm2_privatekey";
         String SP_COMMUNICATION_KEY ="communicationkey";
         String SP_USERID ="userId";

        String SP_USER_DK ="userdk";

        String SP_AUTH_KEY = "auth_key";
        String SP_AUTHVERIFYSUCCESS ="AuthVerifySuccess";

         String SP_USERMKEY ="userMkey";
         String SP_NET_REQUEST_RAND ="net_request_rand";
    }

}

// Stand-in for AMap's 3D map SDK initializer (com.amap.api.maps): no served version has the
// privacy members, and the map renderer is not rebuilt. It keeps the key and the privacy answers.
package com.amap.api.maps;

import android.content.Context;

public final class MapsInitializer {

    /** The version of this stand-in. */
    private static final String VERSION = "standin-1.0";

    private static String apiKey;
    private static boolean privacyAgreed;
    private static boolean privacyShown;

    private MapsInitializer() {
    }

    public static void setApiKey(String key) {
        apiKey = key;
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
        privacyAgreed = isAgree;
    }

    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
        privacyShown = isContains && isShow;
    }

    public static String getVersion() {
        return VERSION;
    }
}

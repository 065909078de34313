// Stand-in for AMap's 3D map SDK initializer (com.amap.api.maps): no served version has the
// privacy members, and the map renderer, which would use the key and the privacy answers, is not
// rebuilt: nothing here reads them.
package com.amap.api.maps;

import android.content.Context;

public final class MapsInitializer {

    /** The version of this stand-in. */
    private static final String VERSION = "standin-1.0";

    private MapsInitializer() {
    }

    public static void setApiKey(String key) {
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
    }

    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
    }

    public static String getVersion() {
        return VERSION;
    }
}

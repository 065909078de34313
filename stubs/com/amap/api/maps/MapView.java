// Stand-in for AMap's map view (com.amap.api.maps): the renderer is not rebuilt; an empty view.
package com.amap.api.maps;

import android.content.Context;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    public MapView(Context context) {
        super(context);
    }
}

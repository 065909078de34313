package com.miberix.cloud.telematics.map_view;

import com.amap.api.maps.MapView;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

/**
 * Backs the AMapView component that ProtonCarModuleAmapPackage registers. The app names no prop of it.
 */
public class MapViewManager extends SimpleViewManager<MapView> {

    @Override
    public String getName() {
        return "AMapView";
    }

    @Override
    protected MapView createViewInstance(ThemedReactContext reactContext) {
        return new MapView(reactContext);
    }
}

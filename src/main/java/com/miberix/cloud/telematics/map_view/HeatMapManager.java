package com.miberix.cloud.telematics.map_view;

import android.view.View;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

/**
 * Backs the AMapHeatMap component that ProtonCarModuleAmapPackage registers. The app names no prop of it.
 */
public class HeatMapManager extends SimpleViewManager<View> {

    @Override
    public String getName() {
        return "AMapHeatMap";
    }

    @Override
    protected View createViewInstance(ThemedReactContext reactContext) {
        return new View(reactContext);
    }
}

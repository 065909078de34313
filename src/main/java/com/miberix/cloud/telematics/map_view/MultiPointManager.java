package com.miberix.cloud.telematics.map_view;

import android.view.View;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

/**
 * Backs the AMapMultiPoint component that ProtonCarModuleAmapPackage registers. The app names no prop of it.
 */
public class MultiPointManager extends SimpleViewManager<View> {

    @Override
    public String getName() {
        return "AMapMultiPoint";
    }

    @Override
    protected View createViewInstance(ThemedReactContext reactContext) {
        return new View(reactContext);
    }
}

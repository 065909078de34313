/*
 * Gives React Native's module registry a DownloadNotificationModule: createNativeModules
 * constructs one on the supplied React context at each call and returns it in an immutable
 * single-item list.
 */
package com.miberix.cloud.telematics.notification;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * Exposes only DownloadNotificationModule and no views.
 */
public class DownloadNotificationPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.singletonList(new DownloadNotificationModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}

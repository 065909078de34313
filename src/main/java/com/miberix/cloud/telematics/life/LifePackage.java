/*
 * Exposes LifeModule to React Native as this package's only native module, with no view managers.
 * Each call to createNativeModules constructs a new LifeModule. That also replaces the static
 * context that LifeModule's event sending uses.
 */
package com.miberix.cloud.telematics.life;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

public class LifePackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.singletonList(new LifeModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}

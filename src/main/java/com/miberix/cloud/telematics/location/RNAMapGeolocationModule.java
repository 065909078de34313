package com.miberix.cloud.telematics.location;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/**
 * The geolocation module that ProtonCarModuleAmapPackage registers. The app names no method of it.
 */
public class RNAMapGeolocationModule extends ReactContextBaseJavaModule {

    public RNAMapGeolocationModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "RNAMapGeolocation";
    }
}

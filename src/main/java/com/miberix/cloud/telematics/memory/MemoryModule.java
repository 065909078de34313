/*
 * Reports the app process's memory use to JavaScript as a promise result. Each call takes a fresh
 * Debug.MemoryInfo snapshot and resolves a map of four values in megabytes. Any exception rejects
 * with its message.
 */
package com.miberix.cloud.telematics.memory;

import android.os.Debug;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

public class MemoryModule extends ReactContextBaseJavaModule {

    public MemoryModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void getAppMemoryInfo(Promise promise) {
        try {
            Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
            Debug.getMemoryInfo(memoryInfo);

            WritableMap result = Arguments.createMap();
            // Debug.MemoryInfo reports PSS in kilobytes, so dividing by 1024.0 gives megabytes as
            // a double. For example, 153600 kB becomes 150.0. The total is the sum across
            // categories, while the other three are single fields converted the same way.
            result.putDouble("totalPss", memoryInfo.getTotalPss() / 1024.0);           // MB
            result.putDouble("dalvikPss", memoryInfo.dalvikPss / 1024.0);              // MB
            result.putDouble("nativePss", memoryInfo.nativePss / 1024.0);              // MB
            result.putDouble("otherPss", memoryInfo.otherPss / 1024.0);

            promise.resolve(result);
        } catch (Exception e) {
            promise.reject("ERROR", e.getMessage());
        }
    }

    @Override
    public String getName() {
        // JavaScript looks the module up under this name.
        return "MemoryModule";
    }
}

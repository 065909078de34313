/*
 * Passes signals and intent data from native code to JavaScript. Native code calls
 * sendLifeInActivityEvent, which wraps a string in a map under the shared key. It then emits the
 * map through the device event emitter, using the context stored when a module was constructed.
 * JavaScript can also read the current activity's msgType extra and ask the media scanner to index
 * a file.
 */
package com.miberix.cloud.telematics.life;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.io.File;

public class LifeModule extends ReactContextBaseJavaModule {
     /**
      * This is static so sendLifeInActivityEvent can emit without an instance. It holds the
      * context of the most recently constructed module. Before any module exists it is null, and
      * sendEvent's call then throws and is only logged.
      */
     private static ReactApplicationContext reactContext;

        public LifeModule(ReactApplicationContext reactContext) {
             super(reactContext);
             LifeModule.reactContext = reactContext;
        }

            @ReactMethod
            public void scanFile(String filePath) {
                File file = new File(filePath);
                // A missing path is ignored silently. The scan runs asynchronously, its callback
                // only logs, and the file is reported as PDF whatever its extension.
                if (file.exists()) {
                    MediaScannerConnection.scanFile(
                            reactContext,
                            new String[]{file.getAbsolutePath()},
                            new String[]{"application/pdf"},
                            (path, uri) -> Log.d("ScanFile", "Scan completed for: " + path)
                    );
                }
            }

     public static void sendLifeInActivityEvent(String value) {
         sendEvent(convertValueToMap(value));
     }

    private static void sendEvent(WritableMap message) {
        try {
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(LifeConstant.LIFE_IN_ACTIVITY_EVENT, message);
        } catch (Exception e) {
            Log.e("sendEvent error:", e.getMessage());
        }
    }

    private static WritableMap convertValueToMap(String value) {
        WritableMap writableMap = Arguments.createMap();
        writableMap.putString(LifeConstant.VALUE, value);
        return writableMap;
    }
    /**
     * Resolves null when there is no current activity, no intent, or an absent or empty extra, so
     * JavaScript receives only a non-empty string or null. Only an unexpected exception rejects.
     */
    @ReactMethod
    public void getMsgType(Promise promise) {
        try {
            Activity currentActivity = getCurrentActivity();
            if (currentActivity != null) {
                Intent intent = currentActivity.getIntent();
                if (intent != null) {
                    String msgType = intent.getStringExtra("msgType");
                    if (msgType != null && !msgType.isEmpty()) {
                        promise.resolve(msgType);
                    } else {
                        promise.resolve(null);
                    }
                } else {
                    promise.resolve(null);
                }
            } else {
          promise.resolve(null);
            }
    } catch (Exception e) {
      promise.reject("ERROR", "Failed to get msgType: " + e.getMessage());
    }
  }

  @Override
    public String getName() {
            // JavaScript reaches this module under this name, not the class name.
            return "LifeInActivity";
        }
}

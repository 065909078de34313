// Stand-in for JPush's React Native helper (jpush-react-native): emits an event to JS through the
// context JPushModule keeps; a failure (no module yet) is logged and the event dropped.
package cn.jiguang.plugins.push.helper;

import android.util.Log;

import cn.jiguang.plugins.push.JPushModule;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public class JPushHelper {

    public static void sendEvent(String eventName, WritableMap params) {
        try {
            JPushModule.reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
        } catch (Throwable throwable) {
            Log.e("JPushHelper", "sendEvent error:" + throwable.getMessage());
        }
    }
}

// Stand-in for JPush's React Native module (cn.jiguang.plugins.push, jpush-react-native), whose
// Android SDK is not served by Maven Central. The push service itself is not rebuilt: the module
// only keeps the React context that JPushHelper emits through, as the real one does.
package cn.jiguang.plugins.push;

import android.app.Application;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

public class JPushModule extends ReactContextBaseJavaModule {

    public static ReactApplicationContext reactContext;

    public JPushModule(ReactApplicationContext reactApplicationContext) {
        super(reactApplicationContext);
        reactContext = reactApplicationContext;
    }

    @Override
    public String getName() {
        return "JPushModule";
    }

    /** The push service tracks the app's activities; with no push service there is nothing to track. */
    public static void registerActivityLifecycle(Application application) {
    }
}

/*
 * Exposes a React Native module named KeepAliveEventModule. Its one JavaScript-callable method,
 * sendCachedEvents, asks MainApplication to re-emit events that were cached because they could not
 * be delivered.
 */
package com.miberix.cloud.telematics;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

/**
 * 保活事件模块
 * 提供从原生层到React Native层的事件发送功能
 */
public class KeepAliveEventModule extends ReactContextBaseJavaModule {
    
    private static final String MODULE_NAME = "KeepAliveEventModule";
    
    public KeepAliveEventModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }
    
    @Override
    public String getName() {
        return MODULE_NAME;
    }
    
    /**
     * 发送缓存的事件到React Native层
     */
    @ReactMethod
    public void sendCachedEvents() {
        MainApplication.sendCachedEventsToRN();
    }
    
}

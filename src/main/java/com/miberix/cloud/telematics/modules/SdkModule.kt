/*
 * React Native module that sets up the AMap maps and location SDKs from JavaScript and reports the
 * maps SDK version.
 */
package com.miberix.cloud.telematics.modules

import com.amap.api.location.AMapLocationClient
import com.amap.api.maps.MapsInitializer
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

/**
 * 高德SDK相关模块   初始化，获取版本
 *
 */
class SdkModule(val context : ReactApplicationContext) : ReactContextBaseJavaModule() {

    @ReactMethod
    fun initSDK(apiKey : String?) {
        // A null key skips the whole block, so neither the key nor the privacy show and agree
        // flags get set.
        apiKey?.let {
            MapsInitializer.setApiKey(apiKey)
            MapsInitializer.updatePrivacyAgree(context,true)
            MapsInitializer.updatePrivacyShow(context,true,true)
            AMapLocationClient.updatePrivacyAgree(context,true)
            AMapLocationClient.updatePrivacyShow(context,true,true)
        }
    }

    @ReactMethod
    fun getVersion(promise: Promise){
        // Resolves with the version string; no reject path is coded.
        promise.resolve(MapsInitializer.getVersion())
    }

    /**
     * JavaScript reaches this module as NativeModules.AMapSdk.
     */
    override fun getName(): String {
        return "AMapSdk"
    }
}

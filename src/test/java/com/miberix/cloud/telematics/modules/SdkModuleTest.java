/*
 * Checks that AMapSdk's initSDK hands the key to AMap so that a location client can be built, and
 * that getVersion returns the maps SDK version.
 */
package com.miberix.cloud.telematics.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.MapsInitializer;
import com.miberix.cloud.telematics.BridgeConsole;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = BridgeConsole.App.class, shadows = BridgeConsole.ShadowArguments.class)
public class SdkModuleTest {

    @Test
    public void initSdkAndVersion() throws Exception {
        BridgeConsole.start();
        // With a null key a location client still cannot be constructed, as the assertThrows below
        // shows.
        BridgeConsole.call("AMapSdk", "initSDK", (Object) null);
        assertThrows(Exception.class, () -> new AMapLocationClient(RuntimeEnvironment.getApplication()));
        // Once a non-null key is set, construction succeeds; the client is destroyed straight
        // away.
        BridgeConsole.call("AMapSdk", "initSDK", "amap-key");
        new AMapLocationClient(RuntimeEnvironment.getApplication()).onDestroy();
        assertEquals(MapsInitializer.getVersion(), BridgeConsole.call("AMapSdk", "getVersion").value);
    }
}

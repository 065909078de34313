package com.miberix.cloud.telematics;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = BridgeConsole.App.class, shadows = BridgeConsole.ShadowArguments.class)
public class MainApplicationTest {

    @Test
    public void hostHandsJsEveryModule() throws Exception {
        BridgeConsole.start();
        for (String name : new String[] {"BleModule", "Notification", "LifeInActivity", "MemoryModule",
                "KeepAliveEventModule", "AMapSdk", "RNAMapGeolocation", "JPushModule", "RNFetchBlob", "RNPermissions"}) {
            assertNotNull(name, BridgeConsole.module(name));
        }
    }
}

/*
 * Boots the app through BridgeConsole and checks what application start sets up. That covers the
 * notification picture and title stored in the SDK's SPUtil, each named native module JS can
 * reach, and each map component's view.
 */
package com.miberix.cloud.telematics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.amap.api.maps.MapView;
import com.calleza.blekeylib.database.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = BridgeConsole.App.class, shadows = BridgeConsole.ShadowArguments.class)
public class MainApplicationTest {

    @Test
    public void startConfiguresKeepAliveAndHandsJsEveryModule() throws Exception {
        // These are read before BridgeConsole.start(), so they must already hold the values set
        // when the test application was created.
        assertEquals(R.mipmap.ic_launcher, SPUtil.Companion.getInstance().getNotificationPic());
        assertEquals("数字钥匙服务", SPUtil.Companion.getInstance().getNotificationTitle());
        BridgeConsole.start();
        for (String name : new String[] {"BleModule", "Notification", "LifeInActivity", "MemoryModule",
                "KeepAliveEventModule", "AMapSdk", "RNAMapGeolocation", "JPushModule", "RNFetchBlob", "RNPermissions"}) {
            assertNotNull(name, BridgeConsole.module(name));
        }
    }

    @Test
    public void everyMapComponentGetsItsView() throws Exception {
        BridgeConsole.start();
        for (String name : new String[] {"AMapView", "AMapMarker", "AMapPolyline", "AMapPolygon", "AMapCircle",
                "AMapHeatMap", "AMapMultiPoint"}) {
            assertNotNull(name, BridgeConsole.view(name));
        }
        // AMapView must be backed by the map library's own MapView class, not just any non-null
        // view.
        assertEquals(MapView.class, BridgeConsole.view("AMapView").getClass());
    }
}

/*
 * Checks that connect-success events raised while no React context is current are held back, and
 * are then replayed to JS in order once a context is set. Between those two points, asking
 * KeepAliveEventModule to send its cached events must leave the retry executor running, and the
 * executor must be torn down once delivery succeeds. BridgeConsole supplies the context, the
 * module calls and the EVENTS list that captures what reached JS.
 */
package com.miberix.cloud.telematics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calleza.blekeylib.DKAuthSDK;
import com.calleza.blekeylib.callback.ble.ConnectVehicleCallBack;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@Config(application = BridgeConsole.App.class, shadows = BridgeConsole.ShadowArguments.class)
public class KeepAliveEventModuleTest {

    @Test
    public void eventsCachedWithoutJsAreReplayedAndTheRetryLoopStops() throws Exception {
        ReactApplicationContext context = BridgeConsole.start();
        // With no current context, the success callback fired below has no JS to deliver to, which
        // is the caching case the test name describes.
        BridgeConsole.setCurrent(null);
        // The SDK keeps its connect callback in a private field, so it is read by reflection and
        // fired directly, as if a vehicle connection had succeeded.
        Field listener = DKAuthSDK.class.getDeclaredField("mConnectVehicleCallBack");
        listener.setAccessible(true);
        ((ConnectVehicleCallBack) listener.get(DKAuthSDK.Companion.getInstance())).onSuccess();
        BridgeConsole.call("KeepAliveEventModule", "sendCachedEvents");
        assertTrue(MainApplication.getRetryExecutorStatus().startsWith("重试执行器运行中"));
        assertTrue(BridgeConsole.EVENTS.isEmpty());

        BridgeConsole.setCurrent(context);
        // Polls at most 150 times at 100 ms, about 15 seconds, so the assertion below fails rather
        // than hangs if the executor never stops.
        for (int i = 0; i < 150 && !MainApplication.getRetryExecutorStatus().equals("重试执行器未创建"); i++) {
            Thread.sleep(100);
        }
        assertEquals("重试执行器未创建", MainApplication.getRetryExecutorStatus());
        // Order matters: the keep-alive event must arrive first, with status "success", and the
        // connect-vehicle event second.
        assertEquals("onKeepAliveConnectSuccess", BridgeConsole.EVENTS.get(0)[0]);
        assertEquals("success", ((ReadableMap) BridgeConsole.EVENTS.get(0)[1]).getString("status"));
        assertEquals("onConnectVehicleSuccess", BridgeConsole.EVENTS.get(1)[0]);
    }
}

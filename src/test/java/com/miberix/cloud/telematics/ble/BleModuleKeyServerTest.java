package com.miberix.cloud.telematics.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calleza.blekeylib.network.Constant;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.miberix.cloud.telematics.BridgeConsole;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.List;

import standin.KeyServer;

/** BleModule's key-server jobs, run as JS runs them, against the key server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BridgeConsole.App.class, shadows = BridgeConsole.ShadowArguments.class)
public class BleModuleKeyServerTest {
    static final String VIN1 = "LSVAB2BM4KN000001", VIN2 = "LSVAB2BM6KN000002";
    static KeyServer server;

    @Before
    public void setUp() throws Exception {
        if (server == null) {
            server = new KeyServer().start();
        }
        Constant.API.Companion.setAPI_FORWARD(server.baseUrl() + "/v1/dkms/app/forward");
        BridgeConsole.start();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Calls a BleModule method and waits until its promise settles. */
    static BridgeConsole.Call call(String method, Object... args) throws Exception {
        BridgeConsole.Call call = BridgeConsole.call("BleModule", method, args);
        for (int i = 0; i < 500 && !call.settled; i++) {
            BridgeConsole.idle(20);
        }
        assertTrue(method + " settled", call.settled);
        return call;
    }

    /** What the promise resolved with, as JSON. */
    static JsonElement ok(String method, Object... args) throws Exception {
        BridgeConsole.Call call = call(method, args);
        assertEquals(method + ": " + call.message, null, call.code);
        return JsonParser.parseString(BridgeConsole.json(call.value));
    }

    static void init(String userId) throws Exception {
        JavaOnlyMap config = JavaOnlyMap.of("userId", userId, "baseUrl", server.baseUrl(),
                "requestHeader", new JavaOnlyMap(), "accessKey", KeyServer.ACCESS_KEY, "secretKey", KeyServer.SECRET_KEY, "isLog", true);
        assertTrue(ok("init", config).getAsBoolean());
    }

    @Test
    public void ownerActivatesTwoVehiclesListsAndSelectsAKey() throws Exception {
        init("owner-1");
        JsonElement dkIds = ok("activateDigitalKey", JavaOnlyArray.of(VIN1, VIN2), "token");
        System.out.println(dkIds);
        System.out.println(ok("getVehicleList", 1, 10));
        BridgeConsole.idle(100);
        System.out.println(ok("setCurrentDigitalKey", dkIds.getAsJsonArray().get(0).getAsString()));
        System.out.println(ok("getShareDigitalKeyLimit", VIN1));
    }
}

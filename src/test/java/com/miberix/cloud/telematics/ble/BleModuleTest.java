/*
 * Calls BleModule through BridgeConsole as JS would, with no vehicle or key server behind it. Each
 * test checks the call's resolved value or rejection code, and the events pushed to JS, read by
 * position in BridgeConsole.EVENTS.
 */
package com.miberix.cloud.telematics.ble;

import static org.junit.Assert.assertEquals;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.miberix.cloud.telematics.BridgeConsole;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = BridgeConsole.App.class, shadows = BridgeConsole.ShadowArguments.class)
public class BleModuleTest {

    @Before
    public void start() throws Exception {
        BridgeConsole.start();
    }

    @Test
    public void initRejectsAnIncompleteConfigWithTheSdkError() throws Exception {
        // An empty baseUrl makes the SDK refuse init, and the rejection carries the SDK's own
        // message text.
        BridgeConsole.Call init = BridgeConsole.call("BleModule", "init", JavaOnlyMap.of("userId", "u1", "baseUrl", ""));
        assertEquals("init_failed", init.code);
        assertEquals("参数为空或为null", init.message);
        // The refusal also reaches JS as an init status of false, the first event of the test.
        assertEquals("onInitStatusChange", BridgeConsole.EVENTS.get(0)[0]);
        assertEquals(false, BridgeConsole.EVENTS.get(0)[1]);
        assertEquals(false, BridgeConsole.call("BleModule", "isSDKInitialized").value);

        // A boolean where userId expects a string makes init throw rather than fail its check, so
        // the code is init_exception. Its onSDKException is the second event because the refused
        // init posted the first.
        assertEquals("init_exception", BridgeConsole.call("BleModule", "init", JavaOnlyMap.of("userId", true)).code);
        assertEquals("onSDKException", BridgeConsole.EVENTS.get(1)[0]);
    }

    @Test
    public void destroyReportsTheSdkDown() throws Exception {
        // destroy resolves true and reports the SDK down, even though this test never called init.
        assertEquals(true, BridgeConsole.call("BleModule", "destroy").value);
        assertEquals("onInitStatusChange", BridgeConsole.EVENTS.get(0)[0]);
        assertEquals(false, BridgeConsole.EVENTS.get(0)[1]);
    }

    @Test
    public void blePinComesFromTheVin() throws Exception {
        // SHA-256(SHA-256(VIN[9..16]) + 00 01 00 01), bytes 5..8 as an unsigned number, mod 1000000
        assertEquals("855537", BridgeConsole.call("BleModule", "getBlePin", "LSVAU2180N2183294").value);
        // A five-character VIN has no characters 9 to 16 to hash, so the call rejects with
        // PIN_ERROR and also reports the exception to JS.
        BridgeConsole.Call shortVin = BridgeConsole.call("BleModule", "getBlePin", "LSVAU");
        assertEquals("PIN_ERROR", shortVin.code);
        assertEquals("onSDKException", BridgeConsole.EVENTS.get(0)[0]);
    }

    @Test
    public void malformedShareAndLogArgumentsRejectTheirPromises() throws Exception {
        BridgeConsole.Call share = BridgeConsole.call("BleModule", "shareDigitalKey", JavaOnlyMap.of("vin", "LSVAB2BM4KN000001"));
        assertEquals("SHARE_DIGITAL_KEY_FAILED", share.code);
        // A bleConnectStatus given as the string "1" rejects the upload; the onSDKException
        // checked next is the second event posted in this test.
        BridgeConsole.Call log = BridgeConsole.call("BleModule", "controlLogUpload", JavaOnlyArray.of(JavaOnlyMap.of("bleConnectStatus", "1")));
        assertEquals("controlLogUpload_failed", log.code);
        assertEquals("onSDKException", BridgeConsole.EVENTS.get(1)[0]);
    }
}

/*
 * Runs BleModule's Bluetooth methods against KeyServer and the Vehicle looked up by VIN. It
 * asserts on promise results and on the ordered JS events that follow. setUp brings each test to
 * the point just before connecting: server up, SDK cleared, initialised and given one selected
 * key, link settings applied, and responses routed to JS. Tests move the main looper's clock by
 * hand to reach timeouts, and events() drains what arrived since the last look. tearDown detaches
 * listeners held by the SDK's singletons so they cannot reach the next test.
 */
package com.miberix.cloud.telematics.ble;

import static com.miberix.cloud.telematics.ble.BleModuleKeyServerTest.call;
import static com.miberix.cloud.telematics.ble.BleModuleKeyServerTest.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;

import com.calleza.blekeylib.DKAuthSDK;
import com.calleza.blekeylib.ble.AutoConnectBleManager;
import com.calleza.blekeylib.ble.iwallble.IwallBleManager;
import com.calleza.blekeylib.callback.ble.BleStateCallBack;
import com.calleza.blekeylib.network.Constant;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.miberix.cloud.telematics.BridgeConsole;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.KeyServer;
import standin.Vehicle;

/** BleModule's Bluetooth methods, run as JS runs them, against the vehicle and key server stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BridgeConsole.App.class, shadows = BridgeConsole.ShadowArguments.class)
public class BleModuleVehicleTest {
    /**
     * The one VIN every test holds a key for; Vehicle.get(VIN) reaches the same car to change how
     * it behaves.
     */
    static final String VIN = "LSVAB2BM4KN000001";
    KeyServer server;
    /**
     * Key id from setUp; authKey() looks up the agreed key under this id.
     */
    String dkId;

    /** An owner with an activated, selected key and the link configured, as the app starts a session. */
    @Before
    public void setUp() throws Exception {
        server = new KeyServer().start();
        // Points the SDK's forward API at this server, so it has to come after start(), which
        // supplies the base URL.
        Constant.API.Companion.setAPI_FORWARD(server.baseUrl() + "/v1/dkms/app/forward");
        BridgeConsole.start();
        // AsyncTasks run on the calling thread, so their work is done by the time the bridge call
        // returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ok("clearData"); // the SDK's singleton outlives a test: no key pair of the last one's
        ok("init", JavaOnlyMap.of("userId", "owner-1", "baseUrl", server.baseUrl(), "requestHeader", new JavaOnlyMap(),
                "accessKey", KeyServer.ACCESS_KEY, "secretKey", KeyServer.SECRET_KEY, "isLog", true));
        // The first entry of the resolved JSON array is taken as this test's key id.
        dkId = ok("activateDigitalKey", JavaOnlyArray.of(VIN), "token").getAsJsonArray().get(0).getAsString();
        ok("setCurrentDigitalKey", dkId);
        assertTrue(ok("setConfig", config()).getAsBoolean());
        // Registered through the module so that command responses, refusals and timeouts reach JS
        // as onCommandResponse events.
        BridgeConsole.call("BleModule", "commandResponseListener");
        // Keeps setUp's events out of each test's first events() comparison.
        BridgeConsole.EVENTS.clear();
    }

    @After
    public void tearDown() {
        server.stop();
        // the state listener that openKeepAlive hands on outlives the test with the SDK's singletons
        AutoConnectBleManager.Companion.getInstance().bindBleService(RuntimeEnvironment.getApplication(), (BleStateCallBack) null);
        IwallBleManager.getInstance().release(); // and so does the system Bluetooth receiver, registered on this test's application
    }

    /**
     * Timeouts are in milliseconds: idling 3500 ms outruns the 3000 ms sendTimeOut, and 6000 ms
     * outruns the 5000 ms scanTimeOut as well.
     */
    static JavaOnlyMap config() {
        return JavaOnlyMap.of("validMTULength", 500, "maxMTULength", 500, "serviceUUID", "0000fff0-0000-1000-8000-00805f9b34fb",
                "readUUID", "0000fff1-0000-1000-8000-00805f9b34fb", "writeUUID", "0000fff2-0000-1000-8000-00805f9b34fb",
                "scanTimeOut", 5000, "sendTimeOut", 3000);
    }

    /** The events that reached JS since the last look, name and payload. */
    static List<String> events() {
        List<String> events = new ArrayList<>();
        // Each entry reads as the name, a space and the payload as JSON, so a null payload shows
        // as null and a string payload keeps its quotes.
        for (Object[] event : BridgeConsole.EVENTS) events.add(event[0] + " " + BridgeConsole.json(event[1]));
        BridgeConsole.EVENTS.clear();
        return events;
    }

    /** The auth key the phone agreed with the vehicle, as the SDK keeps it. */
    String authKey() {
        // Null until a connect has stored a key for dkId.
        return RuntimeEnvironment.getApplication().getSharedPreferences("gl_safe_sdk", Context.MODE_PRIVATE).getString(dkId + "authKey", null);
    }

    @Test
    public void bluetoothStateAndAMissingSetting() throws Exception {
        assertEquals(true, ok("isBluetoothEnabled").getAsBoolean());
        // A null argument asks for the state number: 2 while the adapter is on and no vehicle is
        // connected; 1 when connected and 3 with the adapter off, as the other tests show.
        assertEquals(2, ok("getBleState", (Object) null).getAsInt());
        assertEquals("config_param_missing", call("setConfig", JavaOnlyMap.of("validMTULength", 500)).code);

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        assertEquals(false, ok("isBluetoothEnabled").getAsBoolean());
        assertEquals(3, ok("getBleState", false).getAsInt());
    }

    @Test
    public void connectsCommandsDisconnectsAndReconnectsOnTheFastPath() throws Exception {
        // True registers the Bluetooth state listener instead of reading the state, and resolves
        // true; that listener produces the onBleStateChange events.
        assertTrue(ok("getBleState", true).getAsBoolean());
        assertTrue(ok("connectVehicle").getAsBoolean());
        // Both events are already there when connectVehicle returns, with no idling, and the state
        // change comes first.
        assertEquals(List.of("onBleStateChange 1", "onConnectVehicleSuccess null"), events());
        assertEquals(1, ok("getBleState", false).getAsInt());
        String authKey = authKey();
        assertNotNull(authKey);

        // The arguments are the data bytes, a four-digit permission string and a command type; the
        // vehicle's answer comes back as the same bytes tagged with that type.
        assertTrue(ok("sendCommand", JavaOnlyArray.of(1, 2), "0000", 1).getAsBoolean());
        BridgeConsole.idle(200);
        // 0xC0 and 0xDB come back unchanged as 192 and 219, and the two responses keep the order
        // the commands were sent in.
        assertTrue(ok("sendCommand", JavaOnlyArray.of(0xC0, 0xDB, 7), "0000", 2).getAsBoolean());
        BridgeConsole.idle(200);
        assertEquals(List.of("onCommandResponseData {\"data\":[1,2],\"type\":1}",
                "onCommandResponseData {\"data\":[192,219,7],\"type\":2}"), events());

        assertTrue(ok("disconnectVehicle").getAsBoolean());
        BridgeConsole.idle(200);
        // The disconnect is reported before the state falls back to 2.
        assertEquals(List.of("onDisconnectVehicleSuccess null", "onBleStateChange 2"), events());
        assertEquals(2, ok("getBleState", false).getAsInt());
        // Reconnecting leaves the stored auth key unchanged.
        assertTrue(ok("connectVehicle").getAsBoolean());
        assertEquals(authKey, authKey());
    }

    @Test
    public void commandsWithoutPermissionOrAnswerAndAVehicleThatDoesNotAnswer() throws Exception {
        assertTrue(ok("connectVehicle").getAsBoolean());
        events();
        // "0008": bit 8 of permission byte 0, which no key has
        // Bluetooth and the SDK's timers run on the main looper: its clock alone is driven past sendTimeOut
        assertTrue(ok("sendCommand", JavaOnlyArray.of(1, 2), "0008", 1).getAsBoolean());
        ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS);
        // The refusal arrives as its own event with the SDK's message, not as response data.
        assertEquals(List.of("onCommandResponseNoPermission \"指令操作无权限\""), events());

        // With the vehicle silent, only the send timeout can end the next command.
        Vehicle.get(VIN).setAnswering(false);
        assertTrue(ok("sendCommand", JavaOnlyArray.of(1, 2), "0000", 1).getAsBoolean());
        ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS);
        assertEquals(List.of("onCommandResponseTimeout \"没有指令类型\""), events());

        assertTrue(ok("disconnectVehicle").getAsBoolean());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        events();
        // Called without ok because it has to reject; its code is read only after idling, once the
        // promise has settled.
        BridgeConsole.Call failed = BridgeConsole.call("BleModule", "connectVehicle");
        ShadowLooper.idleMainLooper(6000, TimeUnit.MILLISECONDS);
        assertEquals("connectVehicle_failed", failed.code);
        assertEquals("onConnectVehicleFailure \"认证失败\"", events().get(0)); // then onBleStateChange 2 where a state listener is still registered
    }

    @Test
    public void keepAliveConnectsInTheForegroundAndStops() throws Exception {
        // the user granted the Bluetooth permissions the keep-alive scan asks for
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        // The keep-alive service's foreground notification uses this title and text.
        assertTrue(ok("configKeepAliveService", JavaOnlyMap.of("title", "Key", "context", "Keeping the key connected", "icon", 1)).getAsBoolean());
        assertTrue(ok("getBleState", true).getAsBoolean()); // openKeepAlive binds the service a second time for this listener
        assertTrue(ok("openKeepAlive").getAsBoolean());
        BridgeConsole.idle(1000);
        List<String> events = events();
        // Order: state 1, then a keep-alive success whose payload starts with a message field,
        // then the ordinary connect success.
        assertEquals("onBleStateChange 1", events.get(0));
        assertTrue(events.get(1), events.get(1).startsWith("onKeepAliveConnectSuccess {\"message\""));
        assertEquals("onConnectVehicleSuccess null", events.get(2));
        Notification foreground = shadowOf(BridgeConsole.service.get()).getLastForegroundNotification();
        assertEquals("Key", foreground.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(1, ok("getBleState", false).getAsInt());

        assertTrue(ok("stopKeepAlive").getAsBoolean());
        BridgeConsole.idle(500);
        // The stop is reported before the state falls to 2, and the service stops itself.
        assertEquals(List.of("onStopKeepAliveSuccess null", "onBleStateChange 2"), events());
        assertTrue(shadowOf(BridgeConsole.service.get()).isStoppedBySelf());
        // Once the service has stopped, a second stop rejects and emits a failure event carrying
        // the SDK's code and message.
        assertEquals("stopKeepAlive_failed", call("stopKeepAlive").code);
        assertEquals(List.of("onStopKeepAliveFailure {\"code\":12000028,\"message\":\"蓝牙保活服务未打开\"}"), events());
    }

    @Test
    public void withoutAResponseListenerCommandsStillNeedPermissionAndAuthentication() throws Exception {
        // Removes, directly on the SDK singleton, the listener that setUp registered.
        DKAuthSDK.Companion.getInstance().commandResponseListener(null);
        assertTrue(ok("connectVehicle").getAsBoolean());
        events();
        // With no listener nothing reaches JS: neither the refusal nor any response data for a
        // command the key may not send.
        assertTrue(ok("sendCommand", JavaOnlyArray.of(1, 2), "0008", 1).getAsBoolean());
        ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS);
        assertEquals(List.of(), events());

        assertTrue(ok("disconnectVehicle").getAsBoolean());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        events();
        // After the disconnect, a permitted command sent with no connected link likewise produces
        // no data.
        assertTrue(ok("sendCommand", JavaOnlyArray.of(1, 2), "0000", 1).getAsBoolean());
        ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS);
        assertEquals(List.of(), events());
    }

    @Test
    public void aVehicleRefusingTheMtuFailsTheConnectAtOnce() throws Exception {
        Vehicle.get(VIN).setMaxMtu(0);
        // The rejection comes back at once, without idling, and an MTU failure event is first.
        assertEquals("connectVehicle_failed", call("connectVehicle").code);
        assertEquals("onConnectVehicleFailure \"MTU设置失败\"", events().get(0));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        assertTrue(ok("configKeepAliveService", JavaOnlyMap.of("title", "Key", "context", "Keeping the key connected", "icon", 1)).getAsBoolean());
        assertTrue(ok("openKeepAlive").getAsBoolean());
        BridgeConsole.idle(1000); // the keep-alive connect fails too, well before its timeout
        // This failure's payload is a map with an error field rather than a bare string.
        assertTrue(events().contains("onConnectVehicleFailure {\"error\":\"蓝牙连接失败\"}"));
    }

    @Test
    public void aBluetoothStateListenerRegisteredTwiceHearsEachChangeOnce() throws Exception {
        assertTrue(ok("getBleState", true).getAsBoolean());
        assertTrue(ok("getBleState", true).getAsBoolean());
        // The adapter turning off produces a single onBleStateChange 3, not one for each
        // registration.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        BridgeConsole.idle(10);
        assertEquals(List.of("onBleStateChange 3"), events());
    }

    @Test
    public void aKeepAliveClientBoundOnlyForStatesIsNotToldOfAFailedConnect() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        assertTrue(ok("configKeepAliveService", JavaOnlyMap.of("title", "Key", "context", "Keeping the key connected", "icon", 1)).getAsBoolean());
        Vehicle.get(VIN).setAnswering(false);
        assertTrue(ok("openKeepAlive").getAsBoolean());
        // A separate manager instance binds the keep-alive service with no callback, as a client
        // that wants only states.
        new AutoConnectBleManager().bindBleService(RuntimeEnvironment.getApplication(), (BleStateCallBack) null);
        BridgeConsole.idle(1000);
        ShadowLooper.idleMainLooper(6000, TimeUnit.MILLISECONDS); // the connect times out: no crash on the missing connect callback
    }
}

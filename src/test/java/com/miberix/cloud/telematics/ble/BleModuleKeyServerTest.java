/*
 * Drives BleModule's key-server methods through BridgeConsole the way JS would, against a local
 * KeyServer, and reads results from the settled promises. The static helpers build on each other:
 * call runs the app until a promise settles, ok and rejected assert how it settled, and init and
 * owner set up a signed-in user with activated keys. share, push and network shape share requests,
 * push payloads and connectivity. setUp restarts the app and clears SDK data for every test, while
 * one server keeps running across all of them.
 */
package com.miberix.cloud.telematics.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.calleza.basealgorithm.util.LogTool;
import com.calleza.blekeylib.DKAuthSDK;
import com.calleza.blekeylib.callback.dk.DigitalKeyCallBack;
import com.calleza.blekeylib.database.SPUtil;
import com.calleza.blekeylib.dk.DKManager;
import com.calleza.blekeylib.entity.DKError;
import com.calleza.blekeylib.network.Constant;
import com.calleza.blekeylib.network.HttpUtils;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.miberix.cloud.telematics.BridgeConsole;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.function.Consumer;

import standin.KeyServer;

/** BleModule's key-server methods, called as JS calls them, against the key server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BridgeConsole.App.class, shadows = BridgeConsole.ShadowArguments.class)
public class BleModuleKeyServerTest {
    /**
     * Started lazily by the first setUp and never stopped in this class.
     */
    static KeyServer server;
    /**
     * The active network as found after start, kept so network(true) can restore it after
     * network(false) has set null.
     */
    static NetworkInfo connected;

    @Before
    public void setUp() throws Exception {
        if (server == null) {
            server = new KeyServer().start();
        }
        // fixed the first time it is read; this class's server serves every test of the run
        Constant.API.Companion.setAPI_FORWARD(server.baseUrl() + "/v1/dkms/app/forward");
        // Makes AsyncTask work run at once on the calling thread, so tasks the module starts
        // finish while the helpers idle instead of waiting on a pool.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        BridgeConsole.start();
        call("clearData"); // the SDK outlives each test's application: what it kept of the last one goes
        // Read again for each test, after start, so it reflects this test's application rather
        // than an earlier one.
        connected = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
    }

    /** Calls a BleModule method as JS does and runs the app until its promise settles. */
    static BridgeConsole.Call call(String method, Object... args) throws Exception {
        BridgeConsole.Call call = BridgeConsole.call("BleModule", method, args);
        // At most 500 idles of 20 ms, about 10 seconds; if the promise is still pending after
        // that, the assertion below fails with the method name.
        for (int i = 0; i < 500 && !call.settled; i++) {
            BridgeConsole.idle(20);
        }
        assertTrue(method + " settled", call.settled);
        return call;
    }

    /** What the promise resolved with, as JSON. */
    static JsonElement ok(String method, Object... args) throws Exception {
        BridgeConsole.Call call = call(method, args);
        // A null code means the promise resolved; on rejection, the failure message carries the
        // rejection text.
        assertEquals(method + ": " + call.message, null, call.code);
        // The resolved value is turned into JSON text and parsed with Gson, so maps, arrays,
        // booleans and nulls can all be compared the same way.
        return JsonParser.parseString(BridgeConsole.json(call.value));
    }

    /** The message the promise was rejected with. */
    static String rejected(String method, Object... args) throws Exception {
        BridgeConsole.Call call = call(method, args);
        assertTrue(method + " rejects", call.code != null);
        return call.message;
    }

    static void init(String userId) throws Exception {
        // Initializes the SDK for userId against the KeyServer, with its access and secret keys
        // and logging on, and requires the promise to resolve to true.
        assertTrue(ok("init", JavaOnlyMap.of("userId", userId, "baseUrl", server.baseUrl(), "requestHeader", new JavaOnlyMap(),
                "accessKey", KeyServer.ACCESS_KEY, "secretKey", KeyServer.SECRET_KEY, "isLog", true)).getAsBoolean());
        // The value is read straight after the call without idling, which relies on
        // isSDKInitialized answering within the same call.
        assertEquals(true, BridgeConsole.call("BleModule", "isSDKInitialized").value);
    }

    /** A user who activated these vehicles and selected the first one's key; the dkIds. */
    static List<String> owner(String userId, String... vins) throws Exception {
        init(userId);
        List<String> dkIds = new ArrayList<>();
        // activateDigitalKey resolves to one dkId per VIN; the tests rely on the list keeping VIN
        // order when they pair dkIds with vins.
        ok("activateDigitalKey", JavaOnlyArray.from(List.of(vins)), "token").getAsJsonArray().forEach(e -> dkIds.add(e.getAsString()));
        // Only the first vehicle's key becomes current; later keys stay activated but not
        // selected.
        assertTrue(ok("setCurrentDigitalKey", dkIds.get(0)).getAsBoolean());
        return dkIds;
    }

    static JsonObject share(String vin, String phone) throws Exception {
        // The share grants only the trunk permission, mask 0002, with 3 uses and key type 1. The
        // helper returns the first entry of the shareDk array that the promise resolves with.
        JavaOnlyMap trunk = JavaOnlyMap.of("permissionType", 1, "permissionMask", "0002", "permissionDescription", "Open trunk", "isChoice", true);
        JavaOnlyMap info = JavaOnlyMap.of("vin", vin, "startTime", "2026-01-01 00:00:00", "endTime", "2027-01-01 00:00:00",
                "keyType", 1, "times", 3, "sharePhoneNumber", phone, "shareUserName", "Bob",
                "permissionBean", JavaOnlyMap.of("permissionList", JavaOnlyArray.of(trunk)));
        return ok("shareDigitalKey", info).getAsJsonObject().getAsJsonArray("shareDk").get(0).getAsJsonObject();
    }

    static String push(int commandType, String vin, String dkId) {
        // The payload is Base64 twice: the command JSON is encoded and placed as pushContent in an
        // outer JSON object, and that object is encoded again. For example, commandType 4 yields
        // the inner text {"commandType":4,"vin":"...","dkId":"..."}. VINs and dkIds are inserted
        // without escaping, so they must not contain quotes.
        Base64.Encoder b64 = Base64.getEncoder();
        String content = "{\"commandType\":" + commandType + ",\"vin\":\"" + vin + "\",\"dkId\":\"" + dkId + "\"}";
        return b64.encodeToString(("{\"pushContent\":\"" + b64.encodeToString(content.getBytes(StandardCharsets.UTF_8)) + "\"}")
                .getBytes(StandardCharsets.UTF_8));
    }

    static void network(boolean on) {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Off sets no active network on the shadow ConnectivityManager; on puts back the info
        // captured in setUp.
        shadowOf(manager).setActiveNetworkInfo(on ? connected : null);
    }

    /** What an SDK call answered: its value, or its error's description. */
    static <T> Object sdk(Consumer<DigitalKeyCallBack<T>> job) throws Exception {
        // The one-element array lets the anonymous callback store its answer. The "no answer" text
        // doubles as the sentinel that the polling loop below waits to see replaced.
        Object[] result = {"no answer"};
        job.accept(new DigitalKeyCallBack<T>() {
            @Override
            public void onSuccess(T value) {
                result[0] = value;
            }

            @Override
            public void onFailure(DKError error) {
                // Failures are turned into their description string, so callers compare SDK errors
                // as plain text.
                result[0] = error.getErrorDescribe();
            }
        });
        // Same bound as call: at most 500 idles of 20 ms.
        for (int i = 0; i < 500 && "no answer".equals(result[0]); i++) {
            BridgeConsole.idle(20);
        }
        // If no callback came, the sentinel itself is returned, and the caller's equality
        // assertion fails against it.
        return result[0];
    }

    @Test
    public void ownerActivatesTwoVehiclesListsThemAndReadsTheKeyStatusOnlineAndOffline() throws Exception {
        List<String> dkIds = owner("owner-1", "LSVAB2BM4KN000001", "LSBZC7RS5FM607032");
        JsonObject vehicles = ok("getVehicleList", 1, 10).getAsJsonObject();
        // Both activated VINs are listed, in activation order, each paired with its own dkId.
        assertEquals(2, vehicles.get("totalRecords").getAsInt());
        JsonObject first = vehicles.getAsJsonArray("vehicleList").get(0).getAsJsonObject();
        assertEquals("LSVAB2BM4KN000001", first.get("vin").getAsString());
        assertEquals(dkIds.get(0), first.get("dkId").getAsString());
        assertEquals(dkIds.get(1), vehicles.getAsJsonArray("vehicleList").get(1).getAsJsonObject().get("dkId").getAsString());

        JsonObject online = ok("getOwnerDigitalKeyStatus", "LSBZC7RS5FM607032").getAsJsonObject();
        assertEquals(1, online.get("status").getAsInt());
        assertEquals(dkIds.get(1), online.get("dkId").getAsString());
        // With the network off, getOwnerDigitalKeyStatus must still resolve for the other vehicle,
        // with the same status 1 and that vehicle's dkId.
        network(false);
        JsonObject offline = ok("getOwnerDigitalKeyStatus", "LSVAB2BM4KN000001").getAsJsonObject();
        assertEquals(1, offline.get("status").getAsInt());
        assertEquals(dkIds.get(0), offline.get("dkId").getAsString());
    }

    @Test
    public void ownerSharesWithinTheLimitThenRepealsAndDeletesTheShare() throws Exception {
        String vin = "LSVAB2BM8KN000003";
        owner("owner-2", vin);
        // A fresh vehicle allows 5 shares with none used. Comparing the whole JSON string also
        // fixes the field order.
        assertEquals("{\"available\":5,\"maxAmount\":5,\"useAmount\":0}", ok("getShareDigitalKeyLimit", vin).toString());
        JsonArray permissions = ok("getVehiclePermissions", vin, 1).getAsJsonObject().getAsJsonArray("permissionList");
        // Index 2 of the offered permissions must be the trunk entry the share helper picks,
        // offered with isChoice false.
        assertEquals("0002", permissions.get(2).getAsJsonObject().get("permissionMask").getAsString());
        assertEquals(false, permissions.get(2).getAsJsonObject().get("isChoice").getAsBoolean());

        JsonObject shared = share(vin, "13800000002");
        assertEquals("13800000002", shared.get("recipient").getAsString());
        String dkId = shared.get("dkId").getAsString();
        // The share counts against the limit, so useAmount goes from 0 to 1.
        assertEquals(1, ok("getShareDigitalKeyLimit", vin).getAsJsonObject().get("useAmount").getAsInt());
        JsonObject listed = ok("getOwnerAuthorizationDigitalKeyList", vin, 0, 1, 10).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals(dkId, listed.get("dkId").getAsString());
        assertEquals(1, listed.get("status").getAsInt());

        // The second list argument filters the listing: 0 shows the share before repeal;
        // afterwards it appears under 3 and no longer under 1.
        assertTrue(ok("repealShareDigitalKey", vin, dkId).getAsBoolean());
        assertEquals(dkId, ok("getOwnerAuthorizationDigitalKeyList", vin, 3, 1, 10).getAsJsonArray().get(0).getAsJsonObject().get("dkId").getAsString());
        assertEquals(0, ok("getOwnerAuthorizationDigitalKeyList", vin, 1, 1, 10).getAsJsonArray().size());
        // After deletion, even the 0 listing is empty, so the share is removed rather than just
        // given another status.
        assertTrue(ok("deleteOwnerAuthorizationDigitalKey", vin, JavaOnlyArray.of(dkId)).getAsBoolean());
        assertEquals(0, ok("getOwnerAuthorizationDigitalKeyList", vin, 0, 1, 10).getAsJsonArray().size());
    }

    @Test
    public void recipientDownloadsListsAndGivesBackAShareWhichThenCannotBeDownloaded() throws Exception {
        String vin = "LSVAB2BMXKN000004";
        owner("owner-3", vin);
        String dkId = share(vin, "13800000003").get("dkId").getAsString();
        // The owner's data is cleared before the recipient initializes, as setUp does between
        // tests, so the recipient starts from an empty SDK store.
        assertTrue(ok("clearData").getAsBoolean());
        init("recipient-3");
        assertTrue(ok("downloadDigitalKey", vin, dkId, "token").getAsBoolean());
        // An empty VIN is passed here, and the downloaded share is still listed with status 1.
        JsonObject listed = ok("getSharedDigitalKeyList", "", 0, 1, 10).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals(dkId, listed.get("dkId").getAsString());
        assertEquals(1, listed.get("status").getAsInt());
        assertTrue(ok("setCurrentDigitalKey", dkId).getAsBoolean());

        assertTrue(ok("giveBackDigitalKey", vin, dkId).getAsBoolean());
        // After giving back, the key reads status 3, and a second download of it is rejected with
        // a message containing "not this user's".
        assertEquals(3, ok("getSharedDigitalKeyList", vin, 1, 1, 10).getAsJsonArray().get(0).getAsJsonObject().get("status").getAsInt());
        assertTrue(rejected("downloadDigitalKey", vin, dkId, "token").contains("not this user's"));
    }

    @Test
    public void devicesAreListedAndCancelledAndControlLogsReachTheServer() throws Exception {
        String vin = "LSVAB2BM1KN000005";
        String dkId = owner("owner-4", vin).get(0);
        // This phone's mobile id is what the device list must report as deviceId, with osVersion
        // "Android".
        String mobileId = DKAuthSDK.Companion.getInstance().getMobileId();
        JsonObject device = ok("getDeviceList", vin).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals(mobileId, device.get("deviceId").getAsString());
        assertEquals("Android", device.get("osVersion").getAsString());

        JavaOnlyMap log = JavaOnlyMap.of("userId", "owner-4", "dkId", dkId, "commendControlMes", "unlock", "controlResult", "ok");
        HttpUtils.INSTANCE.setIdentityKey(null); // as when the log upload is the first server call after start
        assertTrue(ok("controlLogUpload", JavaOnlyArray.of(log)).getAsBoolean());
        // The server's most recent log must carry this dkId and the control message, so the upload
        // reached it even with the identity key cleared beforehand.
        String kept = server.logs().get(server.logs().size() - 1);
        assertTrue(kept, kept.contains("\"dkId\":\"" + dkId + "\"") && kept.contains("\"commendControlMes\":\"unlock\""));

        // Cancelling this phone's device for the vehicle leaves the vehicle's device list empty.
        assertTrue(ok("cancelDevice", mobileId, vin).getAsBoolean());
        assertEquals(0, ok("getDeviceList", vin).getAsJsonArray().size());
    }

    @Test
    public void calibrationIsDownloadedReadModifiedInRangeOnlyAndRecovered() throws Exception {
        String vin = "LSVAB2BM3KN000006";
        String dkId = owner("owner-5", vin).get(0);
        // Downloading the calibration resolves to 1 here, and the values read next are the factory
        // set, marked by calibrationTag 0.
        assertEquals(1, ok("calibrationParamDownload", vin).getAsInt());
        JsonObject factory = ok("getCalibrationParam", dkId).getAsJsonObject();
        assertEquals(60, factory.get("carInsider").getAsInt());
        assertEquals(85, factory.get("allLock").getAsInt());
        assertEquals(0, factory.get("calibrationTag").getAsInt());

        // All eight values are in range; after the modification, calibrationTag reads 1.
        JavaOnlyMap values = JavaOnlyMap.of("carInsider", 50, "leftUnlock", 51, "rightUnlock", 52, "tailUnlock", 53,
                "leftLock", 54, "rightLock", 55, "tailLock", 56, "allLock", 99);
        assertTrue(ok("modifyUserCalibrationParam", dkId, values).getAsBoolean());
        JsonObject custom = ok("getCalibrationParam", dkId).getAsJsonObject();
        assertEquals(50, custom.get("carInsider").getAsInt());
        assertEquals(99, custom.get("allLock").getAsInt());
        assertEquals(1, custom.get("calibrationTag").getAsInt());
        // Lowering leftLock to 4 puts it out of range. The rejection must leave the stored values
        // untouched, so leftLock still reads 54.
        values.putInt("leftLock", 4);
        assertEquals("参数不在范围内", rejected("modifyUserCalibrationParam", dkId, values));
        assertEquals(54, ok("getCalibrationParam", dkId).getAsJsonObject().get("leftLock").getAsInt());

        // Recovery must give back exactly the factory JSON, calibrationTag 0 included.
        assertTrue(ok("recoverCalibrationParam", dkId).getAsBoolean());
        assertEquals(factory, ok("getCalibrationParam", dkId));
    }

    @Test
    public void pushMessagesChangeAKeyStatusAndRemoveAKeyAndClearDataEmptiesTheStore() throws Exception {
        String vin = "LSVAB2BM5KN000007", other = "LSVAB2BM7KN000008";
        List<String> dkIds = owner("owner-6", vin, other);
        // Push command 4 for the first key changes its status: read offline, it is 2.
        assertTrue(ok("pushDigitalKeyMessage", push(4, vin, dkIds.get(0))).getAsBoolean());
        network(false);
        assertEquals(2, ok("getOwnerDigitalKeyStatus", vin).getAsJsonObject().get("status").getAsInt());
        network(true);
        // Push command 3 for the other key removes it. Its offline status lookup resolves to null,
        // while the first key still reads 2.
        assertTrue(ok("pushDigitalKeyMessage", push(3, other, dkIds.get(1))).getAsBoolean());
        // Idles a further 50 ms after the push resolves, before cutting the network for the
        // offline reads.
        BridgeConsole.idle(50);
        network(false);
        assertEquals(JsonParser.parseString("null"), ok("getOwnerDigitalKeyStatus", other));
        assertEquals(2, ok("getOwnerDigitalKeyStatus", vin).getAsJsonObject().get("status").getAsInt());
        network(true);
        // clearData runs with the network on; the following offline lookup resolving null shows
        // the local key store is empty.
        assertTrue(ok("clearData").getAsBoolean());
        network(false);
        assertEquals(JsonParser.parseString("null"), ok("getOwnerDigitalKeyStatus", vin));
    }

    @Test
    public void sdkCancelsAKeyPrintsLogsDestroysTheSessionAndNamesThePhone() throws Exception {
        String vin = "LSVAB2BM9KN000009";
        owner("owner-7", vin);
        DKAuthSDK sdk = DKAuthSDK.Companion.getInstance();
        List<String> lines = new ArrayList<>();
        // Collects SDK log lines. The finally block resets LogTool's callback with null even if
        // the cancel fails, so later tests do not append to this list.
        sdk.logPrint(lines::add);
        try {
            // The explicit type witness sets T for the callback, which the lambda alone cannot
            // infer.
            assertEquals(true, BleModuleKeyServerTest.<Boolean>sdk(cb -> sdk.cancelDigitalKey(vin, "token", cb)));
        } finally {
            LogTool.addCallBack(null);
        }
        // At least one logged line must mention the forward path that setUp pointed the SDK at.
        assertTrue(lines.toString(), lines.stream().anyMatch(line -> line.contains("/v1/dkms/app/forward")));
        // After cancelling, the owner's key for the vehicle reads status 3.
        assertEquals(3, ok("getOwnerDigitalKeyStatus", vin).getAsJsonObject().get("status").getAsInt());

        // The stored identity key is 16 bytes until destroySession empties it, while the mobile id
        // still reads 64 characters afterwards.
        assertEquals(16, SPUtil.Companion.getInstance().getIdentityKey().length);
        sdk.destroySession();
        assertEquals(0, SPUtil.Companion.getInstance().getIdentityKey().length);
        assertEquals(64, sdk.getMobileId().length());
    }

    @Test
    public void aKeyNotValidOrNotIssuedIsReportedAsNoUsableKey() throws Exception {
        String vin = "LSVAB2BMXKN000018", dkId = owner("owner-18", vin).get(0);
        // Command 4 makes the key unusable: setting it current is rejected, and a direct DKManager
        // activation with an empty VIN array fails with the same message.
        assertTrue(ok("pushDigitalKeyMessage", push(4, vin, dkId)).getAsBoolean());
        assertEquals("无可用钥匙", rejected("setCurrentDigitalKey", dkId));
        assertEquals("无可用钥匙", BleModuleKeyServerTest.<List<String>>sdk(cb -> DKManager.Companion.getInstance().activateDigitalKey(
                RuntimeEnvironment.getApplication(), "owner-18", new String[0], DKAuthSDK.Companion.getInstance().getMobileId(), "token", "", cb)));
    }

    @Test
    public void errorPathsRejectTheirPromises() throws Exception {
        init("owner-8");
        // Both VINs are unknown to the server, so the share-limit read and the activation are
        // rejected with messages containing "unknown VIN".
        assertTrue(rejected("getShareDigitalKeyLimit", "LSVAB2BM5KN000010").contains("unknown VIN"));
        assertTrue(rejected("activateDigitalKey", JavaOnlyArray.of("LSVAB2BM0KN000010"), "token").contains("unknown VIN"));
        // giveBackDigitalKey checks its input in this order: an empty dkId, a VIN containing a
        // disallowed character, then a 16-character VIN, each giving its own message.
        assertEquals("参数为空或为null", rejected("giveBackDigitalKey", "LSVAB2BM5KN000010", ""));
        assertEquals("格式错误", rejected("giveBackDigitalKey", "LSVAB2BM5KN00001!", "00"));
        assertEquals("VIN校验错误", rejected("giveBackDigitalKey", "LSVAB2BM5KN00001", "00"));
        network(false);
        // Offline, even the vehicle list is rejected with the network message.
        assertEquals("网络错误", rejected("getVehicleList", 1, 10));
        // Setting the SDK's private mContext to null by reflection is how this test reaches the
        // not-initialized rejection, so it is the final step.
        Field context = DKAuthSDK.class.getDeclaredField("mContext");
        context.setAccessible(true);
        context.set(DKAuthSDK.Companion.getInstance(), null);
        assertEquals("SDK未初始化", rejected("getVehicleList", 1, 10));
    }
}

/*
 * Runs the app's own MainApplication under Robolectric with enough of React Native's bridge mocked
 * to call native modules directly: a CatalystInstance whose queues all post to the main looper and
 * whose event emitter records into EVENTS, a module registry built from the host's packages, and
 * promises that fill a Call. idle advances time in small steps and, through system, plays
 * Android's part for the keep-alive service and LE scans of the Vehicle list. run reads a session
 * file, substituting references to earlier results, and dispatches calls, waits, views and
 * activities.
 */
package com.miberix.cloud.telematics;

import static android.os.Looper.getMainLooper;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;

import com.calleza.blekeylib.ble.AdvanceBleService;
import com.facebook.react.NativeModuleRegistryBuilder;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.NativeModuleRegistry;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.queue.MessageQueueThread;
import com.facebook.react.bridge.queue.ReactQueueConfiguration;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.touch.JSResponderHandler;
import com.facebook.react.uimanager.IllegalViewOperationException;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManagerRegistry;
import com.facebook.soloader.SoLoader;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Answers;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import standin.KeyServer;
import standin.Vehicle;

import java.io.StringReader;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The start of the app here: React Native's host part under Robolectric, and a console that runs a
 * session file against the app's modules. {@code mvn -q test -Dtest=BridgeConsole -Dsession=FILE}
 * (README gives the session format). Tests reuse the host: annotate the class with
 * {@code @Config(application = BridgeConsole.App.class, shadows = BridgeConsole.ShadowArguments.class)},
 * call {@link #start()}, then {@link #module}, {@link #call} and {@link #EVENTS}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BridgeConsole.App.class, shadows = BridgeConsole.ShadowArguments.class)
public class BridgeConsole {

    /**
     * The real MainApplication; SoLoader in test mode, as its native libraries can't load here, and
     * a bind to the SDK's service answered with the service's binder, as Android does.
     */
    public static class App extends MainApplication {
        @Override
        public void onCreate() {
            // Set before super.onCreate so it is in effect for everything MainApplication does at
            // start.
            SoLoader.setInTestMode();
            Intent bleService = new Intent(this, AdvanceBleService.class);
            // The service is created once here and shared through the static service field, so
            // binds and start commands reach this one instance.
            service = Robolectric.buildService(AdvanceBleService.class).create();
            // A bind to that component now connects with the binder the service's own onBind
            // returns.
            shadowOf(this).setComponentNameAndServiceForBindService(bleService.getComponent(), service.get().onBind(bleService));
            super.onCreate();
        }
    }

    /** Arguments builds native maps; the JS side here takes React Native's pure-Java ones. */
    @Implements(Arguments.class)
    public static class ShadowArguments {
        @Implementation
        protected static WritableMap createMap() {
            return new JavaOnlyMap();
        }

        @Implementation
        protected static WritableArray createArray() {
            return new JavaOnlyArray();
        }
    }

    /** What one call's promise settled with. */
    public static class Call {
        /**
         * Volatile because the promise may be settled on a thread other than the one checking it.
         */
        public volatile boolean settled;
        public Object value;
        /**
         * On reject, code and message follow the rules in promise; value stays null.
         */
        public String code;
        public String message;
    }

    /** The keep-alive service as Android keeps it: one instance, bound and started alike. */
    public static ServiceController<AdvanceBleService> service;
    /**
     * Scan-and-address keys already delivered, so system reports each vehicle to a given scan at
     * most once; start clears it.
     */
    private static final Set<String> reported = new HashSet<>();
    /**
     * Set once system passes any start command to the service; with the service's stop-self state
     * it decides whether the service is listed as running.
     */
    private static boolean started;

    /** Every event that reached JS, in order: {name, payload}. */
    public static final List<Object[]> EVENTS = Collections.synchronizedList(new ArrayList<>());

    /**
     * Nulls are written, and characters such as < and = are left unescaped, so printed values read
     * as they were.
     */
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    /**
     * Printing of events, resolves and rejects, on only while run executes a session.
     */
    private static boolean echo;
    /**
     * The context from the last start, used by view and activity.
     */
    private static ReactApplicationContext context;
    private static NativeModuleRegistry modules;
    private static Activity activity;
    /**
     * Last view tag handed out; each view takes the next number, the first being 1, and start does
     * not reset it.
     */
    private static int tag;

    /**
     * Does what React Native does until JS runs: a React context on a bridge whose JS side records
     * the emitted events, the modules of every package the host hands over, and the context made
     * current on the instance manager.
     */
    public static ReactApplicationContext start() throws Exception {
        // Static state is cleared so each start begins with no events, no reported scan results
        // and the service not started.
        EVENTS.clear();
        reported.clear();
        started = false;
        ReactInstanceManager manager = ((ReactApplication) RuntimeEnvironment.getApplication())
                .getReactNativeHost().getReactInstanceManager();
        context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        // The mocked instance gives the context its queues and JS modules; nothing on the JS side
        // actually runs.
        context.initializeWithInstance(catalystInstance());
        NativeModuleRegistryBuilder builder = new NativeModuleRegistryBuilder(context, manager);
        // Each package the host lists contributes its modules, in the host's order.
        for (ReactPackage reactPackage : manager.getPackages()) {
            builder.processPackage(reactPackage);
        }
        modules = builder.build();
        // Made current so code asking the instance manager for the React context finds this one.
        setCurrent(context);
        return context;
    }

    /** Sets the instance manager's current React context (null: JS not running). */
    public static void setCurrent(ReactContext reactContext) throws Exception {
        // The field is private, so it is written by reflection on the host's instance manager.
        Field current = ReactInstanceManager.class.getDeclaredField("mCurrentReactContext");
        current.setAccessible(true);
        current.set(((ReactApplication) RuntimeEnvironment.getApplication())
                .getReactNativeHost().getReactInstanceManager(), reactContext);
    }

    private static CatalystInstance catalystInstance() {
        // One mock serves as UI, native-modules and JS queue: runOnQueue posts the runnable to the
        // main looper, so queued work runs only when something idles it; every other method gives
        // Mockito's default, such as false or null.
        MessageQueueThread thread = mock(MessageQueueThread.class, invocation -> {
            if (invocation.getMethod().getName().equals("runOnQueue")) {
                new Handler(getMainLooper()).post(invocation.getArgument(0));
            }
            return Answers.RETURNS_DEFAULTS.answer(invocation);
        });
        ReactQueueConfiguration queues = mock(ReactQueueConfiguration.class);
        when(queues.getUIQueueThread()).thenReturn(thread);
        when(queues.getNativeModulesQueueThread()).thenReturn(thread);
        when(queues.getJSQueueThread()).thenReturn(thread);
        DeviceEventManagerModule.RCTDeviceEventEmitter emitter =
                mock(DeviceEventManagerModule.RCTDeviceEventEmitter.class, invocation -> {
                    // Every method call on this mock counts as an emit; events are kept in arrival
                    // order and printed when echo is on.
                    Object[] event = {invocation.getArgument(0), invocation.getArgument(1)};
                    EVENTS.add(event);
                    if (echo) {
                        System.out.println("event " + event[0] + " " + json(event[1]));
                    }
                    return null;
                });
        CatalystInstance instance = mock(CatalystInstance.class);
        when(instance.getReactQueueConfiguration()).thenReturn(queues);
        // getJSModule returns the same emitter for any interface asked for, so modules emitting
        // through DeviceEventManagerModule all land in EVENTS.
        when(instance.getJSModule(any())).thenReturn(emitter);
        return instance;
    }

    /** The module JS knows by that name. */
    public static NativeModule module(String name) {
        return modules.getModule(name);
    }

    /** Calls a module's @ReactMethod as JS does; a trailing Promise is supplied. */
    public static Call call(String module, String method, Object... args) throws Exception {
        NativeModule target = module(module);
        return invoke(target, reactMethod(target, method), args);
    }

    private static Method reactMethod(NativeModule module, String name) {
        for (Method method : module.getClass().getMethods()) {
            if (method.getName().equals(name) && method.isAnnotationPresent(ReactMethod.class)) {
                return method;
            }
        }
        throw new IllegalArgumentException("no @ReactMethod " + module.getName() + "." + name);
    }

    private static Call invoke(NativeModule module, Method method, Object[] args) throws Exception {
        Class<?>[] types = method.getParameterTypes();
        Object[] all = new Object[types.length];
        // Arguments fill parameters from the left; missing ones stay null and extras are dropped,
        // e.g. two arguments for a method (String, int, Promise) fill the first two slots.
        System.arraycopy(args, 0, all, 0, Math.min(args.length, types.length));
        Call call = new Call();
        // A last Promise parameter always gets a fresh recording promise, replacing anything
        // passed for it.
        if (types.length > 0 && types[types.length - 1] == Promise.class) {
            all[types.length - 1] = promise(call);
        }
        method.invoke(module, all);
        // Idling runs work the module posted to the main looper; work on other threads may leave
        // the call unsettled, which idle can wait out.
        shadowOf(getMainLooper()).idle();
        return call;
    }

    private static Promise promise(Call call) {
        // Any Promise method other than resolve is treated as a reject.
        return mock(Promise.class, invocation -> {
            Object[] args = invocation.getArguments();
            List<String> texts = new ArrayList<>();
            Throwable error = null;
            for (Object arg : args) {
                if (arg instanceof String) texts.add((String) arg);
                if (arg instanceof Throwable) error = (Throwable) arg;
            }
            if (invocation.getMethod().getName().equals("resolve")) {
                call.value = args[0];
                if (echo) System.out.println("resolve " + json(call.value));
            } else {
                // Code and message come from the String and Throwable arguments: reject("E1",
                // "msg") gives E1 and msg; reject("E1", error) gives E1 and the error's message;
                // reject("msg") gives EUNSPECIFIED and msg; reject(error) gives EUNSPECIFIED and
                // the error's message.
                call.code = texts.size() > 1 || error != null && !texts.isEmpty() ? texts.get(0) : "EUNSPECIFIED";
                call.message = texts.size() > 1 ? texts.get(1) : error != null ? error.getMessage() : texts.isEmpty() ? null : texts.get(0);
                if (echo) System.out.println("reject " + call.code + " " + call.message);
            }
            // Settled is written last, after value or code and message, so a reader that sees it
            // true finds them filled in.
            call.settled = true;
            return null;
        });
    }

    /**
     * React Native's part for a component that JS renders: the view managers of every package the
     * host hands over, and a view made by the one registered under that name.
     */
    public static View view(String name) {
        ReactInstanceManager manager = ((ReactApplication) RuntimeEnvironment.getApplication())
                .getReactNativeHost().getReactInstanceManager();
        // Managers are gathered from the host's packages on each call; get throws
        // IllegalViewOperationException for an unregistered name, which run prints as a rejected
        // view. The view gets a new tag and no props or state.
        return new ViewManagerRegistry(manager.getOrCreateViewManagers(context)).get(name)
                .createView(++tag, new ThemedReactContext(context, context), null, null, new JSResponderHandler());
    }

    /** Advances the clock and runs the main looper for that long, giving background work the time. */
    public static void idle(long millis) throws InterruptedException {
        // Steps of at most 10 ms: the looper clock advances, the same real time passes so
        // background threads progress, then system runs; idle(25) takes steps of 10, 10 and 5.
        for (long left = millis; left > 0; left -= 10) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(Math.min(10, left)));
            Thread.sleep(Math.min(10, left));
            system();
        }
        // A final idle runs whatever became due in the last step.
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Android's part: start commands reach the keep-alive service, listed as running until it
     * stops itself, and a system LE scan that reports through a PendingIntent gets each vehicle
     * in range that its filters match, once.
     */
    private static void system() {
        Application app = RuntimeEnvironment.getApplication();
        // Drains every service start Robolectric recorded since the last pass, so each command
        // reaches the service once.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (intent.getExtras() != null || intent.getAction() != null) { // not a bindService, which Robolectric lists too
                service.withIntent(intent).startCommand(0, 1);
                started = true;
            }
        }
        // as on Android, unbindService ends every binding made with that connection
        shadowOf(app).getBoundServiceConnections().removeAll(shadowOf(app).getUnboundServiceConnections());
        // Cleared after use, so the next pass removes only connections unbound since then.
        shadowOf(app).getUnboundServiceConnections().clear();
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, AdvanceBleService.class);
        // Listed as running while any binding remains, or after a start until the service stops
        // itself; otherwise the running list is empty.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(
                !shadowOf(app).getBoundServiceConnections().isEmpty() || started && !shadowOf(service.get()).isStoppedBySelf() ? List.of(running) : new ArrayList<>());
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Without an LE scanner there is no active scan, so nothing is delivered.
        if (adapter.getBluetoothLeScanner() == null) return;
        for (ShadowBluetoothLeScanner.ScanParams scan : shadowOf(adapter.getBluetoothLeScanner()).getActiveScans()) {
            ArrayList<ScanResult> found = new ArrayList<>();
            for (Vehicle vehicle : Vehicle.all()) {
                byte[] data = vehicle.getManufacturerData(0x004C);
                // One advertising structure: a length byte counting the rest (data length plus 3),
                // type 0xFF, the identifier 0x004C low byte first, then the data; 5 data bytes
                // give 08 FF 4C 00 and 9 bytes in all.
                ByteBuffer advertised = ByteBuffer.allocate(data.length + 4).put((byte) (data.length + 3)).put((byte) 0xFF).put((byte) 0x4C).put((byte) 0).put(data);
                // Every vehicle is reported with RSSI -60 and the current elapsed time.
                ScanResult result = new ScanResult(adapter.getRemoteDevice(vehicle.getAddress()),
                        ScanRecord.parseFromBytes(advertised.array()), -60, SystemClock.elapsedRealtimeNanos());
                // A result counts only if some filter of the scan matches it, so a scan with no
                // filters gets nothing here; reported.add is false for a scan and vehicle already
                // paired, which drops the repeat.
                if (scan.scanFilters().stream().anyMatch(filter -> filter.matches(result)) && reported.add(scan.hashCode() + vehicle.getAddress())) {
                    found.add(result);
                }
            }
            try {
                if (found.isEmpty()) continue;
                // A PendingIntent scan gets one intent carrying the whole list; a callback scan
                // gets each result through onScanResult.
                if (scan.pendingIntent() != null) {
                    scan.pendingIntent().send(app, 0, new Intent().putExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT, found));
                } else {
                    for (ScanResult result : found) scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                }
            } catch (PendingIntent.CanceledException e) {
                // A cancelled PendingIntent stops the run with an unchecked exception.
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Makes the current activity one whose launch intent carries that string extra. It is a plain
     * Activity: MainActivity's AppCompat parents need libraries the build doesn't bring (appcompat-resources
     * among them), and starting it starts React Native's JS engine, whose native libraries can't load here.
     */
    public static Activity activity(String key, String value) {
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra(key, value);
        // get returns the activity without running its lifecycle, so none of its onCreate or
        // onResume runs.
        activity = Robolectric.buildActivity(Activity.class, intent).get();
        // onHostResume makes it the React context's current activity and tells modules' lifecycle
        // listeners the host resumed.
        context.onHostResume(activity);
        return activity;
    }

    @Test
    public void run() throws Exception {
        String session = System.getProperty("session");
        if (session == null) {
            throw new IllegalArgumentException("usage: mvn -q test -Dtest=BridgeConsole -Dsession=FILE");
        }
        // start comes first: every later session line uses the registry and context it builds.
        start();
        // The key server runs for the whole session, and its base URL replaces each ${server}.
        KeyServer server = new KeyServer().start();
        // the phone: Bluetooth on, and the user granted the app the Bluetooth permissions it asks for
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        echo = true;
        // The Call of each call line in order, numbered from 1 in references; wait, view and
        // activity lines add nothing.
        List<Object> results = new ArrayList<>();
        Pattern variable = Pattern.compile("\\$\\{([^}]+)}");
        for (String line : Files.readAllLines(Paths.get(session))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            Matcher matcher = variable.matcher(line);
            StringBuffer text = new StringBuffer();
            while (matcher.find()) {
                String name = matcher.group(1);
                // Each ${…} is replaced before the line is read: ${server} by the base URL as bare
                // text, anything else by the JSON of a value from an earlier result, e.g. ${2.id}
                // becomes "abc" with its quotes when call 2 resolved with id abc; quoteReplacement
                // keeps any $ and backslashes in that JSON literal.
                matcher.appendReplacement(text, Matcher.quoteReplacement(name.equals("server") ? server.baseUrl() : json(lookup(results, name))));
            }
            line = matcher.appendTail(text).toString();
            // The first word chooses the action; the rest, possibly empty, is its text.
            String[] words = line.split("\\s+", 2);
            String rest = words.length > 1 ? words[1] : "";
            if (words[0].equals("wait")) {
                idle(Long.parseLong(rest.trim()));
            } else if (words[0].equals("view")) {
                try {
                    System.out.println("view " + rest.trim() + " " + view(rest.trim()).getClass().getName());
                } catch (IllegalViewOperationException e) {
                    System.out.println("reject view " + e.getMessage());
                }
            } else if (words[0].equals("activity")) {
                // The pair splits at the first =, so the value may itself contain =; a line
                // without = fails on pair[1].
                String[] pair = rest.trim().split("=", 2);
                activity(pair[0], pair[1]);
            } else {
                System.out.println("call " + line);
                // Any other line is Module.method followed by JSON arguments; the name splits at
                // the first dot.
                String[] name = words[0].split("\\.", 2);
                NativeModule module = module(name[0]);
                Method method = reactMethod(module, name[1]);
                Call call = invoke(module, method, arguments(method.getParameterTypes(), rest));
                results.add(call);
            }
        }
        echo = false;
        server.stop();
    }

    private static Object lookup(List<Object> results, String path) {
        String[] parts = path.split("\\.");
        // The first part is a 1-based index into results; the value goes through plain, so maps
        // have sorted string keys and whole numbers are longs.
        Object value = plain(((Call) results.get(Integer.parseInt(parts[0]) - 1)).value);
        for (int i = 1; i < parts.length; i++) {
            // Each further part indexes a list by number or a map by key: 1.items.0.name reads the
            // first item's name.
            value = value instanceof List ? ((List<?>) value).get(Integer.parseInt(parts[i])) : ((Map<?, ?>) value).get(parts[i]);
        }
        return value;
    }

    private static Object[] arguments(Class<?>[] types, String text) throws Exception {
        JsonReader reader = new JsonReader(new StringReader(text));
        // Lenient reading accepts several top-level values separated by spaces, and unquoted words
        // as strings.
        reader.setLenient(true);
        List<Object> args = new ArrayList<>();
        // Values are read until the text ends or every parameter has one; blank text gives no
        // arguments.
        while (!text.isBlank() && args.size() < types.length && reader.peek() != JsonToken.END_DOCUMENT) {
            args.add(java(JsonParser.parseReader(reader), types[args.size()]));
        }
        return args.toArray();
    }

    private static Object java(JsonElement value, Class<?> type) {
        if (value.isJsonNull()) return null;
        if (value.isJsonObject()) {
            JavaOnlyMap map = new JavaOnlyMap();
            ((JsonObject) value).entrySet().forEach(entry -> {
                // Nested values are converted with no target type, so numbers inside maps and
                // arrays are always doubles.
                Object item = java(entry.getValue(), Object.class);
                if (item instanceof ReadableMap) map.putMap(entry.getKey(), (ReadableMap) item);
                else if (item instanceof ReadableArray) map.putArray(entry.getKey(), (ReadableArray) item);
                else if (item instanceof String) map.putString(entry.getKey(), (String) item);
                else if (item instanceof Boolean) map.putBoolean(entry.getKey(), (Boolean) item);
                else if (item instanceof Double) map.putDouble(entry.getKey(), (Double) item);
                else map.putNull(entry.getKey());
            });
            return map;
        }
        if (value.isJsonArray()) {
            JavaOnlyArray array = new JavaOnlyArray();
            ((JsonArray) value).forEach(element -> {
                Object item = java(element, Object.class);
                if (item instanceof ReadableMap) array.pushMap((ReadableMap) item);
                else if (item instanceof ReadableArray) array.pushArray((ReadableArray) item);
                else if (item instanceof String) array.pushString((String) item);
                else if (item instanceof Boolean) array.pushBoolean((Boolean) item);
                else if (item instanceof Double) array.pushDouble((Double) item);
                else array.pushNull();
            });
            return array;
        }
        JsonPrimitive primitive = (JsonPrimitive) value;
        // Top-level primitives follow the parameter type: 3 becomes Integer 3 for an int
        // parameter, "3" for a String one and 3.0 otherwise; strings and booleans keep their kind.
        if (type == int.class || type == Integer.class) return primitive.getAsInt();
        if (type == String.class || primitive.isString()) return primitive.getAsString();
        if (primitive.isBoolean()) return primitive.getAsBoolean();
        return primitive.getAsDouble();
    }

    private static Object plain(Object value) {
        // Bridge maps and arrays become plain Java collections first, then everything is rebuilt
        // recursively.
        if (value instanceof ReadableMap) value = ((ReadableMap) value).toHashMap();
        if (value instanceof ReadableArray) value = ((ReadableArray) value).toArrayList();
        if (value instanceof Map) {
            // TreeMap sorts the keys, so printed JSON and lookups see a stable order.
            Map<String, Object> map = new TreeMap<>();
            ((Map<?, ?>) value).forEach((k, v) -> map.put(String.valueOf(k), plain(v)));
            return map;
        }
        if (value instanceof Iterable) {
            List<Object> list = new ArrayList<>();
            for (Object item : (Iterable<?>) value) list.add(plain(item));
            return list;
        }
        // Arrays of any element type, primitive ones included, become lists element by element
        // through reflection.
        if (value != null && value.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < Array.getLength(value); i++) list.add(plain(Array.get(value, i)));
            return list;
        }
        // Whole doubles below 1e15 in size become longs, so 3.0 prints as 3 while 2.5 and 1e15
        // stay doubles.
        if (value instanceof Double && (Double) value == Math.rint((Double) value) && Math.abs((Double) value) < 1e15) {
            return ((Double) value).longValue();
        }
        return value;
    }

    /** The value as JS sees it, in JSON. */
    public static String json(Object value) {
        return GSON.toJson(plain(value));
    }
}

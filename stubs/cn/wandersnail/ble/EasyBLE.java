/* Stand-in for the EasyBLE library (cn.wandersnail), which no registry serves: only what the SDK calls, over simulated peripherals. */
package cn.wandersnail.ble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanFilter;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.wandersnail.ble.callback.ScanListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Scans and connects to the peripherals in {@link Peripheral}'s registry. Every event reaches the
 * caller on the main thread, after the call that caused it has returned.
 */
public class EasyBLE {
    private static final String TAG = "EasyBLE";
    private static EasyBLE instance;

    final EasyBLEBuilder builder;
    /** Runs this instance's simulation and its events; release() and destroy() drop what is pending. */
    final Handler handler = new Handler(Looper.getMainLooper());
    Application application;
    private boolean logEnabled;
    private final List<Connection> connections = new ArrayList<>();
    private final Set<ScanListener> scanListeners = new LinkedHashSet<>();
    private final Set<String> scanned = new HashSet<>();
    private boolean scanning;
    private final Runnable scanTimeout = this::stopScan;

    EasyBLE(EasyBLEBuilder builder) {
        this.builder = builder;
    }

    /** The instance the last build() made, or a default one. */
    public static synchronized EasyBLE getInstance() {
        if (instance == null) {
            instance = new EasyBLE(new EasyBLEBuilder());
        }
        return instance;
    }

    static synchronized EasyBLE install(EasyBLE easyBLE) {
        instance = easyBLE;
        return easyBLE;
    }

    static synchronized EasyBLE current() {
        return instance;
    }

    public static EasyBLEBuilder getBuilder() {
        return new EasyBLEBuilder();
    }

    public void initialize(Application application) {
        this.application = application;
    }

    public boolean isLogEnabled() {
        return logEnabled;
    }

    public void setLogEnabled(boolean logEnabled) {
        this.logEnabled = logEnabled;
    }

    void log(String message) {
        if (logEnabled) {
            Log.d(TAG, message);
        }
    }

    public boolean isBluetoothOn() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public void addScanListener(ScanListener listener) {
        scanListeners.add(listener);
    }

    /** Reports onScanStart, then each registered peripheral that passes the filters, until stopScan() or the scan period ends. */
    public void startScan() {
        if (scanning || !isBluetoothOn()) {
            return;
        }
        scanning = true;
        scanned.clear();
        handler.post(() -> {
            for (ScanListener listener : new ArrayList<>(scanListeners)) {
                listener.onScanStart();
            }
            for (Peripheral peripheral : Peripheral.registered()) {
                found(peripheral);
            }
        });
        if (builder.scanConfiguration.scanPeriodMillis > 0) {
            handler.postDelayed(scanTimeout, builder.scanConfiguration.scanPeriodMillis);
        }
    }

    /** A peripheral advertised: report it if a scan runs, it passes the filters and this scan has not reported it yet. */
    void found(Peripheral peripheral) {
        if (!scanning || !matches(peripheral) || !scanned.add(peripheral.getAddress())) {
            return;
        }
        log("found " + peripheral.getAddress());
        for (ScanListener listener : new ArrayList<>(scanListeners)) {
            listener.onScanResult(new Device(peripheral.getBluetoothDevice()), false);
        }
    }

    private boolean matches(Peripheral peripheral) {
        List<ScanFilter> filters = builder.scanConfiguration.filters;
        if (filters == null || filters.isEmpty()) {
            return true;
        }
        for (ScanFilter filter : filters) {
            if (matches(filter, peripheral)) {
                return true;
            }
        }
        return false;
    }

    /** The filter fields the SDK sets: address, name (a peripheral advertises none) and manufacturer data under its mask. */
    private static boolean matches(ScanFilter filter, Peripheral peripheral) {
        if (filter.getDeviceAddress() != null && !filter.getDeviceAddress().equalsIgnoreCase(peripheral.getAddress())) {
            return false;
        }
        if (filter.getDeviceName() != null) {
            return false;
        }
        if (filter.getManufacturerId() >= 0) {
            byte[] advertised = peripheral.getManufacturerData(filter.getManufacturerId());
            byte[] data = filter.getManufacturerData();
            byte[] mask = filter.getManufacturerDataMask();
            if (advertised == null) {
                return false;
            }
            if (data != null) {
                if (advertised.length < data.length) {
                    return false;
                }
                for (int i = 0; i < data.length; i++) {
                    int m = mask == null ? 0xFF : mask[i];
                    if ((data[i] & m) != (advertised[i] & m)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    public void stopScan() {
        if (!scanning) {
            return;
        }
        scanning = false;
        handler.removeCallbacks(scanTimeout);
        handler.post(() -> {
            for (ScanListener listener : new ArrayList<>(scanListeners)) {
                listener.onScanStop();
            }
        });
    }

    public Connection connect(String address, ConnectionConfiguration configuration, EventObserver observer) {
        return connect(new Device(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)), configuration, observer);
    }

    /** Returns at once; the connection's states follow. A listed connection to the same address is dropped without events. */
    public Connection connect(Device device, ConnectionConfiguration configuration, EventObserver observer) {
        Connection old = find(device);
        if (old != null) {
            connections.remove(old);
            old.release(false);
        }
        Connection connection = new Connection(this, device, configuration, observer);
        connections.add(connection);
        connection.connect();
        return connection;
    }

    private Connection find(Device device) {
        if (device == null) {
            return null;
        }
        for (Connection connection : connections) {
            if (connection.getDevice().getAddress().equals(device.getAddress())) {
                return connection;
            }
        }
        return null;
    }

    /** Drops the link; the connection stays listed, as DISCONNECTED, until released. */
    public void disconnectConnection(Device device) {
        Connection connection = find(device);
        if (connection != null) {
            connection.disconnect();
        }
    }

    public void releaseConnection(Device device) {
        Connection connection = find(device);
        if (connection != null) {
            connections.remove(connection);
            connection.release(true);
        }
    }

    public void releaseAllConnections() {
        for (Connection connection : new ArrayList<>(connections)) {
            connections.remove(connection);
            connection.release(true);
        }
    }

    /** Releases every connection and stops scanning without any event; pending events are dropped. */
    public void release() {
        scanning = false;
        for (Connection connection : connections) {
            connection.release(false);
        }
        connections.clear();
        scanListeners.clear();
        handler.removeCallbacksAndMessages(null);
    }

    /** release(), and the next getInstance() makes a new instance. */
    public void destroy() {
        release();
        synchronized (EasyBLE.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    /** The listed connections, oldest first. */
    public List<Connection> getOrderedConnections() {
        return new ArrayList<>(connections);
    }

    public Connection getFirstConnection() {
        return connections.isEmpty() ? null : connections.get(0);
    }
}

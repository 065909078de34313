/* Stand-in for the EasyBLE library (cn.wandersnail), which no registry serves: only what the SDK calls, over simulated peripherals. */
package cn.wandersnail.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** Not part of EasyBLE: the stand-in's registry of simulated peripherals that scans find and connect() reaches. */
public abstract class Peripheral {
    private static final Map<String, Peripheral> REGISTRY = new LinkedHashMap<>();

    private final String address;
    /** The connection linked to this peripheral, if any. */
    volatile Connection central;

    /** address: upper case, "AA:BB:CC:DD:EE:01". */
    protected Peripheral(String address) {
        this.address = address;
    }

    public final String getAddress() {
        return address;
    }

    /** From now on scans find the peripheral (a running scan too) and connect() reaches it. */
    public static void register(Peripheral peripheral) {
        synchronized (REGISTRY) {
            REGISTRY.put(peripheral.address, peripheral);
        }
        EasyBLE easyBLE = EasyBLE.current();
        if (easyBLE != null) {
            easyBLE.handler.post(() -> easyBLE.found(peripheral));
        }
    }

    public static void unregister(Peripheral peripheral) {
        synchronized (REGISTRY) {
            REGISTRY.remove(peripheral.address, peripheral);
        }
    }

    static List<Peripheral> registered() {
        synchronized (REGISTRY) {
            return new ArrayList<>(REGISTRY.values());
        }
    }

    static Peripheral find(String address) {
        synchronized (REGISTRY) {
            return REGISTRY.get(address);
        }
    }

    BluetoothDevice getBluetoothDevice() {
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
    }

    /** The advertised manufacturer-specific data for that company id, null if none. */
    public abstract byte[] getManufacturerData(int manufacturerId);

    /** BluetoothGattCharacteristic.PROPERTY_* of a characteristic. */
    public int getProperties(UUID service, UUID characteristic) {
        return BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
                | BluetoothGattCharacteristic.PROPERTY_NOTIFY;
    }

    /** The largest MTU granted; a request gets the smaller of the two. Below 23, MTU requests are refused. */
    public int getMaxMtu() {
        return 512;
    }

    /** False: a connect attempt gets no answer and fails after the connect timeout. */
    public boolean isAnswering() {
        return true;
    }

    /** A central connected; on the main thread. */
    protected abstract void onConnect();

    /** Each chunk of a write, in order; on the main thread. */
    protected abstract void onWrite(UUID service, UUID characteristic, byte[] chunk);

    /**
     * Sends value to the connected central on the characteristic whose notifications it turned
     * on, ignored otherwise. The central's GATT callback runs on another thread; this returns once
     * it has.
     */
    protected final void notifyCentral(byte[] value) {
        Connection connection = central;
        if (connection != null) {
            connection.notified(value);
        }
    }
}

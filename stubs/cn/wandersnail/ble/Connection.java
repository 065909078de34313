/* Stand-in for the EasyBLE library (cn.wandersnail), which no registry serves: only what the SDK calls, over simulated peripherals. */
package cn.wandersnail.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;

import cn.wandersnail.ble.callback.MtuChangeCallback;
import cn.wandersnail.ble.callback.RequestFailedCallback;
import cn.wandersnail.ble.callback.WriteCharacteristicCallback;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Queue;
import java.util.UUID;

/**
 * A link to one peripheral. Steps and events run as tasks on the main thread, tagged with this
 * connection so that dropping the link drops what is pending.
 */
public class Connection {
    private static final int DEFAULT_MTU = 23;
    /** The status Android reports when a peer does not answer. */
    private static final int GATT_ERROR = 133;
    private static final int FAIL_NOT_CONNECTED = 1;
    private static final int FAIL_NOT_SUPPORTED = 2;

    private final EasyBLE easyBLE;
    private final Device device;
    private final ConnectionConfiguration configuration;
    private final EventObserver observer;
    private volatile ConnectionState state = ConnectionState.DISCONNECTED;
    private volatile Peripheral peripheral;
    private volatile BluetoothGatt gatt;
    private volatile BluetoothGattCallback gattCallback;
    private volatile UUID notifying;
    private volatile int mtu = DEFAULT_MTU;
    private final Queue<Request> requests = new ArrayDeque<>();
    private Request current;

    Connection(EasyBLE easyBLE, Device device, ConnectionConfiguration configuration, EventObserver observer) {
        this.easyBLE = easyBLE;
        this.device = device;
        this.configuration = configuration == null ? new ConnectionConfiguration() : configuration;
        this.observer = observer;
    }

    Device getDevice() {
        return device;
    }

    private void post(Runnable task, long delayMillis) {
        easyBLE.handler.postDelayed(task, this, delayMillis);
    }

    private void event(ConnectionState state) {
        device.connectionState = state;
        easyBLE.log(device.getAddress() + " " + state);
        if (observer != null) {
            observer.onConnectionStateChanged(device);
        }
    }

    void connect() {
        state = ConnectionState.CONNECTING;
        post(() -> event(ConnectionState.CONNECTING), 0);
        post(() -> {
            Peripheral found = Peripheral.find(device.getAddress());
            if (found == null || !found.isAnswering()) {
                post(this::connectFailed, configuration.connectTimeoutMillis);
                return;
            }
            peripheral = found;
            found.central = this;
            // This stub passes connectGatt an empty callback whose events are never read, and
            // moves to CONNECTED and SERVICE_DISCOVERED on its own. EasyBLE instead waits for
            // Android's connection-state callback and runs discoverServices before it reports
            // SERVICE_DISCOVERED.
            gatt = device.getOriginDevice().connectGatt(easyBLE.application, false, new BluetoothGattCallback() {
            }, configuration.transport);
            state = ConnectionState.CONNECTED;
            found.onConnect();
            event(ConnectionState.CONNECTED);
            post(() -> event(ConnectionState.SERVICE_DISCOVERING), 0);
            post(() -> {
                state = ConnectionState.SERVICE_DISCOVERED;
                event(ConnectionState.SERVICE_DISCOVERED);
            }, 0);
        }, 0);
    }

    /** onConnectionError, then DISCONNECTED unless the observer connected again meanwhile. */
    private void connectFailed() {
        state = ConnectionState.DISCONNECTED;
        post(() -> event(ConnectionState.DISCONNECTED), 0);
        if (observer != null) {
            observer.onConnectionError(device, GATT_ERROR);
        }
    }

    /** Drops the link and reports DISCONNECTED; requests in flight fail. */
    void disconnect() {
        if (state == ConnectionState.DISCONNECTED || state == ConnectionState.RELEASED) {
            return;
        }
        easyBLE.handler.removeCallbacksAndMessages(this);
        unlink();
        state = ConnectionState.DISCONNECTED;
        if (current != null) {
            requests.add(current);
        }
        for (Request request : requests) {
            post(() -> failed(request, FAIL_NOT_CONNECTED), 0);
        }
        requests.clear();
        current = null;
        post(() -> event(ConnectionState.DISCONNECTED), 0);
    }

    /** Drops the link and everything pending, and reports RELEASED if asked to. */
    void release(boolean report) {
        easyBLE.handler.removeCallbacksAndMessages(this);
        unlink();
        state = ConnectionState.RELEASED;
        requests.clear();
        current = null;
        if (report) {
            post(() -> event(ConnectionState.RELEASED), 0);
        }
    }

    private void unlink() {
        Peripheral linked = peripheral;
        peripheral = null;
        notifying = null;
        mtu = DEFAULT_MTU;
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
        if (linked != null && linked.central == this) {
            linked.central = null;
        }
    }

    public int getMtu() {
        return mtu;
    }

    /** Where the peripheral's notifications go: onCharacteristicChanged(gatt, characteristic), off the main thread. */
    public void setBluetoothGattCallback(BluetoothGattCallback callback) {
        gattCallback = callback;
    }

    /** Whether the linked peripheral's characteristic has that BluetoothGattCharacteristic.PROPERTY_*. */
    public boolean hasProperty(UUID service, UUID characteristic, int property) {
        Peripheral linked = peripheral;
        return linked != null && (linked.getProperties(service, characteristic) & property) != 0;
    }

    /** Queues the request; requests run one at a time, in order, once the services are discovered. */
    public void execute(Request request) {
        requests.add(request);
        if (current == null) {
            next();
        }
    }

    private void next() {
        current = requests.poll();
        Request request = current;
        if (request != null) {
            post(() -> run(request), 0);
        }
    }

    private void run(Request request) {
        Peripheral linked = peripheral;
        if (linked == null || state != ConnectionState.SERVICE_DISCOVERED) {
            failed(request, FAIL_NOT_CONNECTED);
            return;
        }
        switch (request.type) {
            case Request.CHANGE_MTU:
                if (linked.getMaxMtu() < DEFAULT_MTU) {
                    failed(request, FAIL_NOT_SUPPORTED);
                    return;
                }
                // No MTU exchange happens here: the value is clamped between 23 and the
                // peripheral's maximum, so a request for 185 against a maximum of 512 gives 185.
                // EasyBLE calls requestMtu and reports what the peer agreed.
                mtu = Math.max(DEFAULT_MTU, Math.min(request.mtu, linked.getMaxMtu()));
                if (request.callback instanceof MtuChangeCallback) {
                    ((MtuChangeCallback) request.callback).onMtuChanged(request, mtu);
                }
                next();
                break;
            case Request.SET_NOTIFICATION:
                int notify = BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE;
                if ((linked.getProperties(request.service, request.characteristic) & notify) == 0) {
                    failed(request, FAIL_NOT_SUPPORTED);
                    return;
                }
                // Only the UUID is recorded here. EasyBLE turns notifications on through
                // setCharacteristicNotification and a write to the characteristic's configuration
                // descriptor.
                if (request.enable) {
                    notifying = request.characteristic;
                } else if (request.characteristic.equals(notifying)) {
                    notifying = null;
                }
                next();
                break;
            default:
                WriteOptions options = request.writeOptions == null ? new WriteOptions.Builder().setPackageSize(mtu - 3).build() : request.writeOptions;
                int needed = options.writeType == BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
                        ? BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE : BluetoothGattCharacteristic.PROPERTY_WRITE;
                if ((linked.getProperties(request.service, request.characteristic) & needed) == 0 || options.packageSize <= 0) {
                    failed(request, FAIL_NOT_SUPPORTED);
                    return;
                }
                write(request, options, 0);
        }
    }

    /** Hands the chunk at offset to the peripheral, then the next one after the package delay. */
    private void write(Request request, WriteOptions options, int offset) {
        int end = Math.min(request.value.length, offset + options.packageSize);
        // Each chunk goes straight to the simulated peripheral, where EasyBLE would send it
        // through BluetoothGatt.writeCharacteristic and wait for Android's write callback.
        peripheral.onWrite(request.service, request.characteristic, Arrays.copyOfRange(request.value, offset, end));
        if (end < request.value.length) {
            post(() -> write(request, options, end), options.packageWriteDelayMillis);
            return;
        }
        if (request.callback instanceof WriteCharacteristicCallback) {
            ((WriteCharacteristicCallback) request.callback).onCharacteristicWrite(request, request.value);
        }
        post(this::next, options.requestWriteDelayMillis);
    }

    private void failed(Request request, int failType) {
        if (request.callback instanceof RequestFailedCallback) {
            ((RequestFailedCallback) request.callback).onRequestFailed(request, failType, -1, request.value);
        }
        if (request == current) {
            next();
        }
    }

    /** A notification from the peripheral, from any thread: the GATT callback gets it on a thread of its own. */
    void notified(byte[] value) {
        BluetoothGattCallback callback = gattCallback;
        BluetoothGatt linkedGatt = gatt;
        UUID characteristicUuid = notifying;
        if (callback == null || linkedGatt == null || characteristicUuid == null || state != ConnectionState.SERVICE_DISCOVERED) {
            return;
        }
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(characteristicUuid, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        characteristic.setValue(value.clone());
        Thread thread = new Thread(() -> callback.onCharacteristicChanged(linkedGatt, characteristic), "EasyBLE-notify");
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}

/* Stand-in for the EasyBLE library (cn.wandersnail), which no registry serves: only what the SDK calls, over simulated peripherals. */
package cn.wandersnail.ble;

import android.bluetooth.BluetoothDevice;

public class Device {
    private final BluetoothDevice originDevice;
    volatile ConnectionState connectionState = ConnectionState.DISCONNECTED;

    public Device(BluetoothDevice originDevice) {
        this.originDevice = originDevice;
    }

    BluetoothDevice getOriginDevice() {
        return originDevice;
    }

    public String getAddress() {
        return originDevice.getAddress();
    }

    public ConnectionState getConnectionState() {
        return connectionState;
    }
}

/* Stand-in for the EasyBLE library (cn.wandersnail), which no registry serves: only what the SDK calls, over simulated peripherals. */
package cn.wandersnail.ble;

import cn.wandersnail.commons.observer.Observer;

/** Connection events, on the main thread. */
public interface EventObserver extends Observer {
    /** device.getConnectionState() is the new state. */
    default void onConnectionStateChanged(Device device) {
    }

    /** The connection failed; DISCONNECTED follows. */
    default void onConnectionError(Device device, int status) {
    }
}

/* Stand-in for the EasyBLE library (cn.wandersnail), which no registry serves: only what the SDK calls, over simulated peripherals. */
package cn.wandersnail.ble;

/** A connection goes CONNECTING, CONNECTED, SERVICE_DISCOVERING, SERVICE_DISCOVERED; then DISCONNECTED and RELEASED. */
public enum ConnectionState {
    DISCONNECTED, CONNECTING, SCANNING_FOR_RECONNECTION, CONNECTED, SERVICE_DISCOVERING, SERVICE_DISCOVERED, RELEASED
}

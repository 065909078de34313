/* Stand-in for the EasyBLE library (cn.wandersnail), which no registry serves: only what the SDK calls, over simulated peripherals. */
package cn.wandersnail.ble;

public class ConnectionConfiguration {
    int connectTimeoutMillis = 10000;
    int requestTimeoutMillis;
    boolean autoReconnect;
    int transport;

    /** A peripheral that does not answer fails the connection after this time. */
    public ConnectionConfiguration setConnectTimeoutMillis(int connectTimeoutMillis) {
        this.connectTimeoutMillis = connectTimeoutMillis;
        return this;
    }

    public ConnectionConfiguration setRequestTimeoutMillis(int requestTimeoutMillis) {
        this.requestTimeoutMillis = requestTimeoutMillis;
        return this;
    }

    public ConnectionConfiguration setAutoReconnect(boolean autoReconnect) {
        this.autoReconnect = autoReconnect;
        return this;
    }

    /** BluetoothDevice.TRANSPORT_*, handed to connectGatt. */
    public ConnectionConfiguration setTransport(int transport) {
        this.transport = transport;
        return this;
    }
}

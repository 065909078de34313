/* Stand-in for the EasyBLE library (cn.wandersnail), which no registry serves: only what the SDK calls, over simulated peripherals. */
package cn.wandersnail.ble;

public class ConnectionConfiguration {
    int connectTimeoutMillis = 10000;
    int transport;

    /** A peripheral that does not answer fails the connection after this time. */
    public ConnectionConfiguration setConnectTimeoutMillis(int connectTimeoutMillis) {
        this.connectTimeoutMillis = connectTimeoutMillis;
        return this;
    }

    /** A simulated peripheral answers each request at once, so none times out. */
    public ConnectionConfiguration setRequestTimeoutMillis(int requestTimeoutMillis) {
        return this;
    }

    /** A dropped link is not reconnected; the SDK asks for none. */
    public ConnectionConfiguration setAutoReconnect(boolean autoReconnect) {
        return this;
    }

    /** BluetoothDevice.TRANSPORT_*, handed to connectGatt. */
    public ConnectionConfiguration setTransport(int transport) {
        this.transport = transport;
        return this;
    }
}

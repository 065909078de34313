/* Stand-in for the EasyBLE library (cn.wandersnail), which no registry serves: only what the SDK calls, over simulated peripherals. */
package cn.wandersnail.ble;

import cn.wandersnail.ble.callback.RequestCallback;

import java.util.UUID;

/** One GATT operation; a connection runs its requests one at a time, in order. */
public class Request {
    static final int CHANGE_MTU = 1;
    static final int SET_NOTIFICATION = 2;
    static final int WRITE_CHARACTERISTIC = 3;

    final int type;
    final UUID service;
    final UUID characteristic;
    final byte[] value;
    final int mtu;
    final boolean enable;
    final WriteOptions writeOptions;
    final RequestCallback callback;

    Request(RequestBuilder<?> builder) {
        type = builder.type;
        service = builder.service;
        characteristic = builder.characteristic;
        value = builder.value;
        mtu = builder.mtu;
        enable = builder.enable;
        writeOptions = builder.writeOptions;
        callback = builder.callback;
    }

    public void execute(Connection connection) {
        connection.execute(this);
    }
}

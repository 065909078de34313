/* Stand-in for the EasyBLE library (cn.wandersnail), which no registry serves: only what the SDK calls, over simulated peripherals. */
package cn.wandersnail.ble;

import cn.wandersnail.ble.callback.RequestCallback;

import java.util.UUID;

public class RequestBuilder<T extends RequestCallback> {
    final int type;
    UUID service;
    UUID characteristic;
    byte[] value;
    int mtu;
    boolean enable;
    WriteOptions writeOptions;
    RequestCallback callback;

    RequestBuilder(int type) {
        this.type = type;
    }

    public RequestBuilder<T> setCallback(T callback) {
        this.callback = callback;
        return this;
    }

    public Request build() {
        return new Request(this);
    }
}

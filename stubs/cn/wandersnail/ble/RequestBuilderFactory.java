/* Stand-in for the EasyBLE library (cn.wandersnail), which no registry serves: only what the SDK calls, over simulated peripherals. */
package cn.wandersnail.ble;

import cn.wandersnail.ble.callback.MtuChangeCallback;
import cn.wandersnail.ble.callback.RequestCallback;

import java.util.UUID;

/**
 * This stub builds only MTU, notification and write requests, whereas EasyBLE's factory also
 * builds reads and RSSI requests.
 */
public class RequestBuilderFactory {
    public RequestBuilder<MtuChangeCallback> getChangeMtuBuilder(int mtu) {
        RequestBuilder<MtuChangeCallback> builder = new RequestBuilder<>(Request.CHANGE_MTU);
        builder.mtu = mtu;
        return builder;
    }

    public RequestBuilder<RequestCallback> getSetNotificationBuilder(UUID service, UUID characteristic, boolean enable) {
        RequestBuilder<RequestCallback> builder = new RequestBuilder<>(Request.SET_NOTIFICATION);
        builder.service = service;
        builder.characteristic = characteristic;
        builder.enable = enable;
        return builder;
    }

    public WriteCharacteristicBuilder getWriteCharacteristicBuilder(UUID service, UUID characteristic, byte[] value) {
        WriteCharacteristicBuilder builder = new WriteCharacteristicBuilder();
        builder.service = service;
        builder.characteristic = characteristic;
        builder.value = value;
        return builder;
    }
}

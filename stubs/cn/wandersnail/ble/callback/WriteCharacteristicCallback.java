/* Stand-in for the EasyBLE library (cn.wandersnail), which no registry serves: only what the SDK calls, over simulated peripherals. */
package cn.wandersnail.ble.callback;

import cn.wandersnail.ble.Request;

public interface WriteCharacteristicCallback extends RequestFailedCallback {
    /** On the main thread, once every chunk of value has reached the peripheral. */
    void onCharacteristicWrite(Request request, byte[] value);
}

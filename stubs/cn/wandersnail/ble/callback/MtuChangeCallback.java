/* Stand-in for the EasyBLE library (cn.wandersnail), which no registry serves: only what the SDK calls, over simulated peripherals. */
package cn.wandersnail.ble.callback;

import cn.wandersnail.ble.Request;

public interface MtuChangeCallback extends RequestFailedCallback {
    /** On the main thread, with the MTU the peripheral granted. */
    void onMtuChanged(Request request, int mtu);
}

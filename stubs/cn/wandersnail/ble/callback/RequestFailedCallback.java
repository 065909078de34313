/* Stand-in for the EasyBLE library (cn.wandersnail), which no registry serves: only what the SDK calls, over simulated peripherals. */
package cn.wandersnail.ble.callback;

import cn.wandersnail.ble.Request;

public interface RequestFailedCallback extends RequestCallback {
    /** On the main thread; gattStatus is -1 when no GATT status applies, value is the request's value or null. */
    void onRequestFailed(Request request, int failType, int gattStatus, Object value);
}

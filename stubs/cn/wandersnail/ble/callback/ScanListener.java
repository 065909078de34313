/* Stand-in for the EasyBLE library (cn.wandersnail), which no registry serves: only what the SDK calls, over simulated peripherals. */
package cn.wandersnail.ble.callback;

import cn.wandersnail.ble.Device;

/** Scan events, on the main thread. */
public interface ScanListener {
    void onScanStart();

    void onScanStop();

    void onScanResult(Device device, boolean isConnectedBySys);

    void onScanError(int errorCode, String errorMsg);
}

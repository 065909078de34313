/* Stand-in for the EasyBLE library (cn.wandersnail), which no registry serves: only what the SDK calls, over simulated peripherals. */
package cn.wandersnail.ble;

import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;

import java.util.List;

/** A simulated scan reports each peripheral that passes one of the filters (all when there are none) once, and stops after the period. */
public class ScanConfiguration {
    int scanPeriodMillis = 10000;
    List<ScanFilter> filters;

    /** A simulated scan has no radio to set: mode and report delay don't apply. */
    public ScanConfiguration setScanSettings(ScanSettings scanSettings) {
        return this;
    }

    public ScanConfiguration setScanPeriodMillis(int scanPeriodMillis) {
        this.scanPeriodMillis = scanPeriodMillis;
        return this;
    }

    /** No simulated peripheral is connected by the system, so there are none to accept. */
    public ScanConfiguration setAcceptSysConnectedDevice(boolean acceptSysConnectedDevice) {
        return this;
    }

    public ScanConfiguration setFilters(List<ScanFilter> filters) {
        this.filters = filters;
        return this;
    }

    /** Every simulated peripheral is a BLE device. */
    public ScanConfiguration setOnlyAcceptBleDevice(boolean onlyAcceptBleDevice) {
        return this;
    }
}

/* Stand-in for the EasyBLE library (cn.wandersnail), which no registry serves: only what the SDK calls, over simulated peripherals. */
package cn.wandersnail.ble;

import cn.wandersnail.commons.poster.ThreadMode;

public class EasyBLEBuilder {
    ScanConfiguration scanConfiguration = new ScanConfiguration();

    EasyBLEBuilder() {
    }

    public EasyBLEBuilder setScanConfiguration(ScanConfiguration scanConfiguration) {
        this.scanConfiguration = scanConfiguration;
        return this;
    }

    /** The simulated scan is an LE scan, the one type there is. */
    public EasyBLEBuilder setScannerType(ScannerType scannerType) {
        return this;
    }

    /** Observers are called whether or not their methods carry @Observe. */
    public EasyBLEBuilder setObserveAnnotationRequired(boolean observeAnnotationRequired) {
        return this;
    }

    /** Observers are called on the main thread, the one mode there is. */
    public EasyBLEBuilder setMethodDefaultThreadMode(ThreadMode methodDefaultThreadMode) {
        return this;
    }

    /** Makes the instance that getInstance() returns from now on. */
    public EasyBLE build() {
        return EasyBLE.install(new EasyBLE(this));
    }
}

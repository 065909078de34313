/* Stand-in for the EasyBLE library (cn.wandersnail), which no registry serves: only what the SDK calls, over simulated peripherals. */
package cn.wandersnail.ble;

import cn.wandersnail.commons.poster.ThreadMode;

public class EasyBLEBuilder {
    ScanConfiguration scanConfiguration = new ScanConfiguration();
    ScannerType scannerType = ScannerType.LE;
    boolean observeAnnotationRequired;
    ThreadMode methodDefaultThreadMode = ThreadMode.MAIN;

    EasyBLEBuilder() {
    }

    public EasyBLEBuilder setScanConfiguration(ScanConfiguration scanConfiguration) {
        this.scanConfiguration = scanConfiguration;
        return this;
    }

    public EasyBLEBuilder setScannerType(ScannerType scannerType) {
        this.scannerType = scannerType;
        return this;
    }

    /** Observers are called whether or not their methods carry @Observe. */
    public EasyBLEBuilder setObserveAnnotationRequired(boolean observeAnnotationRequired) {
        this.observeAnnotationRequired = observeAnnotationRequired;
        return this;
    }

    public EasyBLEBuilder setMethodDefaultThreadMode(ThreadMode methodDefaultThreadMode) {
        this.methodDefaultThreadMode = methodDefaultThreadMode;
        return this;
    }

    /** Makes the instance that getInstance() returns from now on. */
    public EasyBLE build() {
        return EasyBLE.install(new EasyBLE(this));
    }
}

/* Stand-in for the EasyBLE library (cn.wandersnail), which no registry serves: only what the SDK calls, over simulated peripherals. */
package cn.wandersnail.ble;

import android.bluetooth.BluetoothGattCharacteristic;

/** How a write is cut into chunks and paced. */
public class WriteOptions {
    final int packageSize;
    final int packageWriteDelayMillis;
    final int requestWriteDelayMillis;
    final int writeType;

    private WriteOptions(Builder builder) {
        packageSize = builder.packageSize;
        packageWriteDelayMillis = builder.packageWriteDelayMillis;
        requestWriteDelayMillis = builder.requestWriteDelayMillis;
        writeType = builder.writeType;
    }

    public static class Builder {
        private int packageSize = 20;
        private int packageWriteDelayMillis;
        private int requestWriteDelayMillis;
        private int writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT;

        public Builder setPackageSize(int packageSize) {
            this.packageSize = packageSize;
            return this;
        }

        public Builder setPackageWriteDelayMillis(int packageWriteDelayMillis) {
            this.packageWriteDelayMillis = packageWriteDelayMillis;
            return this;
        }

        public Builder setRequestWriteDelayMillis(int requestWriteDelayMillis) {
            this.requestWriteDelayMillis = requestWriteDelayMillis;
            return this;
        }

        /** The simulated peripheral takes each chunk at once, so every write waits for its result. */
        public Builder setWaitWriteResult(boolean waitWriteResult) {
            return this;
        }

        /** WRITE_TYPE_NO_RESPONSE needs PROPERTY_WRITE_NO_RESPONSE, any other type PROPERTY_WRITE. */
        public Builder setWriteType(int writeType) {
            this.writeType = writeType;
            return this;
        }

        public WriteOptions build() {
            return new WriteOptions(this);
        }
    }
}

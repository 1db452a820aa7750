// Replacement for BluetoothKit's BleConnectOptions (the library is not served).
package com.inuker.bluetooth.library.connect.options;

/**
 * The in-process radio connects at once or not at all, so retries and timeouts have nothing to act
 * on; the builder only keeps the app's calls.
 */
public class BleConnectOptions {

    public static class Builder {
        public Builder setConnectRetry(int retry) {
            return this;
        }

        public Builder setConnectTimeout(int timeout) {
            return this;
        }

        public Builder setServiceDiscoverRetry(int retry) {
            return this;
        }

        public Builder setServiceDiscoverTimeout(int timeout) {
            return this;
        }

        public BleConnectOptions build() {
            return new BleConnectOptions();
        }
    }
}

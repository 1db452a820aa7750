// Replacement for BluetoothKit's SearchRequest (the library is not served).
package com.inuker.bluetooth.library.search;

public class SearchRequest {
    /** How long the search lasts, in ms. */
    public final int duration;

    private SearchRequest(int duration) {
        this.duration = duration;
    }

    public static class Builder {
        private int duration;

        /** Adds a BLE scan of the given length; scans run one after another. */
        public Builder searchBluetoothLeDevice(int duration) {
            this.duration += duration;
            return this;
        }

        public SearchRequest build() {
            return new SearchRequest(duration);
        }
    }
}

// Replacement for BluetoothKit's SearchResult (the library is not served): one advertiser found.
package com.inuker.bluetooth.library.search;

public class SearchResult {
    /** Advertising data plus scan response, as Android delivers it (zero-padded). */
    public byte[] scanRecord;
    /** Not measured over the in-process radio. */
    public int rssi;
    private final String name;
    private final String address;

    public SearchResult(String name, String address, byte[] scanRecord) {
        this.name = name == null ? "" : name;
        this.address = address;
        this.scanRecord = scanRecord;
    }

    /** Never null: "" for a device without a name. */
    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }
}

// Replacement for BluetoothKit's BleReadResponse (the library is not served); called on the main thread.
package com.inuker.bluetooth.library.connect.response;

public interface BleReadResponse {
    void onResponse(int code, byte[] data);
}

// Replacement for BluetoothKit's BleWriteResponse (the library is not served); called on the main thread.
package com.inuker.bluetooth.library.connect.response;

public interface BleWriteResponse {
    void onResponse(int code);
}

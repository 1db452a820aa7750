// Replacement for BluetoothKit's BleConnectResponse (the library is not served); called on the main thread.
package com.inuker.bluetooth.library.connect.response;

import com.inuker.bluetooth.library.model.BleGattProfile;

public interface BleConnectResponse {
    void onResponse(int code, BleGattProfile data);
}

// Replacement for BluetoothKit's BleMtuResponse (the library is not served); called on the main thread.
package com.inuker.bluetooth.library.connect.response;

public interface BleMtuResponse {
    void onResponse(int code, Integer mtu);
}

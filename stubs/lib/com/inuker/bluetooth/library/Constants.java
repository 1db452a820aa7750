// Replacement for BluetoothKit's Constants (the library is not served): the codes the app compares.
package com.inuker.bluetooth.library;

public class Constants {
    public static final int REQUEST_SUCCESS = 0;
    public static final int REQUEST_FAILED = -1;
    // Codes of BleConnectStatusListener, not values of getConnectStatus.
    public static final int STATUS_CONNECTED = 0x10;
    public static final int STATUS_DISCONNECTED = 0x20;
}

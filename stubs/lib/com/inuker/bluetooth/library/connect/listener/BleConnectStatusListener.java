// Replacement for BluetoothKit's BleConnectStatusListener (the library is not served).
package com.inuker.bluetooth.library.connect.listener;

public abstract class BleConnectStatusListener {
    /** status is Constants.STATUS_CONNECTED or STATUS_DISCONNECTED; called on the main thread. */
    public abstract void onConnectStatusChanged(String mac, int status);
}

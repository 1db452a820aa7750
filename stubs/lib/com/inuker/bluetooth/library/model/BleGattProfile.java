// Replacement for BluetoothKit's BleGattProfile (the library is not served): the app only passes it on.
package com.inuker.bluetooth.library.model;

/**
 * Empty here; BluetoothKit's lists the discovered GATT services.
 */
public class BleGattProfile {
}

/*
 * UUIDs of two GATT services, each given as a string and parsed once. The first service has a
 * command characteristic and a timer characteristic. The second has the characteristic used for
 * the Wi-Fi scan.
 */
package com.telvovel.qutigerlink.bluetoothkit;

import java.util.UUID;

public class BleUuids {
    //ble servers configuration
    public static String BLE_SERVICE_CONFIG = "000000ff-0000-1000-8000-00805f9b34fb";
    public static String BLE_CHARACTERISTIC_WRITE_READ_CONFIG = "0000ff01-0000-1000-8000-00805f9b34fb";
    public static String BLE_TIMER_CHARACTERISTIC_WRITE_READ_CONFIG = "0000ff02-0000-1000-8000-00805f9b34fb";

    /**
     * Parsed when the class loads; the fields are not final, so changing a string field afterwards
     * does not change the UUID already built from it.
     */
    public static UUID BLE_SERVICE_UUID = UUID.fromString(BLE_SERVICE_CONFIG);
    public static UUID BLE_CHARACTERISTIC_WRITE_READ_UUID = UUID.fromString(BLE_CHARACTERISTIC_WRITE_READ_CONFIG);
    public static UUID BLE_TIMER_CHARACTERISTIC_WRITE_READ_UUID = UUID.fromString(BLE_TIMER_CHARACTERISTIC_WRITE_READ_CONFIG);


    public static String WIFI_SERVICE_CONFIG = "000000ee-0000-1000-8000-00805f9b34fb";
    public static String WIFI_CHARACTERISTIC_WRITE_READ_CONFIG = "0000ee01-0000-1000-8000-00805f9b34fb";

    public static UUID WIFI_SERVICE_UUID = UUID.fromString(WIFI_SERVICE_CONFIG);
    public static UUID WIFI_CHARACTERISTIC_WRITE_READ_UUID = UUID.fromString(WIFI_CHARACTERISTIC_WRITE_READ_CONFIG);
}

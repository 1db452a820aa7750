/*
 * Lazily creates one BluetoothClient bound to the application instance and returns that same
 * client to every caller.
 */
package com.telvovel.qutigerlink.bluetoothkit;

import com.inuker.bluetooth.library.BluetoothClient;
import com.telvovel.qutigerlink.application.MyApplication;

/**
 * Holds the one process-wide BluetoothClient, made on first use.
 */
public class ClientManager {
    private static BluetoothClient mClient;

    /**
     * Synchronized so that two threads arriving first together cannot build two clients.
     */
    public static synchronized BluetoothClient getClient() {
        if (mClient == null) {
            mClient = new BluetoothClient(MyApplication.getInstance());
        }
        return mClient;
    }
}

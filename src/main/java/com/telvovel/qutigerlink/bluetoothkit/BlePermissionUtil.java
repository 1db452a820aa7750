/*
 * Checks that the phone supports BLE and that Bluetooth is switched on, showing a short toast for
 * the first check that fails and returning false, or returning true when both pass.
 */
package com.telvovel.qutigerlink.bluetoothkit;

import android.content.Context;

import com.inuker.bluetooth.library.BluetoothClient;
import com.telvovel.qutigerlink.R;
import com.telvovel.qutigerlink.application.MyApplication;
import com.telvovel.qutigerlink.utils.ToastUtil;

public class BlePermissionUtil {

    //判断蓝牙是否支持并已打开
    public static boolean judgeBlePermission(Context context, BluetoothClient mClient) {

        // Support is checked first, so on a phone without BLE the user sees that message rather
        // than the "not open" one. The toast uses the application instance, while the text is
        // resolved from the passed context.
        if (!mClient.isBleSupported()) {
            ToastUtil.shortToast(MyApplication.getInstance(), context.getResources().getString(R.string.ble_not_support));
            return false;
        }
        if (!mClient.isBluetoothOpened()) {
            ToastUtil.shortToast(MyApplication.getInstance(), context.getResources().getString(R.string.bluetooth_not_open));
            return false;
        }
        return true;
    }

}

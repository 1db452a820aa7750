/*
 * Builds newline-terminated AT# text commands for a BLE device and encodes them with the platform
 * default charset. The commands go through WriteReadController to the command characteristic, or
 * to a separate timer characteristic for timers. Each write and read is tagged with an action
 * constant, and results come back as messages to the caller's Handler, so the caller matches
 * replies by that tag. Query methods follow the write with a read of the same characteristic;
 * setters only write, except the time-zone setter and setTimer when asked. wifiStatusInt and
 * deviceStatusInt turn the first reply byte into 1, 0 or -1.
 */
package com.telvovel.qutigerlink.bluetoothkit;

import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.inuker.bluetooth.library.BluetoothClient;
import com.telvovel.qutigerlink.constant.Constants;

public class BleActionController {
    private static final String TAG = "BleActionController";

    //设置设备的mqtt服务地址与端口号
    public static void setDeviceIotServer(BluetoothClient mClient, String address, String server, Handler mHandler) {
        // The value is inserted without escaping, e.g. server "abc" sends "AT#iotserver=abc\n"; a
        // comma or newline inside it reaches the device unchanged.
        String command = "AT#iotserver=" + server + "\n";
        byte[] commandBytes = command.getBytes();
        WriteReadController.writeData(mClient, address, BleUuids.BLE_SERVICE_UUID, BleUuids.BLE_CHARACTERISTIC_WRITE_READ_UUID, commandBytes, Constants.SEND_DATA_ACTION_IOTSERVER, mHandler);
    }

    //设置设备的密钥
    public static void setDeviceSecret(BluetoothClient mClient, String address, String secret, Handler mHandler) {
        // Same pattern as the server command: the secret goes into the text verbatim and is tagged
        // SEND_DATA_ACTION_ALISECRET.
        String command = "AT#alisecret=" + secret + "\n";
        byte[] commandBytes = command.getBytes();
        WriteReadController.writeData(mClient, address, BleUuids.BLE_SERVICE_UUID, BleUuids.BLE_CHARACTERISTIC_WRITE_READ_UUID, commandBytes, Constants.SEND_DATA_ACTION_ALISECRET, mHandler);
    }

    //设置设备的productKey（0为测试key，其他为正式key）
    public static void setProductKey(BluetoothClient mClient, String address, Handler mHandler, int productKey) {
        String command;
        if (productKey == 0) {
            command = "AT#productkey=YOUR_TEST_PRODUCT_KEY\n";
        } else {
            command = "AT#productkey=YOUR_PRODUCT_KEY\n";
        }

        byte[] commandBytes = command.getBytes();
        WriteReadController.writeData(mClient, address, BleUuids.BLE_SERVICE_UUID, BleUuids.BLE_CHARACTERISTIC_WRITE_READ_UUID, commandBytes, Constants.SEND_DATA_ACTION_PRODUCTKEY, mHandler);
    }

    //获取设备的蓝牙连接状态
    public static boolean getBleStatus(BluetoothClient mClient, String address) {
        // Only STATE_CONNECTED counts as connected; any other value returns false.
        int status = mClient.getConnectStatus(address);
        if (status == BluetoothProfile.STATE_CONNECTED) {
            return true;
        } else {
            return false;
        }
    }

    //获取设备的wifi连接状态
    public static void getWifiStatus(final BluetoothClient mClient, final String address, final Handler mHandler) {
        String command = "AT#Conn\n";
        byte[] commandBytes = command.getBytes();
        WriteReadController.writeData(mClient, address, BleUuids.BLE_SERVICE_UUID, BleUuids.BLE_CHARACTERISTIC_WRITE_READ_UUID, commandBytes, Constants.SEND_DATA_ACTION_WIFI_STATUS, mHandler);
        // The read is posted on the main looper whatever thread called, 500 ms after the write was
        // issued, not after it completed.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                WriteReadController.readData(mClient, address, BleUuids.BLE_SERVICE_UUID, BleUuids.BLE_CHARACTERISTIC_WRITE_READ_UUID, Constants.READ_DATA_ACTION_WIFI_STATUS, mHandler);
            }
        }, 500);
    }

    /**
     * Maps only the first reply byte: 0 becomes 1 and any other value becomes 0, e.g. {0x00} gives
     * 1 and {0x05} gives 0. A null or empty reply gives -1.
     */
    public static int wifiStatusInt(byte[] handlerScanData) {
        if (handlerScanData==null||handlerScanData.length==0){
            return -1;
        }
        int intWifiStatus = handlerScanData[0];
        if (intWifiStatus == 0) {
            intWifiStatus = 1;
        } else {
            intWifiStatus = 0;
        }
        return intWifiStatus;
    }

    public static String wifiStatusSsid(byte[] handlerScanData) {
        // Decodes the whole reply with the platform default charset, including any trailing bytes.
        return new String(handlerScanData);
    }


    //获取设备的开关状态
    public static void getDeviceStatus(BluetoothClient mClient, String address, Handler mHandler) {
        String command = "AT#Switch=?\n";
        byte[] commandBytes = command.getBytes();
        WriteReadController.writeData(mClient, address, BleUuids.BLE_SERVICE_UUID, BleUuids.BLE_CHARACTERISTIC_WRITE_READ_UUID, commandBytes, Constants.SEND_DATA_ACTION_QUERY, mHandler);
        // The read is issued right after the write, with no delay, unlike the 500 ms wait in
        // getWifiStatus.
        WriteReadController.readData(mClient, address, BleUuids.BLE_SERVICE_UUID, BleUuids.BLE_CHARACTERISTIC_WRITE_READ_UUID, Constants.READ_DATA_ACTION_QUERY, mHandler);
    }


    /**
     * Same mapping as wifiStatusInt: a first byte of 0 gives 1, anything else gives 0, and null or
     * empty gives -1.
     */
    public static int deviceStatusInt(byte[] handlerMessageCarrier) {
        if (handlerMessageCarrier==null||handlerMessageCarrier.length==0){
            return -1;
        }else {
            int intDeviceStatus = handlerMessageCarrier[0];
            if (intDeviceStatus == 0) {
                intDeviceStatus = 1;
            } else {
                intDeviceStatus = 0;
            }
            return intDeviceStatus;
        }

    }


    //连接wifi
    public static void connectWifi(BluetoothClient mClient, String address, String ssid, String psw, Handler mHandler) {
        // The SSID and password are placed between commas without escaping and followed by a fixed
        // last field. A comma inside either value therefore changes how the fields split.
        byte[] addCommand = ("AT#WCAP=" + ssid + "," + psw + ",7" + "\n").getBytes();
        WriteReadController.writeData(mClient, address, BleUuids.BLE_SERVICE_UUID, BleUuids.BLE_CHARACTERISTIC_WRITE_READ_UUID, addCommand, Constants.SEND_DATA_ACTION_CONNECT_WIFI, mHandler);
    }

    //设置设备的开关状态
    public static void setDeviceStatus(BluetoothClient mClient, String address, String status, Handler mHandler) {
        // status is sent verbatim, while the query in getDeviceStatus sends "?" in the same
        // position.
        String command = "AT#Switch=" + status + "\n";
        byte[] commandBytes = command.getBytes();
        WriteReadController.writeData(mClient, address, BleUuids.BLE_SERVICE_UUID, BleUuids.BLE_CHARACTERISTIC_WRITE_READ_UUID, commandBytes, Constants.SEND_DATA_ACTION_SET_DEVICE_STATUS, mHandler);
    }

    //设置设备的定时
    public static void setTimer(BluetoothClient mClient, String address, String command, Handler mHandler,int action) {
        byte[] addCommand = command.getBytes();
        // The caller supplies the complete timer command. It goes through writeAll on the timer
        // characteristic, not writeData on the command characteristic.
        WriteReadController.writeAll(mClient, address, BleUuids.BLE_SERVICE_UUID, BleUuids.BLE_TIMER_CHARACTERISTIC_WRITE_READ_UUID, addCommand, Constants.SEND_DATA_ACTION_TIMER_SET, mHandler);
        // Only action 1 reads the reply back; any other value just writes.
        if (action==1){
            WriteReadController.readTimerData(mClient, address, BleUuids.BLE_SERVICE_UUID, BleUuids.BLE_TIMER_CHARACTERISTIC_WRITE_READ_UUID, Constants.READ_DATA_ACTION_TIMER_SET, mHandler);
        }

    }

    //获取设备定时
    public static void getTimer(BluetoothClient mClient, String address, String command, Handler mHandler) {
        byte[] addCommand = command.getBytes();
        WriteReadController.writeAll(mClient, address, BleUuids.BLE_SERVICE_UUID, BleUuids.BLE_TIMER_CHARACTERISTIC_WRITE_READ_UUID, addCommand, Constants.SEND_DATA_ACTION_TIMER_GET, mHandler);
        // Always reads back after writing, tagged READ_DATA_ACTION_TIMER_GET, unlike setTimer with
        // action other than 1.
        WriteReadController.readTimerData(mClient, address, BleUuids.BLE_SERVICE_UUID, BleUuids.BLE_TIMER_CHARACTERISTIC_WRITE_READ_UUID, Constants.READ_DATA_ACTION_TIMER_GET, mHandler);
    }

    //设置设备时区
    public static void setDeviceTimeZoner(BluetoothClient mClient, String address, String zone, Handler mHandler) {
        String command = "AT#timezone=" + zone + "\n";
        byte[] commandBytes = command.getBytes();
        WriteReadController.writeData(mClient, address, BleUuids.BLE_SERVICE_UUID, BleUuids.BLE_CHARACTERISTIC_WRITE_READ_UUID, commandBytes, Constants.SEND_DATA_ACTION_TIME_ZONE_SET, mHandler);
        // The read is tagged READ_DATA_ACTION_TIME_ZONE_GET, the same tag getDeviceTimeZone uses,
        // so a handler cannot tell a set reply from a query reply by tag alone.
        WriteReadController.readData(mClient, address, BleUuids.BLE_SERVICE_UUID, BleUuids.BLE_CHARACTERISTIC_WRITE_READ_UUID, Constants.READ_DATA_ACTION_TIME_ZONE_GET, mHandler);
    }

    //获取设备时区
    public static void getDeviceTimeZone(BluetoothClient mClient, String address, Handler mHandler) {
        String command = "AT#timezone=?\n";
        byte[] commandBytes = command.getBytes();
        WriteReadController.writeData(mClient, address, BleUuids.BLE_SERVICE_UUID, BleUuids.BLE_CHARACTERISTIC_WRITE_READ_UUID, commandBytes, Constants.SEND_DATA_ACTION_TIME_ZONE, mHandler);
        WriteReadController.readData(mClient, address, BleUuids.BLE_SERVICE_UUID, BleUuids.BLE_CHARACTERISTIC_WRITE_READ_UUID, Constants.READ_DATA_ACTION_TIME_ZONE_GET, mHandler);
    }

    //获取绑定的遥控器
    public static void getDeviceRemoter(BluetoothClient mClient, String address, Handler mHandler) {
        // Query form of the remoter command; the "?" value asks rather than sets, and a read
        // follows.
        String command = "AT#scanbtaddress=?\n";
        byte[] commandBytes = command.getBytes();
        WriteReadController.writeData(mClient, address, BleUuids.BLE_SERVICE_UUID, BleUuids.BLE_CHARACTERISTIC_WRITE_READ_UUID, commandBytes, Constants.SEND_DATA_ACTION_BLE_REMOTER, mHandler);
        WriteReadController.readData(mClient, address, BleUuids.BLE_SERVICE_UUID, BleUuids.BLE_CHARACTERISTIC_WRITE_READ_UUID, Constants.READ_DATA_ACTION_BLE_REMOTER_GET, mHandler);
    }

    //绑定遥控器
    public static void setDeviceRemoter(BluetoothClient mClient, String address, String remoter, Handler mHandler) {
        String command = "AT#scanbtaddress=" + remoter + "\n";
        // Logged at error level before sending. No read follows, so the device's answer to a set
        // is not collected here.
        Log.e(TAG, command);
        byte[] commandBytes = command.getBytes();
        WriteReadController.writeData(mClient, address, BleUuids.BLE_SERVICE_UUID, BleUuids.BLE_CHARACTERISTIC_WRITE_READ_UUID, commandBytes, Constants.SEND_DATA_ACTION_BLE_REMOTER_SET, mHandler);
    }
}

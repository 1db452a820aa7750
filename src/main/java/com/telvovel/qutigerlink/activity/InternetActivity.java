/*
 * Lets the user pick a Wi-Fi network for the current Bluetooth device and tracks whether the
 * device has joined it. Opening the screen starts a scan. A non-empty list starts a status poll
 * every 5 s. Tapping a network asks for a password, sends the time zone, sends the connect request
 * after 2 s and polls again. All device replies reach mHandler, which updates the list and
 * current-network row. The time-zone success reply starts a chain of sends: server host, then
 * device secret, then product key. action, getStarusCount, dHandler and dRunnable are shared by
 * the scan and connect flows to decide when polling stops and which result toast to show.
 */
package com.telvovel.qutigerlink.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.inuker.bluetooth.library.BluetoothClient;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.telvovel.qutigerlink.R;
import com.telvovel.qutigerlink.adapter.InternetAdapter;
import com.telvovel.qutigerlink.application.MyApplication;
import com.telvovel.qutigerlink.bluetoothkit.BleActionController;
import com.telvovel.qutigerlink.bluetoothkit.WifiListController;
import com.telvovel.qutigerlink.constant.Constants;
import com.telvovel.qutigerlink.custom.CustomTitleBar;
import com.telvovel.qutigerlink.db.MySharedPreferences;
import com.telvovel.qutigerlink.entity.DeviceEntity;
import com.telvovel.qutigerlink.utils.ByteUtils;
import com.telvovel.qutigerlink.utils.DialogUtil;
import com.telvovel.qutigerlink.utils.HandlerUtil;
import com.telvovel.qutigerlink.utils.ToastUtil;

import java.util.List;
import java.util.TimeZone;

/**
 * wifi选择界面
 */

public class InternetActivity extends Activity {

    /**
     * Log tag used for every Log.i call in this screen.
     */
    private final String TAG = InternetActivity.class.getSimpleName();

    private CustomTitleBar customTitleBar;
    private TextView currentWifiTV;
    private ImageView currentIV;
    private ListView wifiListLV;

    /**
     * Holds per-device values keyed by device id plus a suffix ("deviceType", "wifi",
     * "device_secret", "device_secret_us").
     */
    private MySharedPreferences mySharedPreferences;
    private DeviceEntity deviceEntity;
    private BluetoothClient mClient;
    /**
     * Set only in the refresh listener; the status poll, the server-chain sends and the secret
     * lookup read this field.
     */
    private String deviceAddress;
    private Dialog loadingDialog;
    /**
     * List from the latest scan; the status handler removes the connected SSID from it and puts a
     * lost one back at the front.
     */
    private List<String> ssidList;
    private InternetAdapter internetAdapter;
    private RefreshLayout refreshLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_internet);
        MyApplication.setStatusBar(this);
        init();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (dHandler != null && dRunnable != null) {
            dHandler.removeCallbacks(dRunnable);
            dRunnable = null;
            dHandler = null;
        }
    }

    /**
     * 初始化布局
     */
    private void init() {
        // View lookups must run after setContentView in onCreate.
        customTitleBar = findViewById(R.id.ctb_internet);
        currentWifiTV = findViewById(R.id.tv_internet_list_current);
        currentIV = findViewById(R.id.iv_internet_list_current);
        wifiListLV = findViewById(R.id.lv_internet_list);
        refreshLayout = findViewById(R.id.refreshLayout);
        //主标题
        customTitleBar.setOnTitleClickListener(titleOnClickListener);
        //连接wif选项的点击事件
        currentWifiTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the current-network row re-enters the password dialog for that SSID,
                // unless the row still shows the "not connected" text.
                String currentWifiStr = currentWifiTV.getText().toString();
                if (currentWifiStr.equals(getResources()
                        .getString(R.string.internet_list_not_connect))) {
                    return;
                }
                handleWifi(currentSsid);

            }
        });

        mySharedPreferences = MySharedPreferences.getInstance(this);
        mClient = new BluetoothClient(this);
        deviceEntity = MyApplication.getDeviceEntity();
        if (deviceEntity != null) {
            // A connect status of 0 is treated here and in every later check as not connected, so
            // a reconnect is started before the scan.
            if (mClient.getConnectStatus(deviceEntity.getDeviceId())
                    == 0) {
                String address = deviceEntity.getDeviceId();
                MyApplication.connectDevice(mClient, address);
            }

            // Expects a stored type string of at least three characters; its third character
            // selects the protocol, where "1" changes how SSIDs are read.
            String typeStr = mySharedPreferences
                    .getStringValue(deviceEntity.getDeviceId() + "deviceType");
            agreementType = typeStr.substring(2, 3);
            // The saved SSID is shown only when the device reports a Wi-Fi status of 0.
            if (deviceEntity.getDeviceWifiStatus() == 0) {
                currentSsid = mySharedPreferences
                        .getStringValue(deviceEntity.getDeviceId() + "wifi");
                if (currentSsid != null && !"".equals(currentSsid)) {
                    // A saved value such as "Home:00" or "Home:30" has one of the two second
                    // fields that hide the row. "Home" has no colon and is shown, unless the
                    // protocol is "1" and it has at most two characters.
                    String[] fields = currentSsid.split(":");
                    if (fields.length > 1) {
                        if (!("00".equals(fields[1]) || "30".equals(fields[1]))) {
                            if (!("1".equals(agreementType)
                                    && currentSsid.toCharArray().length <= 2)) {
                                currentWifiTV.setText(currentSsid);
                                currentIV.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        if (!("1".equals(agreementType)
                                && currentSsid.toCharArray().length <= 2)) {
                            currentWifiTV.setText(currentSsid);
                            currentIV.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Tells the refresh header to finish on its own after 25 s, so the spinner cannot
                // stay up forever if no reply ever calls finishRefresh().
                refreshLayout.finishRefresh(25000);
                // Closes any loading dialog left from an earlier action before a new one is
                // created, so only one is tracked in loadingDialog.
                if (loadingDialog != null) {
                    DialogUtil.closeDialog(loadingDialog);
                }
                if (deviceEntity != null) {
                    deviceAddress = deviceEntity.getDeviceId();
                    int status = mClient.getConnectStatus(deviceAddress);
                    if (status == 0) {
                        // Routes a not-connected device through mHandler, which closes the dialog,
                        // stops the refresh and shows the Bluetooth toast.
                        HandlerUtil
                                .sendMessage(Constants.DEVICE_BLE_DISCONNECTED,
                                        Constants.READ_DATA_ACTION_WIFI_SCN, null, mHandler);
                    } else {
                        // The dialog closes with the scan-timeout text after scanOutTime (30 s) if
                        // no reply closes it first.
                        loadingDialog = DialogUtil.createLoadingDialogOT(InternetActivity.this,
                                scanOutTime, getResources()
                                        .getString(R.string.internet_list_scan_outtime));
                        WifiListController.getWifiList(mClient, deviceAddress, mHandler);
                    }
                } else {
                    Log.i(TAG, "没有device实例");
                    HandlerUtil
                            .sendMessage(Constants.DEVICE_BLE_DISCONNECTED,
                                    Constants.READ_DATA_ACTION_WIFI_SCN, null, mHandler);
                }
            }
        });
        // Fires the refresh listener at once, so a scan runs every time the screen opens.
        refreshLayout.autoRefresh();
    }

    /**
     * 标题点击事件
     */
    CustomTitleBar.TitleOnClickListener titleOnClickListener = new CustomTitleBar
            .TitleOnClickListener() {

        @Override
        public void onLeftClick() {
            handleLeftBtn();

        }

        @Override
        public void onRightClick() {

        }

        @Override
        public void onMiddleClick() {

        }
    };

    /**
     * 处理返回按钮
     */
    private void handleLeftBtn() {
        // Closes the screen; onPause then stops any running poll.
        finish();
    }

    /**
     * SSID the device last reported as connected; it is compared with connectingSsid to choose the
     * success or failure toast.
     */
    private String currentSsid = "";

    private String connectingSsid = "";
    /**
     * Timeout in milliseconds for the scan loading dialog.
     */
    private int scanOutTime = 30 * 1000;
    /**
     * Counts successful device-secret sends; the product key is sent only when it reaches exactly
     * 3.
     */
    private int sendTimeALISECRET = 0;
    /**
     * Counts successful server-host sends; the device secret is sent only when it reaches exactly
     * 3, so later successes send nothing more.
     */
    private int sendTimeIOTSERVER = 0;

    /**
     * 0 selects the Shanghai host and the "device_secret" key, 1 the us-west host and the
     * "device_secret_us" key; it is set when the time-zone send succeeds.
     */
    private int iotServerType;
    /**
     * 处理列表选中的WIFI
     *
     * @param ssid
     */
    private void handleWifi(final String ssid) {
        //联网中的wifi
        connectingSsid = ssid;

        AlertDialog.Builder builder = new AlertDialog.Builder(InternetActivity.this,
                AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle(getResources().getString(R.string.internet_list_wifi_secret));
        final EditText editText = new EditText(this);
        builder.setView(editText);
        //设置确定按钮
        builder.setPositiveButton(getResources()
                        .getString(R.string.btn_sure),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Re-reads the device from the application instead of the field, so the
                        // check reflects the device current when the button is pressed.
                        DeviceEntity deviceEntity = MyApplication.getDeviceEntity();
                        if (deviceEntity != null) {
                            final String deviceAddress = deviceEntity.getDeviceId();
                            int status = mClient.getConnectStatus(deviceAddress);
                            if (status == 0) {
                                HandlerUtil.sendMessage(Constants.DEVICE_BLE_DISCONNECTED,
                                        Constants.READ_DATA_ACTION_WIFI_SCN, null, mHandler);
                            } else {
                                // Leading and trailing spaces in the password are dropped before
                                // sending.
                                final String pwd = editText.getText().toString().trim();
                                loadingDialog = DialogUtil.createLoadingDialogOT(InternetActivity.this,
                                        30000,
                                        getResources().getString(R.string.internet_list_connect_outtime));
                                // Sending the time zone first starts the server, secret and
                                // product-key chain in mHandler, alongside the connect request.
                                setTimeZone();

                                // The poll still queued on the previous handler is removed
                                // before the handler is replaced.
                                if (dHandler != null && dRunnable != null) {
                                    dHandler.removeCallbacks(dRunnable);
                                }
                                dHandler = new Handler();
                                Runnable runnable = new Runnable() {

                                    @Override
                                    public void run() {
                                        BleActionController.connectWifi(mClient,
                                                deviceAddress, ssid, pwd, mHandler);
                                    }
                                };

                                // The connect request goes out 2 s later, while the first status
                                // poll comes 5 s after the tap.
                                dHandler.postDelayed(runnable, 2000);
                                // action 2 marks a connect attempt. Resetting the poll counter and
                                // server-send counter gives each attempt a fresh 5-poll limit and
                                // send chain.
                                action = 2;
                                getStarusCount = 0;
                                sendTimeIOTSERVER = 0;
                                dRunnable = new Runnable() {

                                    @Override
                                    public void run() {
                                        BleActionController.getWifiStatus(mClient,
                                                deviceAddress, mHandler);
                                        getStarusCount++;
                                        //每5秒获取一次wifi连接状态
                                        dHandler.postDelayed(dRunnable, 5*1000);
                                    }
                                };
                                dHandler.postDelayed(dRunnable, 5 * 1000);
                            }
                        } else {
                            Log.i(TAG, "没有device实例");
                            HandlerUtil
                                    .sendMessage(Constants.READ_DATA_FAILED,
                                            Constants.READ_DATA_ACTION_WIFI_SCN, null, mHandler);
                        }
                    }
                }
        );

        //设置取消按钮
        builder.setNegativeButton(getResources()
                .getString(R.string.btn_cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }
        );

        // Back cancels the password dialog but a touch outside does not, so a mistap cannot
        // discard a typed password.
        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 1 after a scan and 2 after a connect request; it decides whether a status result closes
     * quietly or shows a success or failure toast.
     */
    private int action;

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes ssidList directly.
            connectingSsid = ssidList.get(position);
            handleWifi(connectingSsid);
        }
    };
    /**
     * 获取wifiStatus的次数
     */
    private int getStarusCount = 0;
    /**
     * 通信协议，从设备类型中获取
     */
    private String agreementType = "";
    private Handler dHandler;
    private Runnable dRunnable;
    /**
     * Bound to the main looper so Bluetooth callbacks can change views and dialogs directly.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //判断蓝牙是否未连接
            if (msg.what == Constants.DEVICE_BLE_DISCONNECTED) {
                DialogUtil.closeDialog(loadingDialog);
                refreshLayout.finishRefresh();
                ToastUtil.shortToast(InternetActivity.this,
                        getResources().getString(R.string.bluetooth_not_connect));
                return;
            }
            switch (msg.what) {
                case Constants.SEND_DATA_SUCCESS: {
                    int action = msg.arg1;
                    if (action == Constants.SEND_DATA_ACTION_IOTSERVER) {
                        Log.i(TAG, "设置设备IOTSERVER成功");
                        sendTimeIOTSERVER += 1;
                        // Exactly the third success triggers the secret send, and the secret
                        // counter is reset right before it.
                        if (sendTimeIOTSERVER == 3) {
                            sendTimeALISECRET = 0;
                            String deviceSecret = null;
                            // The key chosen depends on iotServerType, set earlier by the
                            // time-zone step, so this branch relies on that step having run first.
                            if (iotServerType == 0) {
                                deviceSecret = mySharedPreferences.getStringValue(deviceAddress +
                                        "device_secret");
                            }else {
                                deviceSecret = mySharedPreferences.getStringValue(deviceAddress +
                                        "device_secret_us");
                            }

                            BleActionController.setDeviceSecret(mClient, deviceAddress, deviceSecret, mHandler);
                        }
                    }

                    if (action == Constants.SEND_DATA_ACTION_ALISECRET) {
                        Log.i(TAG, "设置设备ALISECRET成功");
                        sendTimeALISECRET += 1;
                        if (sendTimeALISECRET == 3) {
                            BleActionController.setProductKey(mClient, deviceAddress, mHandler, iotServerType);
                        }
                    }
                    if (action == Constants.SEND_DATA_ACTION_PRODUCTKEY) {
                        Log.i(TAG, "设置设备PRODUCTKEY成功");
                    }

                    if (action == Constants.SEND_DATA_ACTION_TIME_ZONE_SET) {
                        Log.i(TAG, "设置设备时区成功");
                        TimeZone timeZone = TimeZone.getDefault();
                        String shortName = timeZone.getDisplayName(false, TimeZone.SHORT);
                        String zoneId = timeZone.getID();
                        Log.i(TAG,"TimeZone: " + shortName +  " ,id: " + zoneId);

                        String iotServerStr = null;
                        // Both the short name and the zone id must match, or the us-west host is
                        // used. For example, "Asia/Tokyo" gives type 1.
                        if ("GMT+08:00".equals(shortName) && "Asia/Shanghai".equals(zoneId)) {
                            iotServerStr = "iot-as-mqtt.cn-shanghai.aliyuncs.com";
                            iotServerType = 0;
                        } else {
                            iotServerType = 1;
                            iotServerStr = "iot-as-mqtt.us-west-1.aliyuncs.com";
                        }

                        BleActionController.setDeviceIotServer(mClient, deviceAddress, iotServerStr, mHandler);
                    }

                    break;
                }

                case Constants.READ_DATA_SUCCESS: {
                    int arg1 = msg.arg1;
                    if (arg1 == Constants.READ_DATA_ACTION_WIFI_SCN) {
                        ssidList = (List<String>) msg.obj;
                        // Only a non-empty scan starts polling; the loading dialog and spinner
                        // stay up until a status result closes them.
                        if (ssidList != null && ssidList.size() > 0) {
                            Log.i(TAG, "wifi个数为：" + ssidList.size());
                            internetAdapter = new InternetAdapter(InternetActivity.this, ssidList);
                            wifiListLV.setAdapter(internetAdapter);
                            wifiListLV.setOnItemClickListener(onItemClickListener);
                            action = 1;
                            getStarusCount = 0;
                            // Removes any queued poll before replacing the handler, so only one
                            // poll loop runs at a time.
                            if (dHandler != null && dRunnable != null) {
                                dHandler.removeCallbacks(dRunnable);
                            }
                            dHandler = new Handler();
                            dRunnable = new Runnable() {

                                @Override
                                public void run() {
                                    BleActionController.getWifiStatus(mClient,
                                            deviceAddress, mHandler);
                                    getStarusCount++;
                                    dHandler.postDelayed(dRunnable, 5 * 1000);
                                }
                            };
                            dHandler.postDelayed(dRunnable, 5 * 1000);
                        } else {
                            DialogUtil.closeDialog(loadingDialog);
                            refreshLayout.finishRefresh();
                            Log.i(TAG, "未搜索到wifi列表");
                        }
                    } else if (arg1 == Constants.READ_DATA_ACTION_WIFI_STATUS) {
                        byte[] result = (byte[]) msg.obj;
                        Bundle bundle = msg.getData();
                        final String mac = bundle.getString("mac");
                        int type = -1; //0--完成连接wifi; 1--wifi未连接; -1--未获取到
                        //如果返回长度大于1，即为新协议
                        if (result.length > 1) {
                            String dataType = Integer.toHexString(result[0] & 0xFF);
                            // Pads one-digit hex so byte 0x02 gives "02" instead of "2" and
                            // matches the check below.
                            if ((result[0] & 0xFF) < 0x10) {
                                dataType = "0" + dataType;
                            }
                            Log.i(TAG, "数据类型为：" + dataType);
                            if ("02".equals(dataType)) {
                                //如果长度为5，说明wifi未连接
                                String resultStr = ByteUtils.toHexString(result);
                                Log.i(TAG, mac + "新版协议wifi状态的完整数据为：" + resultStr);
                                if (result.length == 5) {
                                    type = 1;
                                }
                                if (result.length > 5) {
                                    type = 0;
                                }
                            }
                        } else {
                            //旧协议
                            type = BleActionController.wifiStatusInt(result);
                        }
                        if (type == 0) {
                            // A connected reply ends polling. Re-queries below are one-shot
                            // requests whose replies come back to this branch.
                            if (dHandler != null && dRunnable != null) {
                                dHandler.removeCallbacks(dRunnable);
                                dRunnable = null;
                                dHandler = null;
                            }
                            currentSsid = BleActionController.wifiStatusSsid(result);
                            if ("1".equals(agreementType)) {
                                // Protocol "1" SSIDs carry a 4-character prefix that is dropped
                                // before the value is saved and shown.
                                currentSsid = currentSsid.substring(4);
                            }
                            mySharedPreferences.setStringValue(mac + "wifi", currentSsid);
                            Log.i(TAG, "当前wifi：" + currentSsid);
                            String[] fields = currentSsid.split(":");
                            if (fields.length > 1) {
                                // A second field of "00" or "30" is saved but not shown; the
                                // status is asked for again instead.
                                if (("00".equals(fields[1]) || "30".equals(fields[1]))) {
                                    BleActionController.getWifiStatus(mClient, deviceAddress, mHandler);
                                    return;
                                }
                            }
                            if ("1".equals(agreementType)
                                    && currentSsid.toCharArray().length <= 2) {
                                BleActionController.getWifiStatus(mClient, deviceAddress, mHandler);
                                return;
                            }
                            currentWifiTV.setText(currentSsid);
                            currentIV.setVisibility(View.VISIBLE);

                            if (ssidList != null && ssidList.size() > 0) {
                                // Removes only the first list entry equal to the connected SSID,
                                // so it does not appear both in the row and the list.
                                for (int i = 0; i < ssidList.size(); i++) {
                                    if (currentSsid.equals(ssidList.get(i))) {
                                        ssidList.remove(i);
                                        break;
                                    }
                                }
                                if (internetAdapter != null) {
                                    internetAdapter.notifyDataSetChanged();
                                }
                            }
                            if (action == 1) {
                                DialogUtil.closeDialog(loadingDialog);
                                refreshLayout.finishRefresh();
                            } else if (action == 2) {
                                DialogUtil.closeDialog(loadingDialog);
                                refreshLayout.finishRefresh();
                                // A connection to a network other than the chosen one counts as
                                // failure.
                                if (currentSsid.equals(connectingSsid)) {
                                    ToastUtil.shortToast(InternetActivity.this,
                                            getResources().getString(R.string.internet_list_wifi_connect_success));
                                } else {
                                    ToastUtil.shortToast(InternetActivity.this,
                                            getResources().getString(R.string.internet_list_wifi_connect_failed));
                                }
                            }
                        } else if (type == 1) {
                            mySharedPreferences.setStringValue(mac + "wifi", "");
                            currentWifiTV.setText(getResources().getString(R.string.internet_list_not_connect));
                            currentIV.setVisibility(View.GONE);
                            // A previously connected SSID is put back at the top of the list
                            // unless already present.
                            if (ssidList != null && !TextUtils.isEmpty(currentSsid)) {
                                if (!ssidList.contains(currentSsid)) {
                                    ssidList.add(0, currentSsid);
                                }
                                if (internetAdapter != null) {
                                    internetAdapter.notifyDataSetChanged();
                                }
                            }

                            // Before the fifth poll a not-connected reply changes nothing further;
                            // polling continues in case the device is still joining.
                            if (action == 1 && getStarusCount > 4) {
                                DialogUtil.closeDialog(loadingDialog);
                                refreshLayout.finishRefresh();
                                if (dHandler != null && dRunnable != null) {
                                    dHandler.removeCallbacks(dRunnable);
                                    dRunnable = null;
                                    dHandler = null;
                                }
                            } else if (action == 2 && getStarusCount > 4) {
                                DialogUtil.closeDialog(loadingDialog);
                                refreshLayout.finishRefresh();
                                ToastUtil.shortToast(InternetActivity.this,
                                        getResources().getString(R.string.internet_list_wifi_connect_failed));
                                if (dHandler != null && dRunnable != null) {
                                    dHandler.removeCallbacks(dRunnable);
                                    dRunnable = null;
                                    dHandler = null;
                                }
                            }
                        } else if (type == -1) {
                            // An undecodable reply clears the saved SSID and asks again at once,
                            // outside the 5 s poll.
                            mySharedPreferences.setStringValue(mac + "wifi", "");
                            BleActionController.getWifiStatus(mClient, deviceAddress, mHandler);
                        }
                    }

                    if (arg1 == Constants.READ_DATA_ACTION_TIME_ZONE_GET) {
                        byte[] result = (byte[]) msg.obj;
                        Log.i(TAG, "查询时区读取包成功");
                        if (result != null) {
                            // A reply of one byte or less repeats the time-zone query.
                            if (result.length > 1) {
                                String str = new String(result);
                                Log.i(TAG, "时区读取到的包为：" + str);
                            } else {
                                BleActionController.getDeviceTimeZone(mClient, deviceEntity.getDeviceId(), mHandler);
                            }
                        }
                    }

                }
                break;

                case Constants.READ_DATA_FAILED: {
                    int arg1 = msg.arg1;

                    if (arg1 == Constants.READ_DATA_ACTION_WIFI_SCN) {
                        DialogUtil.closeDialog(loadingDialog);
                        refreshLayout.finishRefresh();
                        Log.i(TAG, "读取wifi列表失败-->");
                    } else if (arg1 == Constants.READ_DATA_ACTION_WIFI_STATUS) {
                        currentWifiTV.setText(getResources()
                                .getString(R.string.internet_list_not_connect));
                        currentIV.setVisibility(View.GONE);
                        Log.i(TAG, "wifi连接状态读取失败-->");

                        // A failed status read follows the same 5-poll limit as a not-connected
                        // reply.
                        if (action == 1 && getStarusCount > 4) {
                            DialogUtil.closeDialog(loadingDialog);
                            refreshLayout.finishRefresh();
                            if (dHandler != null && dRunnable != null) {
                                dHandler.removeCallbacks(dRunnable);
                                dRunnable = null;
                                dHandler = null;
                            }
                        } else if (action == 2 && getStarusCount > 4) {
                            DialogUtil.closeDialog(loadingDialog);
                            refreshLayout.finishRefresh();
                            ToastUtil.shortToast(InternetActivity.this,
                                    getResources().getString(R.string.internet_list_wifi_connect_failed));
                            if (dHandler != null && dRunnable != null) {
                                dHandler.removeCallbacks(dRunnable);
                                dRunnable = null;
                                dHandler = null;
                            }
                        }
                    }
                }
                break;

                case Constants.SEND_DATA_FAILED: {
                    // Send failures are only logged; a running poll keeps going and any timeout
                    // dialog closes on its own.
                    int action = msg.arg1;
                    if (action == Constants.SEND_DATA_ACTION_WIFI_SCN) {
                        Log.i(TAG, "发送wifi列表请求失败！");
                    } else if (action == Constants.SEND_DATA_ACTION_CONNECT_WIFI) {
                        Log.i(TAG, "连接wifi发送请求失败");
                    } else if (action == Constants.SEND_DATA_ACTION_WIFI_STATUS) {
                        Log.i(TAG, "查询wifi连接状态请求失败");
                    }
                }
                break;

            }
        }
    };

    //设置时区发送
    private void setTimeZone() {
        TimeZone timeZone = TimeZone.getDefault();
        // getRawOffset excludes daylight saving. For example, −12,600,000 ms gives sign "-", 3
        // hours and 30 minutes, so "-03:30". Zero gives "+00:00" and +8 h gives "+08:00".
        int offset = timeZone.getRawOffset();
        String sign = "";
        if (offset < 0) {
            sign = "-";
        } else {
            sign = "+";
        }

        int times = Math.abs(offset);
        int hour = times / (1000 * 60 * 60);
        int min = times % (1000 * 60 * 60) / (1000 * 60);
        String hourStr = String.format("%1$02d", hour);
        String minStr = String.format("%1$02d", min);
        String timezone = sign + hourStr + ":" + minStr;
        Log.i(TAG, timezone);
        // Uses the field set in init; its success reply starts the server-host step in mHandler.
        BleActionController.setDeviceTimeZoner(mClient, deviceEntity.getDeviceId(), timezone, mHandler);
    }
}

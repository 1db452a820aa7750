/*
 * Lets the user send the phone's current Wi-Fi name and a typed password to a Bluetooth device,
 * then polls the device until it reports that network or the attempt gives up. A tap on confirm
 * runs handleWifi, which writes the phone's time zone, schedules the connect request after 2 s and
 * starts a status poll every 5 s. BLE results come back as messages to mHandler, which chains
 * further setup on acknowledgements (time zone, then server host, then device secret, then product
 * key) and decodes status reads. On success or give-up it stops the poll and closes the loading
 * dialog. The counters, the poll handler and runnable, and the SSIDs are fields shared between
 * these paths.
 */
package com.telvovel.qutigerlink.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.inuker.bluetooth.library.BluetoothClient;
import com.telvovel.qutigerlink.R;
import com.telvovel.qutigerlink.application.MyApplication;
import com.telvovel.qutigerlink.bluetoothkit.BleActionController;
import com.telvovel.qutigerlink.constant.Constants;
import com.telvovel.qutigerlink.db.MySharedPreferences;
import com.telvovel.qutigerlink.entity.DeviceEntity;
import com.telvovel.qutigerlink.utils.ByteUtils;
import com.telvovel.qutigerlink.utils.DialogUtil;
import com.telvovel.qutigerlink.utils.HandlerUtil;
import com.telvovel.qutigerlink.utils.ToastUtil;

import java.util.TimeZone;

public class DeviceWifiActivity extends Activity implements View.OnClickListener {

    private RelativeLayout backTV;
    private EditText WifiPasswordET;
    private TextView wifiNameTV, changeWifiTV, confirmIV, tip1TV, tip2TV;
    private final String TAG = DeviceWifiActivity.class.getSimpleName();
    private MySharedPreferences mySharedPreferences;
    private BluetoothClient mClient;
    private DeviceEntity deviceEntity;

    /**
     * SSID of the network the phone is on, read in onResume; the confirm button sends it to the
     * device, and it is compared with the SSID the device reports to decide success.
     */
    private String connectingSsid = null;
    /**
     * currentSsid holds the last SSID decoded from a device status reply; deviceAddress is the
     * device id used for the BLE calls made from the handler.
     */
    private String currentSsid, deviceAddress;
    private Dialog loadingDialog;

    /**
     * dHandler runs the status poll. Both fields are set in handleWifi and cleared together once
     * the poll ends, so a non-null pair means a poll is still scheduled.
     */
    private Handler dHandler;
    private Runnable dRunnable;
    /**
     * sendTimeALISECRET and sendTimeIOTSERVER count acknowledgements of the secret and server
     * writes; the third one moves setup to the next step. getStarusCount counts status polls sent
     * in this attempt. iotServerType is 0 for the first server host and 1 for the other; it picks
     * the stored secret and is passed to setProductKey.
     */
    private int sendTimeALISECRET = 0, sendTimeIOTSERVER = 0, getStarusCount = 0, iotServerType;
    /**
     * One character of the stored device type, set in initData. "1" changes how the SSID in a
     * status reply is trimmed and makes a short SSID trigger another query.
     */
    private String agreementType="";

    /**
     * Receives BLE results as messages whose what is the result kind and arg1 the action it
     * belongs to. It is created on the main thread, so the UI work done here runs there.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String mac;
            switch (msg.what) {
                case Constants.DEVICE_BLE_DISCONNECTED:
                    // handleWifi also posts this message itself when the device is not connected.
                    DialogUtil.closeDialog(loadingDialog);
                    ToastUtil.shortToast(DeviceWifiActivity.this, getResources().getString(R.string.bluetooth_not_connect));
                    break;
                case Constants.SEND_DATA_FAILED:
                    int sendFailedAction = msg.arg1;
                    if (sendFailedAction == Constants.SEND_DATA_ACTION_CONNECT_WIFI) {
                        Log.i(TAG, "连接wifi发送请求失败");
                    }
                    else if (sendFailedAction == Constants.SEND_DATA_ACTION_WIFI_STATUS) {
                        Log.i(TAG, "查询wifi连接状态请求失败");
                    }
                    break;
                case Constants.READ_DATA_FAILED:
                    int readFailedAction = msg.arg1;
                    if (readFailedAction == Constants.READ_DATA_ACTION_WIFI_STATUS) {
                        Log.i(TAG, "wifi连接状态读取失败-->");
                        // A failed status read ends the attempt only after more than four polls,
                        // the same limit used for a "not connected" reply. Earlier failures just
                        // wait for the next poll.
                        if (getStarusCount > 4){
                            DialogUtil.closeDialog(loadingDialog);
                            ToastUtil.shortToast(DeviceWifiActivity.this, getResources().getString(R.string.internet_list_wifi_connect_failed));
                            if (dHandler != null && dRunnable != null){
                                dHandler.removeCallbacks(dRunnable);
                                dRunnable = null;
                                dHandler = null;
                            }
                        }
                    }
                    break;
                case Constants.SEND_DATA_SUCCESS:
                    int sentAction = msg.arg1;
                    if (sentAction == Constants.SEND_DATA_ACTION_PRODUCTKEY) {
                        Log.i(TAG, "设置设备PRODUCTKEY成功");
                    }
                    else if (sentAction == Constants.SEND_DATA_ACTION_TIME_ZONE_SET){
                        Log.i(TAG, "设置设备时区成功");
                        // Picks the server host from the phone's zone. Only a short display name
                        // of GMT+08:00 together with the id Asia/Shanghai selects the first host
                        // and type 0; any other zone gets the second host and type 1.
                        TimeZone tz = TimeZone.getDefault();
                        String tname = tz.getDisplayName(false, TimeZone.SHORT);
                        String tid = tz.getID();
                        Log.i(TAG, "TimeZone: " + tname + " ,id: " + tid);
                        String iotServer;
                        if ("GMT+08:00".equals(tname) && "Asia/Shanghai".equals(tid)){
                            iotServer = "iot-as-mqtt.cn-shanghai.aliyuncs.com";
                            iotServerType = 0;
                        }
                        else{
                            iotServer = "iot-as-mqtt.us-west-1.aliyuncs.com";
                            iotServerType = 1;
                        }
                        BleActionController.setDeviceIotServer(mClient, deviceAddress, iotServer, mHandler);
                    }
                    else if (sentAction == Constants.SEND_DATA_ACTION_ALISECRET){
                        Log.i(TAG, "设置设备ALISECRET成功");
                        // Counts acknowledgements of the secret write; on the third one the
                        // product key is written for the same server type.
                        sendTimeALISECRET++;
                        if (sendTimeALISECRET==3){
                            BleActionController.setProductKey(mClient, deviceAddress, mHandler, iotServerType);
                        }
                    }
                    else if (sentAction == Constants.SEND_DATA_ACTION_IOTSERVER){
                        Log.i(TAG, "设置设备IOTSERVER成功");
                        // On the third server-host acknowledgement, the secret counter is reset so
                        // the next three secret acks count from zero. Then the device secret
                        // stored for this address and server type is written.
                        sendTimeIOTSERVER++;
                        if (sendTimeIOTSERVER==3){
                            sendTimeALISECRET = 0;
                            String deviceSecret;
                            if (iotServerType==0){
                                // Secrets are stored per device under the address plus a suffix,
                                // one key for each server type; type 1 reads the "_us" key.
                                deviceSecret = mySharedPreferences.getStringValue(deviceAddress+"device_secret");
                            }
                            else{
                                deviceSecret = mySharedPreferences.getStringValue(deviceAddress+"device_secret_us");
                            }
                            BleActionController.setDeviceSecret(mClient, deviceAddress, deviceSecret, mHandler);
                        }

                    }
                    // no break: the arg1 checks of case 52 apply to this message type as well
                case Constants.READ_DATA_SUCCESS:
                    int readAction = msg.arg1;
                    if (readAction == Constants.READ_DATA_ACTION_WIFI_STATUS) {
                        // The reply is decoded into -1 (unknown, ask again), 0 (the device reports
                        // an SSID) or 1 (the device is not connected).
                        int wifiStatusType = -1;
                        byte[] wifi = (byte[]) msg.obj;
                        Bundle bundle = msg.getData();
                        mac = bundle.getString("mac");
                        if (wifi.length > 1) {
                            String source0 = "";
                            // Formats the first byte as two hex digits and pads values below 0x10,
                            // so a 0x02 lead byte gives "02" and not "2".
                            if ((0xff & wifi[0]) < 0x10)
                                source0 = "0";
                            source0 = source0 + Integer.toHexString(0xFF & wifi[0]);
                            Log.i(TAG, "数据类型为：" + source0);
                            if ("02".equals(source0)) {
                                String s = ByteUtils.toHexString(wifi);
                                Log.i(TAG, mac + "新版协议wifi状态的完整数据为：" + s);
                                // For replies that start with 0x02, a 5-byte reply means not
                                // connected and a longer one carries an SSID. Replies longer than
                                // one byte with any other lead byte leave the status at -1.
                                if (wifi.length == 5) {
                                    wifiStatusType = 1;
                                }
                                if (wifi.length > 5) {
                                    wifiStatusType = 0;
                                }
                            }
                        }
                        else {
                            // Replies of one byte or less are decoded by the controller.
                            wifiStatusType = BleActionController.wifiStatusInt(wifi);
                        }
                        if (wifiStatusType == 0) {
                            // Any reported SSID ends the timed poll; if that SSID looks
                            // incomplete, the device is asked again once directly.
                            if (dHandler != null && dRunnable != null){
                                dHandler.removeCallbacks(dRunnable);
                                dRunnable = null;
                                dHandler = null;
                            }
                            currentSsid = BleActionController.wifiStatusSsid(wifi);
                            // With type "1", the first four characters of the decoded SSID are
                            // dropped before it is stored and compared.
                            if ("1".equals(agreementType))
                                currentSsid = currentSsid.substring(4);
                            mySharedPreferences.setStringValue(mac+"wifi", currentSsid);
                            Log.i(TAG, "当前wifi：" + currentSsid);
                            // A second colon-separated field of "00" or "30", as in "x:00", makes
                            // the handler query again instead of judging the result. So does an
                            // SSID of at most two characters with type "1".
                            String[] split = currentSsid.split(":");
                            if (split.length > 1 && ("00".equals(split[1])||"30".equals(split[1]))){
                                BleActionController.getWifiStatus(mClient, deviceAddress, mHandler);
                            }
                            else if ("1".equals(agreementType) && currentSsid.toCharArray().length<=2){
                                BleActionController.getWifiStatus(mClient, deviceAddress, mHandler);
                            }
                            else {
                                DialogUtil.closeDialog(loadingDialog);
                                // The attempt succeeds only when the device reports exactly the
                                // SSID the phone is on, and the screen then closes. Any other SSID
                                // closes the dialog and shows the failure text.
                                if (currentSsid.equals(connectingSsid)) {
                                    ToastUtil.shortToast(DeviceWifiActivity.this, getResources().getString(R.string.internet_list_wifi_connect_success));
                                    finish();
                                }
                                else
                                    ToastUtil.shortToast(DeviceWifiActivity.this, getResources().getString(R.string.internet_list_wifi_connect_failed));
                            }
                        } else if (wifiStatusType == 1) {
                            mySharedPreferences.setStringValue(mac+"wifi", "");
                            // A "not connected" reply is tolerated until more than four polls have
                            // been sent. With the first poll at 5 s and one every 5 s, the reply
                            // to the fifth poll, about 25 s in, ends the attempt.
                            if (getStarusCount > 4){
                                DialogUtil.closeDialog(loadingDialog);
                                ToastUtil.shortToast(DeviceWifiActivity.this, getResources().getString(R.string.internet_list_wifi_connect_failed));
                                if (dHandler != null && dRunnable != null) {
                                    dHandler.removeCallbacks(dRunnable);
                                    dRunnable =null;
                                    dHandler = null;
                                }
                            }
                        } else if (wifiStatusType == -1) {
                            mySharedPreferences.setStringValue(mac+"wifi", "");
                            // An unreadable status gets an immediate extra query, separate from
                            // the timed poll.
                            BleActionController.getWifiStatus(mClient, deviceAddress, mHandler);
                        }
                    }
                    if (readAction == Constants.READ_DATA_ACTION_TIME_ZONE_GET){
                        byte[] zoneBytes = (byte[]) msg.obj;
                        Log.i(TAG, "查询时区读取包成功");
                        // A time zone reply longer than one byte is only logged; a shorter one
                        // makes the handler ask the device again.
                        if (zoneBytes!=null){
                            if (zoneBytes.length>1){
                                String tz = new String(zoneBytes);
                                Log.i(TAG, "时区读取到的包为："+tz);
                            }
                            else{
                                BleActionController.getDeviceTimeZone(mClient, deviceEntity.getDeviceId(), mHandler);
                            }
                        }
                    }
                    break;
            }
        }
    };
    private TextWatcher mTextWatcher;
    private ImageView toggleIV;
    private boolean isToggle = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_wifi);
        MyApplication.setStatusBar(this);
        // initView must run first: getSSID, called from onResume, sets the visibility of the tip
        // views.
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read at each resume, as the phone may have joined another network while the screen was
        // away: this SSID is shown, sent and checked.
        connectingSsid = getSSID();
        if (connectingSsid != null && connectingSsid != "") {
            wifiNameTV.setText(connectingSsid);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A status poll still running stops with the screen.
        if (dHandler != null && dRunnable != null) {
            dHandler.removeCallbacks(dRunnable);
        }
    }

    private void initView() {
        backTV = (RelativeLayout) findViewById(R.id.rl_device_wifi_back);
        WifiPasswordET = (EditText) findViewById(R.id.et_device_wifi_password);
        wifiNameTV = (TextView) findViewById(R.id.tv_device_wifi_name);
        changeWifiTV = (TextView) findViewById(R.id.tv_change_wifi);
        tip1TV = (TextView) findViewById(R.id.device_wifi_tip_1);
        tip2TV = (TextView) findViewById(R.id.device_wifi_tip_2);
        toggleIV = (ImageView) findViewById(R.id.iv_toggle);
        confirmIV = (TextView) findViewById(R.id.tv_confirm);
        backTV.setOnClickListener(this);
        changeWifiTV.setOnClickListener(this);
        confirmIV.setOnClickListener(this);
        toggleIV.setOnClickListener(this);
        // The grey tint marks the password as hidden, matching the starting value of isToggle.
        toggleIV.setColorFilter(ContextCompat.getColor(this, R.color.tab_unselect));
        mTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Runs before the edit, so an empty field here means the first character is being
                // typed; confirm is then enabled if an SSID is known.
                if (TextUtils.isEmpty(s)){
                    if (connectingSsid != null && connectingSsid != ""){
                        confirmIV.setBackground(getResources().getDrawable(R.drawable.bg_personal_logout));
                        confirmIV.setEnabled(true);
                    }
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // After the edit, an empty field disables confirm again. Together the two
                // callbacks make confirm follow whether any password is typed.
                if (TextUtils.isEmpty(s)){
                    confirmIV.setBackground(getResources().getDrawable(R.drawable.bg_login_submit_untouchble));
                    confirmIV.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        WifiPasswordET.addTextChangedListener(mTextWatcher);
    }

    private void initData() {
        mySharedPreferences = MySharedPreferences.getInstance(DeviceWifiActivity.this);
        // Creates a new client for each screen. A connect status of 0 is treated as not connected,
        // here and in handleWifi, and here it starts a connection.
        mClient = new BluetoothClient(this);
        deviceEntity = MyApplication.getDeviceEntity();
        if (deviceEntity != null){
            deviceAddress = deviceEntity.getDeviceId();
            if (mClient.getConnectStatus(deviceEntity.getDeviceId()) == 0){
                MyApplication.connectDevice(mClient, deviceAddress);
            }
            String deviceType = mySharedPreferences.getStringValue(deviceEntity.getDeviceId()+"deviceType");
            // Takes the third character of the stored device type, e.g. "ab1x" gives "1".
            agreementType = deviceType.substring(2,3);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_device_wifi_back:
                handleLeftBtn();
                break;
            case R.id.tv_change_wifi:
                handleInternet();
                break;
            case R.id.tv_confirm:
                handleWifi(connectingSsid);
                break;
            case R.id.iv_toggle:
                // isToggle true means the password is masked. Each tap flips it, recolors the icon
                // and swaps the transformation, then puts the cursor back at the end of the text.
                if (isToggle){
                    isToggle = false;
                    toggleIV.setColorFilter(ContextCompat.getColor(DeviceWifiActivity.this, R.color.colorBlueTheme));
                    WifiPasswordET.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    WifiPasswordET.setSelection(WifiPasswordET.getText().length());
                }
                else {
                    isToggle = true;
                    toggleIV.setColorFilter(ContextCompat.getColor(DeviceWifiActivity.this, R.color.tab_unselect));
                    WifiPasswordET.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    WifiPasswordET.setSelection(WifiPasswordET.getText().length());
                }

                break;
        }

    }

    public String getSSID() {
        WifiManager wm = (WifiManager) getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        if (wm != null) {
            WifiInfo winfo = wm.getConnectionInfo();
            if (winfo != null) {
                // Frequency is in MHz. Above 5000 means the 5 GHz band, for which the two tip
                // views are shown; otherwise they are hidden.
                int frequency = winfo.getFrequency();
                Log.i(TAG, "wifi制式-->"+frequency);
                if (frequency>5000){
                    tip1TV.setVisibility(View.VISIBLE);
                    tip2TV.setVisibility(View.VISIBLE);
                }else {
                    tip1TV.setVisibility(View.GONE);
                    tip2TV.setVisibility(View.GONE);
                }
                // The platform wraps a name it can decode in double quotes, so a quoted Home
                // becomes Home. A name that is not quoted, or is just the two quotes, returns an
                // empty string, as does a missing WifiManager or connection info.
                String s = winfo.getSSID();
                if (s.length() > 2 && s.charAt(0) == '"'
                        && s.charAt(s.length() - 1) == '"') {
                    return s.substring(1, s.length() - 1);
                }
            }
        }
        return "";
    }

    //关闭当前页面
    private void handleLeftBtn() {
        finish();
    }

    //去更换wifi网络页面
    private void handleInternet() {
        Intent intentInternet = new Intent();
        intentInternet.setClass(DeviceWifiActivity.this, InternetActivity.class);
        startActivity(intentInternet);
    }

    private void handleWifi(final String ssid) {
        // Reads the device again from the application rather than from the fields, so the address
        // used here is the current one.
        final DeviceEntity deviceEntity = MyApplication.getDeviceEntity();
        if (deviceEntity!=null){
            final String deviceAddress = deviceEntity.getDeviceId();
            if (mClient.getConnectStatus(deviceAddress) == 0) {
                // Routes the not-connected case through mHandler, so it shows the same toast as a
                // dropped connection.
                HandlerUtil.sendMessage(Constants.DEVICE_BLE_DISCONNECTED, Constants.READ_DATA_ACTION_WIFI_SCN, null, mHandler);
            }
            else {
                final String pwd = WifiPasswordET.getText().toString().trim();
                // The dialog is given 30000 ms and the connect-timeout text. The handler closes it
                // earlier on success or give-up.
                loadingDialog = DialogUtil.createLoadingDialogOT(this, 30000, getResources().getString(R.string.internet_list_connect_outtime));
                // The time zone write starts the setup chain in mHandler: its ack sends the server
                // host, which leads to the secret and then the product key.
                setTimeZone();
                dHandler = new Handler();
                Runnable firstRunnable = new Runnable() {
                    @Override
                    public void run() {
                        BleActionController.connectWifi(mClient, deviceAddress, ssid, pwd, mHandler);
                    }
                };
                // The Wi-Fi credentials are sent 2 s after the click, and the first status poll
                // follows 5 s after it.
                dHandler.postDelayed(firstRunnable, 2000);
                // Reset before polling starts, so the "more than 4" limit counts only this
                // attempt's polls, and the third server ack of this attempt sends the secret.
                getStarusCount = 0;
                sendTimeIOTSERVER = 0;
                // Each run sends one status query, counts it and schedules itself 5 s later.
                // Polling goes on until a handler branch or onDestroy removes it.
                dRunnable = new Runnable() {
                    @Override
                    public void run() {
                        BleActionController.getWifiStatus(mClient, deviceAddress, mHandler);
                        getStarusCount++;
                        dHandler.postDelayed(dRunnable, 5000);
                    }
                };
                dHandler.postDelayed(dRunnable, 5000);
            }
        }
        else {
            Log.i(TAG, "没有device实例");
            HandlerUtil.sendMessage(Constants.READ_DATA_FAILED, Constants.READ_DATA_ACTION_WIFI_SCN, null, mHandler);
        }


    }

    private void setTimeZone() {
        TimeZone tz = TimeZone.getDefault();
        int rawOffset = tz.getRawOffset();
        String pre = rawOffset<0?"-":"+";
        if (rawOffset<0){
            rawOffset=-rawOffset;
        }
        // Converts the raw offset in milliseconds to hours and leftover minutes. For example,
        // +19800000 ms gives 5 h with 1800000 ms left over, which is 30 min, so "+05:30";
        // -18000000 gives "-05:00". getRawOffset leaves out daylight saving.
        int hour = rawOffset/1000/60/60;
        int surplus = rawOffset%(1000*60*60);
        int minute = surplus/1000/60;
        String hourStr = String.format("%1$02d", hour);
        String minuteStr = String.format("%1$02d", minute);
        String timezone = pre+hourStr+":"+minuteStr;
        Log.i(TAG, timezone);
        // The result comes back to mHandler as SEND_DATA_SUCCESS with the time zone action, which
        // continues setup.
        BleActionController.setDeviceTimeZoner(mClient, deviceEntity.getDeviceId(), timezone, mHandler);
    }



}

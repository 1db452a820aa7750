/*
 * Drives the extra-settings screen for one device. It shows and changes the cut-internet mode, the
 * charging-protection (auto power off) mode, the place and the time zone, shows the Bluetooth
 * remote, Wi-Fi name and firmware, and deletes or unshares the device. The device being edited
 * comes from MyApplication, and cached values in MySharedPreferences are shown first, then
 * refreshed from live replies. Signed HTTP requests through the Dao classes and Bluetooth reads
 * and writes through BleActionController report to mHandler, while MQTT replies arrive through the
 * listener registered in onResume and removed in onPause. onCreate must run initView before
 * initData, because initData writes into the views that initView looks up.
 */
package com.telvovel.qutigerlink.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aliyun.alink.linksdk.channel.core.persistent.mqtt.MqttConfigure;
import com.inuker.bluetooth.library.BluetoothClient;
import com.suke.widget.SwitchButton;
import com.telvovel.qutigerlink.R;
import com.telvovel.qutigerlink.api.Paths;
import com.telvovel.qutigerlink.application.MyApplication;
import com.telvovel.qutigerlink.bean.DeviceDisconnectSetting;
import com.telvovel.qutigerlink.bean.DeviceDisconnectSettingResult;
import com.telvovel.qutigerlink.bean.DeviceFirmware;
import com.telvovel.qutigerlink.bean.DeviceFirmwareResult;
import com.telvovel.qutigerlink.bean.DeviceInfoBean;
import com.telvovel.qutigerlink.bean.DeviceInfoResulte;
import com.telvovel.qutigerlink.bean.DeviceNotice;
import com.telvovel.qutigerlink.bean.DevicePowerResult;
import com.telvovel.qutigerlink.bean.DeviceRestartInfoResult;
import com.telvovel.qutigerlink.bean.DeviceRestartSet;
import com.telvovel.qutigerlink.bean.DeviceSetDisconnect;
import com.telvovel.qutigerlink.bean.DeviceTaskInfoResult;
import com.telvovel.qutigerlink.bean.DeviceTaskSetResult;
import com.telvovel.qutigerlink.bean.DeviceUpdate;
import com.telvovel.qutigerlink.bean.DeviceUpdateProgress;
import com.telvovel.qutigerlink.bean.MQTTCommunication;
import com.telvovel.qutigerlink.bean.MqttCallBack;
import com.telvovel.qutigerlink.bean.MqttDeviceResponse;
import com.telvovel.qutigerlink.bluetoothkit.BleActionController;
import com.telvovel.qutigerlink.constant.Constants;
import com.telvovel.qutigerlink.custom.AutoPowerOffPopWindows;
import com.telvovel.qutigerlink.custom.CustomTitleBar;
import com.telvovel.qutigerlink.custom.CutInternetPopWindow;
import com.telvovel.qutigerlink.daoimpl.DeleteDeviceDaoImpl;
import com.telvovel.qutigerlink.daoimpl.DeleteDeviceShareDaoImpl;
import com.telvovel.qutigerlink.daoimpl.GetDeviceDaoImpl;
import com.telvovel.qutigerlink.daoimpl.ModifyDeviceDaoImpl;
import com.telvovel.qutigerlink.db.MySharedPreferences;
import com.telvovel.qutigerlink.entity.DeviceEntity;
import com.telvovel.qutigerlink.entity.PlaceEntity;
import com.telvovel.qutigerlink.utils.ByteUtils;
import com.telvovel.qutigerlink.utils.DialogUtil;
import com.telvovel.qutigerlink.utils.EncryptUtil;
import com.telvovel.qutigerlink.utils.HandlerUtil;
import com.telvovel.qutigerlink.utils.NetHelper;
import com.telvovel.qutigerlink.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TimerTask;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceMoreActivity extends Activity implements View.OnClickListener {
    /**
     * TAG is also the key under which the MQTT notice listener is registered and deleted, so
     * onResume and onPause act on the same listener.
     */
    private final String TAG = DeviceMoreActivity.class.getSimpleName();

    private CustomTitleBar customTitleBar;
    private LinearLayout internetRL, tomeZoneLL, remoterLL, deleteLL, cutInternetLL, otaUpdateLL, autoPowerOffLL, setPlaceLL;
    private TextView cutInternetStatusTV, currentPlaceTV, currentInternetStatusTV, currentAutoPowerOffTV, currentAutoPowerOffSwitchTV, firmware_version, timeZoneTV, remoterTV;
    private SwitchButton autoPowerOffSwitch;
    private CutInternetPopWindow cutInternetPopWindow;
    private AutoPowerOffPopWindows autoPowerOffPopWindows;
    private MySharedPreferences mySharedPreferences;
    private MQTTCommunication mqttCommunication;
    /**
     * Places cached under "placeList". When it is null or empty, handleSetPlace refuses to open
     * the place picker and the place label keeps its default text.
     */
    private List<PlaceEntity> placeList;
    private DeviceEntity deviceEntity;
    /**
     * deviceList and deviceIdList are filled only when a delete succeeds: each is loaded from
     * preferences, trimmed of the deleted device and saved back.
     */
    private List<DeviceEntity> deviceList;
    private List<String> deviceIdList;
    /**
     * Shared by the delete, firmware-check and time-zone flows. The reply and failure paths close
     * it through DialogUtil.closeDialog, and onPause closes it too.
     */
    private Dialog loadingDialog;
    /**
     * Place id of the current device. The value "0" makes the place label show the all string
     * instead of a place name.
     */
    private String placeId;
    /**
     * Bluetooth client used both to query the connection status and as the channel for every
     * BleActionController read and write on this screen.
     */
    private BluetoothClient mClient;
    private int queryDevicePer = 10000;
    /**
     * Single-thread executor that holds the five-second firmware-check timeout. It and timeOutTask
     * are always reset together: in handleOtaUpdate, in the check's failure callback and when the
     * firmware reply arrives.
     */
    private ScheduledThreadPoolExecutor pool = null;
    private TimerTask timeOutTask = null;
    /**
     * Set only by the GetDevice reply for a shared device, when another device in the owner's list
     * already has auto_power_off other than "0". While it is true, both the switch and the strip
     * row refuse to change the mode.
     */
    private boolean isMainAutoPowerOffSeted = false;

    /**
     * 更新设备固件版本提示框
     */
    private ProgressDialog updateProgress;
    /**
     * 自定义标题栏点击事件
     */
    CustomTitleBar.TitleOnClickListener titleOnClickListener = new CustomTitleBar.TitleOnClickListener() {
        // Only the left button does anything; the middle and right callbacks are empty.
        @Override
        public void onLeftClick() {
            handleLeftBtn();
        }

        @Override
        public void onMiddleClick() {
        }

        @Override
        public void onRightClick() {
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_more);
        MyApplication.setStatusBar(this);
        // initView must run first, because initData writes into the views it looks up.
        initView();
        initData();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // Binds every row and label, routes row taps to this activity's onClick and installs the
        // charging-protection switch listener. It reads no data, so the labels hold their layout
        // defaults until initData runs.
        customTitleBar = (CustomTitleBar) findViewById(R.id.ctb_device_more);
        // 互联网设置
        internetRL = (LinearLayout) findViewById(R.id.ll_device_more_internet);
        // 时区更新设置
        tomeZoneLL = (LinearLayout) findViewById(R.id.ll_device_update_time_zone);
        // 蓝牙遥控器设置
        remoterLL = (LinearLayout) findViewById(R.id.ll_device_more_ble_remoter);
        // 删除设备
        deleteLL = (LinearLayout) findViewById(R.id.ll_device_delete);
        // 断网设置
        cutInternetLL = (LinearLayout) findViewById(R.id.ll_device_more_cut_internet);
        // 设置位置
        setPlaceLL = (LinearLayout) findViewById(R.id.ll_device_more_set_place);
        // 断网设置的当前状态
        cutInternetStatusTV = (TextView) findViewById(R.id.tv_device_more_cut_internet_status);
        //设备位置的当前状态
        currentPlaceTV = (TextView) findViewById(R.id.tv_device_more_current_place);
        //互联网的当前状态
        currentInternetStatusTV = (TextView) findViewById(R.id.tv_device_more_current_internet);
        // 充电保护模式的当前状态
        currentAutoPowerOffSwitchTV = (TextView) findViewById(R.id.tv_device_more_auto_power_off_content);
        // 充电保护模式的右边提示语
        currentAutoPowerOffTV = (TextView) findViewById(R.id.v_device_more_auto_power_off_tip);
        // 充电保护模式开关控件
        autoPowerOffSwitch = (SwitchButton) findViewById(R.id.switch_device_more_auto_power_off);
        // 充电保护模式开关布局
        autoPowerOffLL = (LinearLayout) findViewById(R.id.ll_device_more_auto_power_off);
        // 设备的固件版本升级
        otaUpdateLL = (LinearLayout) findViewById(R.id.ll_device_more_ota_update);
        firmware_version = (TextView) findViewById(R.id.device_firmware_version);
        timeZoneTV = (TextView) findViewById(R.id.device_time_zone);
        remoterTV = (TextView) findViewById(R.id.tv_device_more_ble_remoter_name);

        customTitleBar.setOnTitleClickListener(titleOnClickListener);

        internetRL.setOnClickListener(this);
        cutInternetLL.setOnClickListener(this);
        setPlaceLL.setOnClickListener(this);
        tomeZoneLL.setOnClickListener(this);
        remoterLL.setOnClickListener(this);
        deleteLL.setOnClickListener(this);
        otaUpdateLL.setOnClickListener(this);
        autoPowerOffLL.setOnClickListener(this);

        // Default place text. initData replaces it when the device's place id matches a cached
        // place.
        currentPlaceTV.setText(getResources().getString(R.string.device_more_current_place) + getResources().getString(R.string.all));
        // When the owner already holds charging protection, the change is undone by posting
        // AUTO_POWER_OFF_IS_SETTED, whose handler unchecks the switch after this callback has
        // returned. Otherwise the new checked state goes to handleAutoPowerOff.
        autoPowerOffSwitch.setOnCheckedChangeListener((view,b)-> {
            if (isMainAutoPowerOffSeted) {
                ToastUtil.shortToast(DeviceMoreActivity.this, getResources().getString(R.string.device_more_outage_share_warn));
                HandlerUtil.sendMessage(Constants.AUTO_POWER_OFF_IS_SETTED, null, mHandler);
            } else {
                handleAutoPowerOff(b);
            }
        });
    }

    /**
     * 获取相关数据
     */
    private void initData() {
        // Fills the screen from cached state before any live reply arrives. It sets which rows are
        // visible, the charging-protection control for the device type, the last known
        // cut-internet mode, the Wi-Fi name and the place. Everything device-specific is skipped
        // when MyApplication holds no device.
        mySharedPreferences = MySharedPreferences.getInstance(this);
        mClient = new BluetoothClient(this);
        // 获取位置列表
        placeList = mySharedPreferences.getPlaceEntityList("placeList");
        // 获取点击的设备信息
        deviceEntity = MyApplication.getDeviceEntity();
        if (deviceEntity != null) {
            placeId = deviceEntity.getPlaceId();
            // The place row is hidden for shared devices and shown for owned ones.
            if (deviceEntity.isShare()){
                setPlaceLL.setVisibility(View.GONE);
            }else {
                setPlaceLL.setVisibility(View.VISIBLE);
            }
            // When getConnectStatus reports 32 for this device, a Bluetooth connection is started
            // through MyApplication before onResume issues the time-zone read.
            if (mClient.getConnectStatus(deviceEntity.getDeviceId()) == 32) {
                String deviceId = deviceEntity.getDeviceId();
                MyApplication.connectDevice(mClient, deviceId);
            }

            // 获取协议类型
            agreementType = mySharedPreferences.getStringValue(deviceEntity.getDeviceId() + "deviceType").substring(2,3);
            // agreementType is the third character of the stored device type; for example,
            // "0213".substring(2,3) gives "1". The value "1" shows the remote row here. Later it
            // adds the remote read to the Bluetooth chain and strips four characters from the
            // reported Wi-Fi name.
            if("1".equals(agreementType)){
                remoterLL.setVisibility(View.VISIBLE);
            }else {
                remoterLL.setVisibility(View.GONE);
            }
            // Last Wi-Fi name saved by the Wi-Fi status branch of mHandler, shown until a live
            // read replaces it.
            String wifi = mySharedPreferences.getStringValue(deviceEntity.getDeviceId()+"wifi");
            if (wifi != null && wifi != "") {
                currentInternetStatusTV.setText(getResources().getString(R.string.device_more_internet_content) + "\n" +
                        getResources().getString(R.string.device_more_current_internet_name)+wifi);
            }
            // Type "0213" gets a fixed, non-clickable label and no switch.
            if ("0213".equals(mySharedPreferences.getStringValue(deviceEntity.getDeviceId()+"deviceType"))) {
                autoPowerOffLL.setEnabled(false);
                currentAutoPowerOffSwitchTV.setVisibility(View.VISIBLE);
                currentAutoPowerOffTV.setVisibility(View.GONE);
                autoPowerOffSwitch.setVisibility(View.GONE);
                currentAutoPowerOffSwitchTV.setText(getResources().getString(R.string.device_more_outage_treble));
            } else {
                currentAutoPowerOffTV.setVisibility(View.VISIBLE);
                // 判断设备是否是排插
                if ("0515".equals(mySharedPreferences.getStringValue(deviceEntity.getDeviceId()+"deviceType"))) {
                    // For the "0515" type, the row opens a pop-up with options 0 to 5 instead of a
                    // switch. So the row is enabled, the switch is hidden and the label shows the
                    // cached option.
                    currentAutoPowerOffSwitchTV.setVisibility(View.VISIBLE);
                    autoPowerOffSwitch.setVisibility(View.GONE);
                    autoPowerOffLL.setEnabled(true);
                    // The cached option for this device is rendered through
                    // setCutAutoPowerOffStatus. The else branch shows the
                    // popwindow_cut_internet_current text as the label for no value.
                    if (mySharedPreferences.getStringValue("DeviceAutoPowerOff " +deviceEntity.getDeviceId())!= ""){
                        setCutAutoPowerOffStatus(mySharedPreferences.getStringValue("DeviceAutoPowerOff " +deviceEntity.getDeviceId()));
                    }else{
                        autoPowerOffSwitch.setChecked(false);
                        currentAutoPowerOffSwitchTV.setText(getResources().getString(R.string.popwindow_cut_internet_current));

                    }
                } else {
                    // Every other type uses the on/off switch. The row itself is disabled, so only
                    // the switch reacts.
                    currentAutoPowerOffSwitchTV.setVisibility(View.GONE);
                    autoPowerOffSwitch.setVisibility(View.VISIBLE);
                    autoPowerOffLL.setEnabled(false);
                    // For switch types the per-device key holds "0" or "1". Any other stored
                    // value, such as a missing one, is treated as off and written back as "0", so
                    // later checks in handleAutoPowerOff compare against a defined value.
                    if (mySharedPreferences.getStringValue("DeviceAutoPowerOff " + deviceEntity.getDeviceId()).equals("0")) {
                        autoPowerOffSwitch.setChecked(false);
                    } else if (mySharedPreferences.getStringValue("DeviceAutoPowerOff " + deviceEntity.getDeviceId()).equals("1")) {
                        autoPowerOffSwitch.setChecked(true);
                    } else {
                        autoPowerOffSwitch.setChecked(false);
                        mySharedPreferences.setStringValue("DeviceAutoPowerOff " + deviceEntity.getDeviceId(), "0");
                    }
                }
            }
            // Shows the last cut-internet mode cached from MQTT reply code 80. A missing value
            // falls through to the default case of setCutInternetStatus.
            setCutInternetStatus(mySharedPreferences.getStringValue("DisconnectSetting " + deviceEntity.getDeviceId()));
            // Linear search of the cached places by id. If several places match, the last one sets
            // the label.
            if ((placeList != null) && (placeList.size() > 0)) {
                for (int i = 0; i < placeList.size(); i++) {
                    if (placeList.get(i).getId().equals(placeId)) {
                        // 显示点击设备的位置
                        String contentPlace = placeList.get(i).getPlace();
                        currentPlaceTV.setText(getResources().getString(R.string.device_more_current_place) + contentPlace);
                    }
                }
            }
            // Place id "0" always overrides the lookup above and shows the all text.
            if ("0".equals(placeId)) {
                currentPlaceTV.setText(getResources().getString(R.string.device_more_current_place) + getResources().getString(R.string.all));
            }
        }
        // Time zone and firmware show "(null)" until the Bluetooth time-zone read and MQTT reply
        // code 10 fill them in.
        timeZoneTV.setText(getResources().getString(R.string.device_current_time_zone)+"(null)");
        firmware_version.setText(getResources().getString(R.string.device_current_firmware_version) + "(null)");
    }

    /**
     * Re-registers the MQTT listener, refreshes state that can change while the screen is away and
     * starts the Bluetooth read chain. Unlike initData it uses deviceEntity without a null check,
     * so MyApplication must hold a device by the time the screen resumes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mqttCommunication = MQTTCommunication.getInstance(this);
        // The TAG listener is deleted before getMqttNotice registers a new one, matching the
        // delete in onPause.
        mqttCommunication.deleteDeviceNotice(TAG);
        // 启动下行监听数据
        getMqttNotice(mqttCommunication);
        // The entity and place id are re-read on every resume, so the place label below follows
        // whatever device MyApplication holds now.
        deviceEntity = MyApplication.getDeviceEntity();
        placeId = deviceEntity.getPlaceId();
        // Without a network connection, no MQTT query is sent and the switch keeps whatever
        // enabled state it had.
        if (NetHelper.IsHaveInternet(this)) {
            //查询断网设置
            if (mySharedPreferences.getIntValue(deviceEntity.getDeviceId())==1){
                autoPowerOffSwitch.setEnabled(false);
            }else{
                autoPowerOffSwitch.setEnabled(true);
                queryCutInternet(deviceEntity);
            }
        }
        // 点击进入的时候，显示设备的位置
        if ((placeList != null) && (placeList.size() > 0)) {
            for (int i = 0; i < placeList.size(); i++) {
                if (placeList.get(i).getId().equals(placeId)) {
                    String devicePlace = placeList.get(i).getPlace();
                    currentPlaceTV.setText(getResources().getString(R.string.device_more_current_place) + devicePlace);
                }
            }
        }
        if ("0".equals(placeId)) {
            currentPlaceTV.setText(getResources().getString(R.string.device_more_current_place) + getResources().getString(R.string.all));
        }
        // A Bluetooth connection status of 2 re-enables the switch even when the preference check
        // above disabled it.
        if (mClient.getConnectStatus(deviceEntity.getDeviceId()) == 2){
            autoPowerOffSwitch.setEnabled(true);
        }
        // For a shared device, the owner's device list is fetched. Its reply may set
        // isMainAutoPowerOffSeted and lock the charging-protection controls.
        if (deviceEntity.isShare()){
            // 获取分享设备的主设备的充电保护模式是否打开了
            getDeviceList();
        }
        // Starts the Bluetooth read chain handled in mHandler: time zone, then the remote address
        // when agreementType is "1", then the Wi-Fi status. The success or failure of each step
        // issues the next request.
        BleActionController.getDeviceTimeZone(mClient, deviceEntity.getDeviceId(), mHandler);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing the listener stops MQTT replies from touching the views of a paused screen;
        // onResume registers it again.
        mqttCommunication.deleteDeviceNotice(TAG);
        if (loadingDialog != null) {
            DialogUtil.closeDialog(loadingDialog);
        }
    }

    /**
     * 返回
     */
    private void handleLeftBtn() {
        finish();
    }

    // 跳转到互联网设置界面
    private void handleInternet() {
        // The intent carries no extras, so the Wi-Fi screen gets no device from here.
        Intent intent = new Intent();
        intent.setClass(this, DeviceWifiActivity.class);
        this.startActivity(intent);
    }

    private void handleRemoter(){
        Intent intent = new Intent();
        intent.setClass(this, RemoteControlActivity.class);
        this.startActivity(intent);
    }

    /**
     * 点击断网设置进入断网设置界面
     */
    private void handleCutInternet() {
        // The cut-internet pop-up opens only with a network connection, because its choices are
        // sent over MQTT. Offline, INTERNET_DISCONNECTED is posted and mHandler shows the network
        // error toast; it does not use the action code passed with the message.
        if (NetHelper.IsHaveInternet(this)) {
            // Gravity 80 in showAtLocation is Gravity.BOTTOM, so the pop-up is placed at the
            // bottom of the ll_device_more root view.
            cutInternetPopWindow = new CutInternetPopWindow(this, itemsOnclick);
            // 显示窗口
            cutInternetPopWindow.showAtLocation((View) findViewById(R.id.ll_device_more), 80, 0, 0);
        } else {
            HandlerUtil.sendMessage(Constants.INTERNET_DISCONNECTED, Constants.SEND_DATA_ACTION_CUT_INTERNET, null, mHandler);
        }
    }

    /**
     * 设置位置
     */
    private void handleSetPlace() {
        // SetDevicePlaceActivity opens only when at least one place is cached. With none, a toast
        // reports that there is no place.
        if (placeList != null && placeList.size() > 0)
        {
            Intent intent = new Intent();
            intent.setClass(this, SetDevicePlaceActivity.class);
            this.startActivity(intent);
        }else {
            ToastUtil.shortToast(this,getResources().getString(R.string.there_is_no_place));
        }
    }

    /**
     * 显示当前断网设置状态
     *
     * @param deviceDisconnectSetting
     */
    private void setCutInternetStatus(String deviceDisconnectSetting) {
        // Maps a cached or reported mode string to its label: "0" current, "1" reset, "2" close,
        // "3" open. Any other string, including the empty string from a missing preference, shows
        // the current label. A null argument throws NullPointerException from the string switch.
        switch (deviceDisconnectSetting) {
            case "0":
                cutInternetStatusTV.setText(getResources().getString(R.string.device_more_cut_internet_current_status) +
                        getResources().getString(R.string.popwindow_cut_internet_current));
                break;
            case "1":
                cutInternetStatusTV.setText(getResources().getString(R.string.device_more_cut_internet_current_status) +
                        getResources().getString(R.string.popwindow_cut_internet_reset));
                break;
            case "2":
                cutInternetStatusTV.setText(getResources().getString(R.string.device_more_cut_internet_current_status) +
                        getResources().getString(R.string.popwindow_cut_internet_close));
                break;
            case "3":
                cutInternetStatusTV.setText(getResources().getString(R.string.device_more_cut_internet_current_status) +
                        getResources().getString(R.string.popwindow_cut_internet_open));
                break;
            default:
                cutInternetStatusTV.setText(getResources().getString(R.string.device_more_cut_internet_current_status) +
                        getResources().getString(R.string.popwindow_cut_internet_current));
                break;
        }
    }

    /**
     * 显示当前充电保护模式状态
     *
     * @param status 充电保护状态参数
     */
    private void setCutAutoPowerOffStatus(String status){
        // Turns a strip option from "0" to "5" into its label. "0" is the none text; "1" to "4"
        // pair the outage-switch prefix with switches A to D; "5" pairs it with the USB label. An
        // unknown value leaves the label unchanged, since there is no default case.
        switch (status){
            case "0":
                currentAutoPowerOffSwitchTV.setText(getResources().getString(R.string.popwindow_outage_none));
                break;
            case "1":
                currentAutoPowerOffSwitchTV.setText(getResources().getString(R.string.device_more_outage_switch) +
                        getResources().getString(R.string.device_status_switch_A));
                break;
            case "2":
                currentAutoPowerOffSwitchTV.setText(getResources().getString(R.string.device_more_outage_switch) +
                        getResources().getString(R.string.device_status_switch_B));
                break;
            case "3":
                currentAutoPowerOffSwitchTV.setText(getResources().getString(R.string.device_more_outage_switch) +
                        getResources().getString(R.string.device_status_switch_C));
                break;
            case "4":
                currentAutoPowerOffSwitchTV.setText(getResources().getString(R.string.device_more_outage_switch) +
                        getResources().getString(R.string.device_status_switch_D));
                break;
            case "5":
                currentAutoPowerOffSwitchTV.setText(getResources().getString(R.string.device_more_outage_switch) +
                        getResources().getString(R.string.device_status_switch_USB));
                break;
        }
    }

    /**
     * 充电保护模式
     *
     * @param auto_power_off true表示打开充电保护模式，false表示关闭充电保护模式
     */
    private void handleAutoPowerOff(boolean auto_power_off) {
        // 充电保护模式打开时
        if (auto_power_off) {
            // Two keys share the state. The global "DeviceAutoPowerOff " key (trailing space, no
            // id) records whether any device holds the mode, and the per-device key records this
            // device. Switching on is allowed only when the global key is "0" or empty. For
            // example, a global "1" set by another device makes this call show a warning and roll
            // the switch back instead of sending UpdateDevice.
            Log.d(TAG,"auto_power_off: " + mySharedPreferences.getStringValue("DeviceAutoPowerOff "));
            // 判断充电保护模式是否已经被关闭
            if ("0".equals(mySharedPreferences.getStringValue("DeviceAutoPowerOff ")) || mySharedPreferences.getStringValue("DeviceAutoPowerOff ") == "") {
                setAutoPowerOff("1");
                mySharedPreferences.setStringValue("DeviceAutoPowerOff ", "1");
                mySharedPreferences.setStringValue("DeviceAutoPowerOff " + deviceEntity.getDeviceId(), "1");
            } else {
                // 充电保护模式已被打开，不可以再打开
                ToastUtil.shortToast(this, getResources().getString(R.string.device_more_outage_warn));
                HandlerUtil.sendMessage(Constants.AUTO_POWER_OFF_IS_SETTED, null, mHandler);
            }
        }else{
            // 如果设备的自动充电保护功能是打开的，那么将其关闭
            if ("1".equals(mySharedPreferences.getStringValue("DeviceAutoPowerOff ")) && "1".equals(mySharedPreferences.getStringValue("DeviceAutoPowerOff " + deviceEntity.getDeviceId()))){
                // Switching off sends UpdateDevice only when both the global key and this device's
                // key read "1". Otherwise, unchecking changes no stored value and sends no
                // request.
                setAutoPowerOff("0");
                mySharedPreferences.setStringValue("DeviceAutoPowerOff ", "0");
                mySharedPreferences.setStringValue("DeviceAutoPowerOff " + deviceEntity.getDeviceId(), "0");
            }
        }
    }

    /**
     * Opens the option pop-up for the "0515" type and does nothing for any other type. Offline it
     * posts INTERNET_DISCONNECTED instead, reusing the cut-internet action code.
     */
    private void handleAutoPowerOffStrip(){
        if ("0515".equals(mySharedPreferences.getStringValue(deviceEntity.getDeviceId()+"deviceType"))) {
            if (NetHelper.IsHaveInternet(this)) {
                // 创建充电模式的popwindow
                autoPowerOffPopWindows = new AutoPowerOffPopWindows(this, autoPowerOffOnclick);
                // 显示窗口
                autoPowerOffPopWindows.showAtLocation((View) findViewById(R.id.ll_device_more), 80, 0, 0);
            } else {
                HandlerUtil.sendMessage(Constants.INTERNET_DISCONNECTED, Constants.SEND_DATA_ACTION_CUT_INTERNET, null, mHandler);
            }
        }
    }


    /**
     * 查询断网设置
     */
    private void queryCutInternet(DeviceEntity deviceEntity) {
        // 查询断网设置
        DeviceDisconnectSetting deviceDisconnectSetting = new DeviceDisconnectSetting(deviceEntity.getDeviceId(), MqttConfigure.deviceName);
        // Sends two MQTT queries with empty callbacks: the disconnect setting and the device info.
        // Their answers come back later through the getMqttNotice listener as codes 80 and 10,
        // which update the cut-internet and firmware labels.
        mqttCommunication.getDeviceDisconnectSetting(deviceDisconnectSetting, new MqttDeviceResponse() {
            @Override
            public void onSuccess(int what, String message) {

            }

            @Override
            public void onFailed(int what, String message) {

            }
        });
        // 查询设备信息
        DeviceInfoBean deviceInfoBean = new DeviceInfoBean(deviceEntity.getDeviceId(), MqttConfigure.deviceName);
        mqttCommunication.getDeviceInfo(deviceInfoBean, new MqttDeviceResponse() {
            @Override
            public void onSuccess(int what, String message) {

            }

            @Override
            public void onFailed(int what, String message) {

            }
        });
    }

    /**
     * 断网设置
     *
     * @param deviceEntity 设备属性
     * @param Disconnect   断网设置的参数 当该属性的值为0/1/2/3时，分别表示为：‘当前’、‘复位’、‘关闭’、‘打开’。
     */
    private void setCutInternet(DeviceEntity deviceEntity, String Disconnect) {
        // The mode goes out as the single ParamsBean in the params list. Nothing is sent when
        // offline. When the int preference under the device id is 1, only a toast is shown. The
        // success callback is empty; the label changes only when a code 80 reply reaches the
        // listener.
        if (NetHelper.IsHaveInternet(this)) {
            if (mySharedPreferences.getIntValue(deviceEntity.getDeviceId())==1){
                ToastUtil.shortToast(this,getResources().getString(R.string.please_connecte_device));
            }else{
                DeviceSetDisconnect deviceSetDisconnect = new DeviceSetDisconnect(deviceEntity.getDeviceId(), MqttConfigure.deviceName);
                DeviceSetDisconnect.ParamsBean paramsBean = new DeviceSetDisconnect.ParamsBean(Disconnect);
                List<DeviceSetDisconnect.ParamsBean> lists = new ArrayList<>();
                lists.add(paramsBean);
                deviceSetDisconnect.setParams(lists);
                mqttCommunication.setDeviceDisconnect(deviceSetDisconnect, new MqttDeviceResponse() {
                    @Override
                    public void onSuccess(int what, String message) {

                    }

                    @Override
                    public void onFailed(int what, String message) {
                        // A failure closes the loading dialog and picks a toast by failure code.
                        // Codes other than the two checked show nothing.
                        DialogUtil.closeDialog(loadingDialog);
                        if (what == Constants.MQTT_NOT_CONNECT) {
                            // 网络连接中断
                            ToastUtil.shortToastForMqtt(DeviceMoreActivity.this, getResources().getString(R.string.mqtt_not_connect));
                        }
                        if (what == Constants.MQTT_SEND_MESSAGE_FAILURE) {
                            // 设置断网设置失败
                            ToastUtil.shortToastForMqtt(DeviceMoreActivity.this, getResources().getString(R.string.mqtt_set_device_cut_internet_failure));
                        }
                    }
                });
            }
        }

    }


    /**
     * 设置自动重启
     *
     * @param isOpen 自动重启设置参数
     */
    private void setAutoRestart(DeviceEntity deviceEntity, String isOpen) {
        // Sends the auto-restart flag two ways: as an MQTT command to the device and as a signed
        // UpdateDevice request to the server. The server reply reaches mHandler with arg1 set to
        // MODIFY_DEVICE_AUTO_RESTART.
        DeviceRestartSet deviceRestartSet = new DeviceRestartSet(deviceEntity.getDeviceId(), MqttConfigure.deviceName);
        DeviceRestartSet.ParamsBean paramsBean = new DeviceRestartSet.ParamsBean(isOpen);
        List<DeviceRestartSet.ParamsBean> lists = new ArrayList<>();
        lists.add(paramsBean);
        deviceRestartSet.setParams(lists);
        mqttCommunication.setDeviceRestart(deviceRestartSet, new MqttDeviceResponse() {
            @Override
            public void onSuccess(int what, String message) {

            }

            @Override
            public void onFailed(int what, String message) {
                DialogUtil.closeDialog(loadingDialog);
                if (what == Constants.MQTT_NOT_CONNECT) {
                    // 网络已经断开
                    ToastUtil.shortToastForMqtt(DeviceMoreActivity.this, getResources().getString(R.string.mqtt_not_connect));
                }
                if (what == Constants.MQTT_SEND_MESSAGE_FAILURE) {
                    // 设置设备重启失败
                    ToastUtil.shortToastForMqtt(DeviceMoreActivity.this, getResources().getString(R.string.mqtt_set_device_restart_failure));
                }
            }
        });

        // The signature covers exactly the map's entries. The same datetime, nonce, action and
        // field value are then passed to postModifyDevice, so each value must stay identical
        // between the map and the call.
        String datetime = EncryptUtil.getDatetime();
        String signature_nonce = EncryptUtil.getSignatureNonce();
        String device_id = deviceEntity.getDeviceId();
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("datetime", datetime);
        paramsMap.put("signature_nonce", signature_nonce);
        paramsMap.put("action", "UpdateDevice");
        paramsMap.put("device_id", device_id);
        paramsMap.put("auto_restart", isOpen);
        String sign = EncryptUtil.getSignature(paramsMap);
        ModifyDeviceDaoImpl modifyDevice = new ModifyDeviceDaoImpl();
        modifyDevice.postModifyDevice(Paths.appUrl, sign, datetime, signature_nonce, "UpdateDevice", Constants.MODIFY_DEVICE_AUTO_RESTART,
                device_id, "auto_restart", isOpen, mHandler);
    }

    /**
     * 获取分享设备列表
     */
    private void getDeviceList() {
        // Asks the server for the device list of the user stored under "shareDeviceUserId" plus
        // this device id. The GET_DEVICE_REQUEST_SUCCESS branch of mHandler scans that list for
        // another device with charging protection on.
        String datetime = EncryptUtil.getDatetime();
        String signature_nonce = EncryptUtil.getSignatureNonce();
        String user_id = mySharedPreferences.getStringValue("shareDeviceUserId"+deviceEntity.getDeviceId());
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("datetime", datetime);
        paramsMap.put("signature_nonce", signature_nonce);
        paramsMap.put("action", "GetDevice");
        paramsMap.put("user_id", user_id);
        String sign = EncryptUtil.getSignature(paramsMap);
        GetDeviceDaoImpl getDevices = new GetDeviceDaoImpl();
        getDevices.postGetDevice(Paths.appUrl, sign, datetime, signature_nonce, "GetDevice", user_id, mHandler);
    }
    /**
     * 充电保护模式
     *
     * @param auto_power_off 充电保护模式参数，0表示关闭充电保护模式
     */
    private void setAutoPowerOff(String auto_power_off) {
        // 修改充电保护模式
        String datetime = EncryptUtil.getDatetime();
        // Sends the new mode as a signed UpdateDevice request. Callers write the preference keys
        // themselves right after this call, before any reply. The reply arrives in mHandler tagged
        // MODIFY_DEVICE_AUTO_POWER_OFF, and only a request failure restores the switch there.
        String signature_nonce = EncryptUtil.getSignatureNonce();
        String device_id = deviceEntity.getDeviceId();
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("datetime", datetime);
        paramsMap.put("signature_nonce", signature_nonce);
        paramsMap.put("action", "UpdateDevice");
        paramsMap.put("device_id", device_id);
        paramsMap.put("auto_power_off", auto_power_off);
        String sign = EncryptUtil.getSignature(paramsMap);
        ModifyDeviceDaoImpl modifyDevice = new ModifyDeviceDaoImpl();
        modifyDevice.postModifyDevice(Paths.appUrl, sign, datetime, signature_nonce, "UpdateDevice", Constants.MODIFY_DEVICE_AUTO_POWER_OFF,
                device_id, "auto_power_off", auto_power_off, mHandler);
    }


    /**
     * Third character of the stored device type, set in initData and empty until then. "1" adds
     * the remote read to the Bluetooth chain and changes how the Wi-Fi name is parsed.
     */
    private String agreementType = "";
    // 蓝牙及网络回调相关Handler操作
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        // Receives HTTP replies from the Dao classes, Bluetooth send and read results from
        // BleActionController, and local messages posted through HandlerUtil. msg.what picks the
        // source, and msg.arg1, where used, picks the request. msg.obj is a JSONObject for HTTP
        // replies and a byte array for Bluetooth reads. The handler is created on the main thread,
        // so view updates here run on the UI thread.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 获取到消息对象，执行相关逻辑操作
            switch (msg.what) {
                // 获取分享设备的主设备信息返回
                case Constants.GET_DEVICE_REQUEST_SUCCESS:
                    Log.i(TAG, "获取分享设备的主设备返回的值-->>"+msg.obj);
                    // A device other than this one with auto_power_off not equal to "0" means the
                    // owner already uses charging protection. The flag is set, the switch is
                    // unchecked and the scan stops at the first such device. A list where only
                    // this device has the mode on leaves the flag false.
                    JSONObject okResponse = (JSONObject) msg.obj;
                    try {
                        if (okResponse.getString("success").equals("true")) {
                            JSONArray result = okResponse.getJSONArray("result");
                            if (result != null && result.length() > 0) {
                                for (int i=0;i<result.length();i++) {
                                    JSONObject jsonObject = (JSONObject) result.get(i);
                                    String deviceId = jsonObject.getString("device_id");
                                    if (!"0".equals(jsonObject.getString("auto_power_off")) && !deviceId.equals(deviceEntity.getDeviceId())){
                                        isMainAutoPowerOffSeted = true;
                                        autoPowerOffSwitch.setChecked(false);
                                        return;
                                    }
                                }
                            }
                        }  else {
                            // 查询失败
                            String errorMessage = okResponse.getString("error_message");
                            Log.i(TAG, errorMessage);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.i(TAG, getResources().getString(R.string.server_field_error));
                    }
                    break;
                // 修改设备信息返回
                case Constants.MODIFY_DEVICE_REQUEST_SUCCESS:
                    // Every success closes the loading dialog first. A success with any other
                    // arg1, such as MODIFY_DEVICE_PLACE, does nothing else.
                    int arg1 = msg.arg1;
                    // 关闭loading弹窗
                    DialogUtil.closeDialog(loadingDialog);
                    // A reply whose success is not "true", or a body without that field, shows the
                    // outage-failure toast. The cached preferences already hold the new value and
                    // are not reverted here.
                    if (arg1 == Constants.MODIFY_DEVICE_AUTO_POWER_OFF) {
                        okResponse = (JSONObject) msg.obj;
                        Log.i(TAG, "设置充电保护模式：" + msg.obj);
                        try {
                            if (okResponse.getString("success").equals("true")) {
                                // 修改成功
                                Log.i(TAG, "设置充电保护模式成功");
                            } else {
                                Log.i(TAG, "设置充电保护模式失败");
                                // 修改失败
                                ToastUtil.shortToast(DeviceMoreActivity.this, getResources().getString(R.string.device_more_outage_failure));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.i(TAG, "设置充电保护模式失败");
                            // 修改失败
                            ToastUtil.shortToast(DeviceMoreActivity.this, getResources().getString(R.string.device_more_outage_failure));
                        }
                    } else if (arg1 == Constants.MODIFY_DEVICE_AUTO_RESTART) {
                        okResponse = (JSONObject) msg.obj;
                        Log.i(TAG, "设置自动断网：" + msg.obj);
                        try {
                            if (okResponse.getString("success").equals("true")) {
                                // 修改成功
                                Log.i(TAG, "设置自动断网成功");
                            } else {
                                Log.i(TAG, "设置自动断网失败");
                                // 修改失败
                                ToastUtil.shortToast(DeviceMoreActivity.this, getResources().getString(R.string.device_more_reset_failure));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.i(TAG, "设置自动断网失败");
                            // 修改失败
                            ToastUtil.shortToast(DeviceMoreActivity.this, getResources().getString(R.string.device_more_reset_failure));
                        }
                    }
                    break;
                // 修改设备信息请求失败
                case Constants.MODIFY_DEVICE_REQUEST_FAILURE:
                    arg1 = msg.arg1;
                    // 关闭loading弹窗
                    DialogUtil.closeDialog(loadingDialog);
                    // When the charging-protection update request itself fails, the switch returns
                    // to the value from deviceEntity.getAutoPowerOff. A value other than "0" or
                    // "1" leaves the switch as it is.
                    if (arg1 == Constants.MODIFY_DEVICE_AUTO_POWER_OFF) {
                        // 恢复之前的状态
                        if (deviceEntity.getAutoPowerOff().equals("0")) {
                            autoPowerOffSwitch.setChecked(false);
                        } else if (deviceEntity.getAutoPowerOff().equals("1")) {
                            autoPowerOffSwitch.setChecked(true);
                        }
                        // 修改失败
                        ToastUtil.shortToast(DeviceMoreActivity.this, getResources().getString(R.string.device_more_outage_failure));
                        Log.i(TAG, "设置充电模式失败");
                    }
                    break;
                case Constants.DELETE_DEVICE_REQUEST_SUCCESS:
                    // 删除设备后通知后台
                    Log.i(TAG,"删除设备："+msg.obj);
                    okResponse = (JSONObject) msg.obj;
                    try {
                        // The device removed here is the one stored into MyApplication by
                        // deleteDevice; the local deviceEntity hides the field of the same name.
                        if (okResponse.getString("success").equals("true")) {

                            DeviceEntity deviceEntity = MyApplication.getDeviceEntity();
                            deviceList = mySharedPreferences.getDeviceEntityList("deviceEntityList");
                            deviceIdList = mySharedPreferences.getStringlist("deviceIdList");

                            // 删除成功，删除本地缓存
                            if (deviceList.size() == 1){
                                // When the cached list holds just one device, the stored IOTServer
                                // value is copied to previousIOTServer and then cleared, and the
                                // app-restart flag is set to false.
                                mySharedPreferences.setBooleanValue("isAPPRestart ", false);
                                mySharedPreferences.setStringValue("previousIOTServer ", mySharedPreferences.getStringValue("IOTServer "));
                                mySharedPreferences.setStringValue("IOTServer ", "");
                            }
                            // 删除设备列表的数据
                            if (deviceList != null && deviceList.size() > 0) {
                                // Only the first entry with a matching id is removed. A live
                                // Bluetooth link (status 2) to it is dropped before removal.
                                for (int i = 0; i < deviceList.size(); i++) {
                                    if (deviceList.get(i).getDeviceId().equals(deviceEntity.getDeviceId())) {
                                        // 断开蓝牙连接
                                        if (mClient.getConnectStatus(deviceEntity.getDeviceId()) == 2) {
                                            // 断开蓝牙
                                            MyApplication.dissconntDevice(mClient, deviceEntity.getDeviceId());
                                        }
                                        deviceList.remove(i);
                                        break;
                                    }
                                }
                                // 更新保存设备列表
                                mySharedPreferences.setDeviceEntityList("deviceEntityList", deviceList);
                            }
                            //删除設備IDlist的數據
                            if (deviceIdList.contains(deviceEntity.getDeviceId())) {
                                // The id list is kept in step with the entity list and is saved
                                // only when it held the id.
                                deviceIdList.remove(deviceEntity.getDeviceId());
                                mySharedPreferences.setStringlist("deviceIdList", deviceIdList);
                            }

                            Intent intent = new Intent();
                            intent.setClass(DeviceMoreActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            // 删除失败
                            DialogUtil.closeDialog(loadingDialog);
                            ToastUtil.shortToast(DeviceMoreActivity.this, getResources().getString(R.string.main_device_delete_failed));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // 访问服务器失败
                        ToastUtil.shortToast(DeviceMoreActivity.this, getResources().getString(R.string.server_field_error));
                    }
                    break;
                case Constants.DELETE_DEVICE_REQUEST_FAILURE:
                    // 删除设备网络请求失败
                    DialogUtil.closeDialog(loadingDialog);
                    ToastUtil.shortToast(DeviceMoreActivity.this, getResources().getString(R.string.internet_error_text));

                    break;
                case Constants.DELETE_DEVICE_SHARE_REQUEST_SUCCESS:
                    // 解除分享关系后通知后台
                    Log.i(TAG,"删除共享用户列表-->>"+msg.obj);
                    okResponse = (JSONObject) msg.obj;
                    try {
                        // Unsharing needs only the server's confirmation. Unlike a delete, it
                        // touches no cached device list before returning to MainActivity. A
                        // failure shows the server's own error_message.
                        if (okResponse.getString("success").equals("true")) {
                            Intent intent = new Intent();
                            intent.setClass(DeviceMoreActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            // 删除失败
                            DialogUtil.closeDialog(loadingDialog);
                            ToastUtil.shortToast(DeviceMoreActivity.this, okResponse.getString("error_message").toString());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // 访问服务器失败
                        DialogUtil.closeDialog(loadingDialog);
                        ToastUtil.shortToast(DeviceMoreActivity.this, getResources().getString(R.string.server_field_error));
                    }
                    break;
                case Constants.DELETE_DEVICE_SHARE_REQUEST_FAILURE:
                    DialogUtil.closeDialog(loadingDialog);
                    ToastUtil.shortToast(DeviceMoreActivity.this, getResources().getString(R.string.internet_error_text));
                    // After a failed unshare request, the owner's list is fetched again, which
                    // re-runs the charging-protection check.
                    getDeviceList();
                    break;
                // 蓝牙命令发送成功
                case Constants.SEND_DATA_SUCCESS:
                    // Send results are only logged; none of these cases updates the UI.
                    arg1 = msg.arg1;
                    if (arg1 == Constants.SEND_DATA_ACTION_TIME_ZONE_SET) {
                        Log.i(TAG, "设置设备时区成功");
                    } else if (arg1 == Constants.SEND_DATA_ACTION_TIME_ZONE) {
                        Log.i(TAG, "发送获取设备时区成功");
                    }else if(arg1 == Constants.SEND_DATA_ACTION_AUTO_RESTART){
                        Log.i(TAG, "设置设备自动重启成功,不用读，直接发送完改变ui就好");
                    }
                    break;
                // 蓝牙命令发送失败
                case Constants.SEND_DATA_FAILED:
                    arg1 = msg.arg1;
                    if (arg1 == Constants.SEND_DATA_ACTION_AUTO_RESTART) {
                        Log.i(TAG, "设置设备自动重启失败，即使失败页面ui也刷新了");
                    }
                    break;
                // 蓝牙读取数据成功
                case Constants.READ_DATA_SUCCESS:
                    // 关闭loading
                    DialogUtil.closeDialog(loadingDialog);
                    arg1 = msg.arg1;
                    // Time-zone reply. The first byte, formatted as two lowercase hex digits, must
                    // be "06". The payload after a four-byte header is read as text, so a 10-byte
                    // packet yields a 6-character zone. Any other type, or a packet of one byte or
                    // less, re-requests the time zone instead of moving on.
                    if (arg1 == Constants.READ_DATA_ACTION_TIME_ZONE_GET) {
                        byte[] bytes = (byte[]) msg.obj;
                        String data_type = new String();
                        if (bytes.length > 1) {
                            // Values below 16 would print as one digit, for example 0x0e as "e",
                            // so a "0" is prepended before comparing against the two-digit codes.
                            if ((bytes[0] & 0xFF) < 16) {
                                data_type += "0";
                            }
                            data_type += Integer.toHexString(bytes[0] & 0xFF);
                            Log.i(TAG, "数据类型为：" + data_type);
                            if ("06".equals(data_type)) {
                                Log.i(TAG, "查询时区读取包成功");
                                String hexData = ByteUtils.toHexString(bytes);
                                Log.i(TAG, "新版协议时区的完整数据为："+hexData);
                                int zoneLength = bytes.length - 4;
                                byte[] zoneBytes = new byte[zoneLength];
                                System.arraycopy(bytes, 4, zoneBytes, 0, bytes.length - 4);
                                String zoneStr = new String(zoneBytes);
                                Log.i(TAG, "时区：" + zoneStr);
                                timeZoneTV.setText(getResources().getString(R.string.device_current_time_zone)+zoneStr);
                                // The chain continues: the remote address is read next when
                                // agreementType is "1", otherwise the Wi-Fi status.
                                if ("1".equals(agreementType)) {
                                    BleActionController.getDeviceRemoter(mClient,deviceEntity.getDeviceId(), mHandler);
                                } else {
                                    BleActionController.getWifiStatus(mClient, deviceEntity.getDeviceId(), mHandler);
                                }
                            } else {
                                // 数据不对重新获取
                                BleActionController.getDeviceTimeZone(mClient, deviceEntity.getDeviceId(), mHandler);
                            }
                        } else {
                            // 数据不对重新获取
                            BleActionController.getDeviceTimeZone(mClient, deviceEntity.getDeviceId(), mHandler);
                        }
                    } else if (arg1 == Constants.READ_DATA_ACTION_BLE_REMOTER_GET) {
                        // Remote reply with type byte "0e". The bytes after the four-byte header
                        // are the remote's address text; it is shown in the row and saved under
                        // the device id plus "remoteAddress". The Wi-Fi read follows, and a bad
                        // packet re-requests the remote.
                        byte[] bytes = (byte[]) msg.obj;
                        String data_type = new String();
                        if (bytes.length > 1) {
                            if ((bytes[0] & 0xFF) < 16) {
                                data_type += "0";
                            }
                            data_type += Integer.toHexString(bytes[0] & 0xFF);
                            Log.i(TAG, "数据类型为：" + data_type);
                            if ("0e".equals(data_type)) {
                                Log.i(TAG, "查询蓝牙遥控器读取包成功");
                                String hexData = ByteUtils.toHexString(bytes);
                                Log.i(TAG, "新版协议蓝牙遥控器的完整数据为："+hexData);
                                int MAC_length = bytes.length - 4;
                                byte[] MAC = new byte[MAC_length];
                                System.arraycopy(bytes, 4, MAC, 0, bytes.length - 4);
                                String MAC_Str = new String(MAC);
                                Log.i(TAG, deviceEntity.getDeviceId()+"蓝牙遥控器的地址为：" + MAC_Str);
                                remoterTV.setText(MAC_Str);
                                mySharedPreferences.setStringValue(deviceEntity.getDeviceId()+"remoteAddress",MAC_Str);
                                BleActionController.getWifiStatus(mClient,deviceEntity.getDeviceId(), mHandler);
                            } else {
                                // 数据不对重新获取
                                BleActionController.getDeviceRemoter(mClient, deviceEntity.getDeviceId(), mHandler);
                            }
                        } else {
                            // 数据不对重新获取
                            BleActionController.getDeviceRemoter(mClient, deviceEntity.getDeviceId(), mHandler);
                        }
                    } else if (arg1 == Constants.READ_DATA_ACTION_WIFI_STATUS) {
                        // Wi-Fi reply; the device MAC comes from the message bundle. For a "02"
                        // packet, exactly 5 bytes sets status 1 and more than 5 sets status 0. A
                        // single-byte packet is decoded by wifiStatusInt, and any other packet
                        // keeps -1.
                        byte[] bytes = (byte[]) msg.obj;
                        Bundle bundle = msg.getData();
                        String deviceMac = bundle.getString("mac");
                        int wifiStatus = -1;
                        String data_type = new String();
                        if (bytes.length > 1) {
                            if ((bytes[0] & 0xFF) < 16) {
                                data_type += "0";
                            }
                            data_type += Integer.toHexString(bytes[0] & 0xFF);
                            Log.i(TAG, "数据类型为：" + data_type);
                            if ("02".equals(data_type)) {
                                String hexData = ByteUtils.toHexString(bytes);
                                Log.i(TAG, deviceMac+"新版协议wifi状态的完整数据为："+hexData);
                                if (bytes.length == 5) {
                                    wifiStatus = 1;
                                } if (bytes.length > 5) {
                                    wifiStatus = 0;
                                }
                            }
                        } else {
                            wifiStatus = BleActionController.wifiStatusInt(bytes);
                        }

                        // Only status 0 carries a name. The name from wifiStatusSsid is cached
                        // under the MAC plus "wifi" before the checks below, so a name that
                        // triggers a re-read is cached as well. Any other status caches an empty
                        // name.
                        if (wifiStatus == 0) {
                            String wifi = BleActionController.wifiStatusSsid(bytes);
                            // For agreementType "1", the first four characters of the name are
                            // dropped.
                            if ("1".equals(agreementType)) {
                                wifi = wifi.substring(4);
                            }
                            mySharedPreferences.setStringValue(deviceMac+"wifi", wifi);
                            if (wifi != null) {
                                // A name whose part after the first colon is "00" or "30", such as
                                // "x:00", triggers another Wi-Fi read. For agreementType "1", a
                                // name of two characters or fewer also triggers a re-read, this
                                // time by MAC. Only other names reach the label.
                                String[] split_wifi = wifi.split(":");
                                // 判断返回的wifi状态是否有效
                                if (split_wifi.length > 1 && ("00".equals(split_wifi[1]) || "30".equals(split_wifi[1]))) {
                                    BleActionController.getWifiStatus(mClient,deviceEntity.getDeviceId(), mHandler);
                                } else if("1".equals(agreementType) && wifi.toCharArray().length <= 2){
                                    BleActionController.getWifiStatus(mClient,deviceMac,mHandler);
                                } else {
                                    currentInternetStatusTV.setText(getResources().getString(R.string.device_more_internet_content) +"\n"+
                                            getResources().getString(R.string.device_more_current_internet_name) +wifi);
                                }
                            }
                        } else {
                            mySharedPreferences.setStringValue(deviceMac+"wifi", "");
                        }
                    }
                    break;
                // 蓝牙读取数据失败
                case Constants.READ_DATA_FAILED:
                    // 关闭loading
                    DialogUtil.closeDialog(loadingDialog);
                    // A failed read skips that step and continues the chain, so the Wi-Fi status
                    // is still requested after a failed time-zone or remote read. A failed Wi-Fi
                    // read ends the chain.
                    arg1 = msg.arg1;
                    if (arg1 == Constants.READ_DATA_ACTION_TIME_ZONE_GET) {
                        Log.i(TAG, "查询时区读取包失败!");
                        if ("1".equals(agreementType)) {
                            BleActionController.getDeviceRemoter(mClient,deviceEntity.getDeviceId(), mHandler);
                        } else {
                            BleActionController.getWifiStatus(mClient, deviceEntity.getDeviceId(), mHandler);
                        }
                    }
                    if (arg1 == Constants.READ_DATA_ACTION_BLE_REMOTER_GET) {
                        Log.i(TAG, "查询蓝牙遥控器读取包失败!");
                        BleActionController.getWifiStatus(mClient,deviceEntity.getDeviceId(), mHandler);
                    }
                    break;
                // Rollback target for the charging-protection switch, posted from its listener and
                // from handleAutoPowerOff.
                case Constants.AUTO_POWER_OFF_IS_SETTED:
                    // 设置设备的充电保护模式ui回滚
                    autoPowerOffSwitch.setChecked(false);
                    break;
                // Posted by the offline paths. arg1 names the attempted action, but only a generic
                // toast is shown.
                case Constants.INTERNET_DISCONNECTED:
                    // 没有网络
                    ToastUtil.shortToast(DeviceMoreActivity.this, getResources().getString(R.string.internet_error_text));
                    break;
                case Constants.DEVICE_BLE_DISCONNECTED:
                    // 蓝牙已断开
                    ToastUtil.shortToast(DeviceMoreActivity.this, getResources().getString(R.string.device_ble_disconnected));
                    break;
                default:
                    break;
            }

        }
    };
    /**
     * 断网设置弹窗监听狀態
     */
    View.OnClickListener itemsOnclick = new View.OnClickListener() {
        // Handles the cut-internet pop-up. The pop-up closes first, then the tapped option becomes
        // mode "0" to "3" and goes to setCutInternet. A tap on any other view only closes it.
        @Override
        public void onClick(View v) {
            // 隐藏断网设置界面
            cutInternetPopWindow.dismiss();
            switch (v.getId()) {
                // 点击当前，执行断网设置
                case R.id.tv_cut_internet_pop_current:
                    setCutInternet(deviceEntity, "0");
                    break;
                // 点击复位，执行断网设置
                case R.id.tv_cut_internet_pop_reset:
                    setCutInternet(deviceEntity, "1");
                    break;
                // 点击关闭，执行断网设置
                case R.id.tv_cut_internet_pop_close:
                    setCutInternet(deviceEntity, "2");
                    break;
                // 点击打开，执行断网设置
                case R.id.tv_cut_internet_pop_open:
                    setCutInternet(deviceEntity, "3");
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * 充电保护模式弹窗监听
     */
    View.OnClickListener autoPowerOffOnclick = new View.OnClickListener() {
        // Handles the strip pop-up. Each option sends its value from 0 to 5 to the server, writes
        // it to both the global and the per-device key, and updates the label at once without
        // waiting for the reply. For example, tapping B sends "2", stores "2" under both keys and
        // shows the switch-B text.
        @Override
        public void onClick(View v) {
            autoPowerOffPopWindows.dismiss();
            Log.d(TAG,"auto_power_off: " + mySharedPreferences.getStringValue("DeviceAutoPowerOff "));
            // Choosing none writes "0" to the global key, which lets another device's row enable
            // charging protection again.
            if (v.getId() == R.id.tv_auto_power_off_pop_none){
                setAutoPowerOff("0");
                mySharedPreferences.setStringValue("DeviceAutoPowerOff ","0");
                mySharedPreferences.setStringValue("DeviceAutoPowerOff " + deviceEntity.getDeviceId(),"0");
                setCutAutoPowerOffStatus("0");
            }else {
                switch (v.getId()) {
                    case R.id.tv_auto_power_off_pop_A:
                        setAutoPowerOff("1");
                        mySharedPreferences.setStringValue("DeviceAutoPowerOff ","1");
                        mySharedPreferences.setStringValue("DeviceAutoPowerOff " + deviceEntity.getDeviceId(),"1");
                        setCutAutoPowerOffStatus("1");
                        break;
                    case R.id.tv_auto_power_off_pop_B:
                        setAutoPowerOff("2");
                        mySharedPreferences.setStringValue("DeviceAutoPowerOff ","2");
                        mySharedPreferences.setStringValue("DeviceAutoPowerOff " + deviceEntity.getDeviceId(),"2");
                        setCutAutoPowerOffStatus("2");
                        break;
                    case R.id.tv_auto_power_off_pop_C:
                        setAutoPowerOff("3");
                        mySharedPreferences.setStringValue("DeviceAutoPowerOff ","3");
                        mySharedPreferences.setStringValue("DeviceAutoPowerOff " + deviceEntity.getDeviceId(),"3");
                        setCutAutoPowerOffStatus("3");
                        break;
                    case R.id.tv_auto_power_off_pop_D:
                        setAutoPowerOff("4");
                        mySharedPreferences.setStringValue("DeviceAutoPowerOff ","4");
                        mySharedPreferences.setStringValue("DeviceAutoPowerOff " + deviceEntity.getDeviceId(),"4");
                        setCutAutoPowerOffStatus("4");
                        break;
                    case R.id.tv_auto_power_off_pop_USB:
                        setAutoPowerOff("5");
                        mySharedPreferences.setStringValue("DeviceAutoPowerOff ","5");
                        mySharedPreferences.setStringValue("DeviceAutoPowerOff " + deviceEntity.getDeviceId(),"5");
                        setCutAutoPowerOffStatus("5");
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * 修改设备位置信息
     */
    public void setDevicePlace(String place) {
        // Sends the new place as a signed UpdateDevice request tagged MODIFY_DEVICE_PLACE. The
        // success branch of mHandler only closes the loading dialog for that tag, and neither
        // placeId nor the label changes here.
        String datetime = EncryptUtil.getDatetime();
        String signature_nonce = EncryptUtil.getSignatureNonce();
        // 参数添加到map中进行校验
        Map<String, Object> userInfo = new HashMap<>();
        userInfo.put("datetime", datetime);
        userInfo.put("signature_nonce", signature_nonce);
        userInfo.put("action", "UpdateDevice");
        userInfo.put("device_id", deviceEntity.getDeviceId());
        userInfo.put("place", place);
        // 接口需要的签名
        String mSignature = EncryptUtil.getSignature(userInfo);
        ModifyDeviceDaoImpl modifyDevice = new ModifyDeviceDaoImpl();

        // 连接服务器地址
        String url = Paths.appUrl;
        // 联网进行请求
        modifyDevice.postModifyDevice(url, mSignature, datetime, signature_nonce, "UpdateDevice", Constants.MODIFY_DEVICE_PLACE, deviceEntity.getDeviceId(), "place", place, mHandler);
    }

    /**
     * 删除设备的弹窗
     *
     * @param context         上下文
     * @param deviceEntity    删除的设备属性
     * @param currentDeviceId 当前的设备id
     */
    private void deleteDevice(Context context, DeviceEntity deviceEntity, String currentDeviceId, Handler mHandler) {
        // The device is stored in MyApplication before the dialog opens, because the delete
        // success branch reads it back from there. Confirming drops the Bluetooth link, then after
        // 1500 ms checks that the status is 0 before asking the server. A shared device has its
        // share record removed by getId, and an owned one is deleted by device id. If the link is
        // still up, a toast reports the failure and nothing is sent.
        MyApplication.setDeviceEntity(deviceEntity);
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle(context.getResources().getString(R.string.main_device_delete_title));
        builder.setPositiveButton(context.getResources().getString(R.string.btn_sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 首先断开蓝牙连接
                MyApplication.dissconntDevice(mClient, deviceEntity.getDeviceId());
                // 延时1.5秒后再从服务端删除设备
                final Handler han = new Handler();
                han.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 当断开蓝牙
                        if (mClient.getConnectStatus(deviceEntity.getDeviceId()) == 0) {
                            // The loading dialog opened here is closed by the matching success or
                            // failure branch in mHandler.
                            loadingDialog = DialogUtil.createLoadingDialog(DeviceMoreActivity.this);
                            if (deviceEntity.isShare()){
                                // 删除分享关系
                                String datetime = EncryptUtil.getDatetime();
                                String signature_nonce = EncryptUtil.getSignatureNonce();
                                String id = deviceEntity.getId();
                                Map<String, Object> paramsMap = new HashMap<>();
                                paramsMap.put("datetime", datetime);
                                paramsMap.put("signature_nonce", signature_nonce);
                                paramsMap.put("action", "DeleteDeviceShare");
                                paramsMap.put("id", id);
                                String sign = EncryptUtil.getSignature(paramsMap);
                                DeleteDeviceShareDaoImpl deleteDeviceShare = new DeleteDeviceShareDaoImpl();
                                deleteDeviceShare.postDeleteDeviceShare(Paths.appUrl, sign, datetime, signature_nonce, "DeleteDeviceShare", id, mHandler);
                            }else{
                                // 进行从服务器端删除设备的操作
                                String datetime = EncryptUtil.getDatetime();
                                String signature_nonce = EncryptUtil.getSignatureNonce();
                                String device_id = currentDeviceId;
                                Map<String, Object> paramsMap = new HashMap<>();
                                paramsMap.put("datetime", datetime);
                                paramsMap.put("signature_nonce", signature_nonce);
                                paramsMap.put("action", "DeleteDevice");
                                paramsMap.put("device_id", device_id);
                                String sign = EncryptUtil.getSignature(paramsMap);
                                DeleteDeviceDaoImpl deleteDevice = new DeleteDeviceDaoImpl();
                                deleteDevice.postDeleteDevice(Paths.appUrl, sign, datetime, signature_nonce, "DeleteDevice", device_id, mHandler);
                            }
                        } else {
                            // 断开蓝牙失败
                            ToastUtil.shortToast(context, context.getResources().getString(R.string.device_disconnect_failed));
                        }
                        // 关闭提示框
                        dialog.dismiss();
                    }
                }, 1500);
            }
        });
        builder.setNegativeButton(context.getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 关闭提示框
                dialog.dismiss();
            }
        });
        // Back can cancel the dialog, but a tap outside it cannot.
        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }


    /**
     * Creates a fresh, non-cancelable horizontal bar from 0 to 100, the same scale as the OTA
     * progress in MQTT reply code 71, which moves the bar and dismisses it at 100.
     */
    private void showUpdateProgress() {

        updateProgress = new ProgressDialog(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        updateProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        updateProgress.setCancelable(false);
        updateProgress.setCanceledOnTouchOutside(false);
        updateProgress.setTitle(getResources().getString(R.string.device_more_update_updating));
        updateProgress.setMax(100);
        updateProgress.setProgress(0);
        updateProgress.show();
    }

    /**
     * 检查设备固件升级
     */
    private void handleOtaUpdate() {
        // Starts a firmware check: a loading dialog, a five-second timeout, then MQTT device-info
        // and firmware queries. The answer is MQTT reply code 70, which cancels the timeout and
        // opens yesUpdate or noUpdate. A send failure cancels the timeout here and shows an error
        // dialog.
        if (NetHelper.IsHaveInternet(this)) {
            if (mySharedPreferences.getIntValue(deviceEntity.getDeviceId())==1){
                ToastUtil.shortToast(this,getResources().getString(R.string.please_connecte_device));
            }else {
                loadingDialog = DialogUtil.createLoadingDialog(this, getResources().getString(R.string.device_more_update_checking));
                // A timer left from an earlier check is shut down first, so only one timeout is
                // pending for the current dialog.
                if (pool != null) {
                    pool.shutdownNow();
                    pool = null;
                }
                if (timeOutTask != null) {
                    timeOutTask.cancel();
                    timeOutTask = null;
                }
                // 建立5秒计时器，时间到之后提示检查超时
                pool = new ScheduledThreadPoolExecutor(1);
                timeOutTask = new TimerTask() {
                    @Override
                    public void run() {
                        Log.i("timeTag", "检查版本超时！");
                        DialogUtil.closeDialog(loadingDialog);
                        ToastUtil.shortToastForMqtt(DeviceMoreActivity.this, getResources().getString(R.string.device_more_update_checking_timeout));
                    }
                };
                // If no code 70 reply shuts the executor down within 5 seconds, the task closes
                // the loading dialog and shows the timeout toast.
                pool.schedule(timeOutTask, 5, TimeUnit.SECONDS);

                // 获取设备信息
                DeviceInfoBean deviceInfo = new DeviceInfoBean(deviceEntity.getDeviceId(), MqttConfigure.deviceName);
                // Device info is requested as well, so reply code 10 refreshes the firmware label
                // during the check.
                mqttCommunication.getDeviceInfo(deviceInfo, new MqttDeviceResponse() {
                    @Override
                    public void onSuccess(int what, String message) {
                    }

                    @Override
                    public void onFailed(int what, String message) {
                    }
                });
                // 检测设备是否需要升级
                DeviceFirmware deviceFirmware = new DeviceFirmware(deviceEntity.getDeviceId(), MqttConfigure.deviceName);
                mqttCommunication.queryDeviceFirmware(deviceFirmware, new MqttDeviceResponse() {
                    @Override
                    public void onSuccess(int what, String message) {
                    }

                    @Override
                    public void onFailed(int what, String message) {
                        // A send failure cancels the timeout before the error dialog, so the
                        // pending timeout toast is dropped.
                        DialogUtil.closeDialog(loadingDialog);
                        // 取消定时器
                        if (pool != null) {
                            pool.shutdownNow();
                            pool = null;
                        }
                        if (timeOutTask != null) {
                            timeOutTask.cancel();
                            timeOutTask = null;
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(DeviceMoreActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                        builder.setTitle(getResources().getString(R.string.device_more_update_checking_error));
                        builder.setPositiveButton(getResources().getString(R.string.btn_sure), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.setCancelable(true);
                        AlertDialog dialog = builder.create();
                        dialog.setCanceledOnTouchOutside(false);
                        if (!DeviceMoreActivity.this.isFinishing()) {
                            dialog.show();
                        }
                        if (what == Constants.MQTT_NOT_CONNECT) {
                            // 网络连接中断
                            ToastUtil.shortToastForMqtt(DeviceMoreActivity.this, getResources().getString(R.string.mqtt_not_connect));
                        }
                        if (what == Constants.MQTT_SEND_MESSAGE_FAILURE) {
                            // 检查设备失败
                            ToastUtil.shortToastForMqtt(DeviceMoreActivity.this, getResources().getString(R.string.mqtt_check_device_failure));
                        }
                    }
                });
            }
        } else {
            HandlerUtil.sendMessage(Constants.INTERNET_DISCONNECTED, Constants.SEND_DATA_ACTION_OTA_UPDATE, null, mHandler);
        }
    }


    /**
     * 有新固件可升级的提示框
     */
    private void yesUpdate(MQTTCommunication mqttCommunication) {
        // Asks before updating; Cancel sends nothing. Confirming opens the progress dialog and
        // sends the update command through the mqttCommunication passed in from the listener, and
        // progress then arrives as MQTT reply code 71.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle(getResources().getString(R.string.device_more_update_yesupdate));
        builder.setPositiveButton(getResources().getString(R.string.btn_sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The progress dialog opens before the command is sent, so an early progress
                // report already finds it.
                showUpdateProgress();
                // 点击确定以后进行更新并且显示升级进度
                DeviceUpdate deviceUpdate = new DeviceUpdate(deviceEntity.getDeviceId(), MqttConfigure.deviceName);
                mqttCommunication.getDeviceUpdateProgress(deviceUpdate, new MqttDeviceResponse() {
                    @Override
                    public void onSuccess(int what, String message) {
                    }

                    @Override
                    public void onFailed(int what, String message) {
                        // A send failure closes only the loading dialog and shows a toast chosen
                        // by the failure code.
                        DialogUtil.closeDialog(loadingDialog);
                        if (what == Constants.MQTT_NOT_CONNECT) {
                            // 网络连接中断
                            ToastUtil.shortToastForMqtt(DeviceMoreActivity.this, getResources().getString(R.string.mqtt_not_connect));
                        }
                        if (what == Constants.MQTT_SEND_MESSAGE_FAILURE) {
                            // 固件升级失败！
                            ToastUtil.shortToastForMqtt(DeviceMoreActivity.this, getResources().getString(R.string.mqtt_update_device_failure));
                        }
                    }
                });
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        if (!this.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * 无需升级的提示框
     */
    private void noUpdate() {
        // Reports that no newer firmware is available; the dialog is not shown while the activity
        // is finishing.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle(getResources().getString(R.string.device_more_update_noupdate));
        builder.setPositiveButton(getResources().getString(R.string.btn_sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        if (!this.isFinishing()) {
            dialog.show();
        }
    }

    // 开启mqtt下行数据监听
    private void getMqttNotice(MQTTCommunication mqttCommunication) {
        // Registers one listener under TAG for all MQTT replies. what names the reply kind, and
        // obj is cast to the matching bean. Codes 10, 70, 71 and 80 update the screen; codes 20 to
        // 60 are received but only cast.
        Log.i(TAG, "开启下行数据监听");
        mqttCommunication.getDeviceNotice(new MqttCallBack() {
            @Override
            public void onResponse(int what, Object obj) {
                Log.d(TAG,"which: " + what);
                switch (what) {
                    case 10:
                        // 设备信息返回
                        DeviceInfoResulte deviceInfoResulte = (DeviceInfoResulte) obj;
                        // Only the first params entry of the device-info reply is read.
                        String firmware = deviceInfoResulte.getParams().get(0).getFirmwareVersion();
                        if (firmware != null && firmware != "") {
                            firmware_version.setText(getResources().getString(R.string.device_current_firmware_version) + firmware);
                        } else {
                            firmware_version.setText(getResources().getString(R.string.device_current_firmware_version) + "(null)");
                        }
                        break;
                    case 20:
                        break;
                    case 30:
                        // 查询设备电量返回数据
                        DevicePowerResult powerResult = (DevicePowerResult) obj;
                        break;
                    case 40:
                        DeviceTaskInfoResult taskInfoResulte = (DeviceTaskInfoResult) obj;
                        break;
                    case 41:
                        DeviceTaskSetResult taskSetResulte = (DeviceTaskSetResult) obj;
                        break;
                    case 50:
                        // 设置设备重启返回数据
                        DeviceRestartInfoResult restartInfoResult = (DeviceRestartInfoResult) obj;
                        break;
                    case 60:
                        // 设备通知信息
                        DeviceNotice deviceNotice = (DeviceNotice) obj;
                        break;
                    case 70:
                        // 设备检查固件升级返回
                        DeviceFirmwareResult firmwareResult = (DeviceFirmwareResult) obj;
                        // The firmware reply ends the check. The timeout executor is shut down
                        // before the dialog closes, so a pending timeout is dropped. "Yes" opens
                        // the update prompt, and any other value opens the no-update dialog.
                        String newFirmware = firmwareResult.getParams().get(0).getNewFirmware();
                        if (pool != null) {
                            pool.shutdownNow();
                            pool = null;
                        }
                        if (timeOutTask != null) {
                            timeOutTask.cancel();
                            timeOutTask = null;
                        }
                        DialogUtil.closeDialog(loadingDialog);
                        // 弹窗
                        if (newFirmware.equals("Yes")) {
                            yesUpdate(mqttCommunication);
                        } else {
                            noUpdate();
                        }
                        break;
                    case 71:
                        // 设备已经执行固件升级返回数据
                        DeviceUpdateProgress updateProgress = (DeviceUpdateProgress) obj;
                        // Progress arrives as a string percentage; for example, "42" moves the bar
                        // to 42. At 100 or more the dialog closes and the field is cleared, so
                        // later reports are ignored, and the cut-internet setting is queried again
                        // when online.
                        int updaterate = Integer.valueOf(updateProgress.getParams().get(0).getOTAProgress());
                        // 在弹窗显示升级进度
                        if (updaterate < 100) {
                            // The local updateProgress hides the dialog field, hence the
                            // DeviceMoreActivity.this qualifier.
                            if (DeviceMoreActivity.this.updateProgress != null) {
                                DeviceMoreActivity.this.updateProgress.setProgress(updaterate);
                            }
                        } else {
                            // 升级结束，消失弹窗
                            if (DeviceMoreActivity.this.updateProgress != null) {
                                DeviceMoreActivity.this.updateProgress.dismiss();
                                DeviceMoreActivity.this.updateProgress = null;
                                // 升级成功以后要查询设备断网方式设置方案
                                if (NetHelper.IsHaveInternet(DeviceMoreActivity.this)) {
                                    queryCutInternet(deviceEntity);
                                }
                                ToastUtil.shortToast(DeviceMoreActivity.this, getResources().getString(R.string.device_more_ota_finish));
                            }
                        }
                        break;
                    case 80:
                        // 断网设置查询返回
                        DeviceDisconnectSettingResult resultSetting = (DeviceDisconnectSettingResult) obj;
                        // The reported mode is shown and cached under "DisconnectSetting " plus
                        // the device id, which initData reads on the next start.
                        String DisconnectSetting = resultSetting.getParams().get(0).getDisconnectSetting();
                        setCutInternetStatus(DisconnectSetting);
                        mySharedPreferences.setStringValue("DisconnectSetting " + deviceEntity.getDeviceId(), DisconnectSetting);
                        break;
                    default:
                        break;
                }
            }
        }, TAG);
    }

    /**
     * Dispatches row taps. The time-zone row needs a live Bluetooth link (status 2). The
     * charging-protection row runs its checks over the Bluetooth link or, without one, over the
     * network.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 进入互联网界面
            case R.id.ll_device_more_internet:
                handleInternet();
                break;
            case R.id.ll_device_update_time_zone:
                if (mClient.getConnectStatus(deviceEntity.getDeviceId()) == 2) {
                    // 更新时区
                    setTimeZone();
                }else {
                    ToastUtil.shortToast(DeviceMoreActivity.this,getResources().getString(R.string.device_update_time_zone_failure));
                }
                break;
            case R.id.ll_device_more_ble_remoter:
                handleRemoter();
                break;
            // 进入断网设置界面
            case R.id.ll_device_more_cut_internet:
                handleCutInternet();
                break;
            case R.id.ll_device_more_set_place:
                handleSetPlace();
                break;
            // ota升级
            case R.id.ll_device_more_ota_update:
                handleOtaUpdate();
                break;
            case R.id.ll_device_more_auto_power_off:
                // With a Bluetooth link, the only checks are the owner lock and the global key.
                // Without one, a network connection and a preference int other than 1 are also
                // needed. For example, a global "3" set by another device with this device's key
                // at "0" shows the outage warning. The same global value with this device's key at
                // "3" opens the pop-up, so the device holding the mode can change it.
                if (mClient.getConnectStatus(deviceEntity.getDeviceId()) == 2) {
                    if (isMainAutoPowerOffSeted) {
                        ToastUtil.shortToast(DeviceMoreActivity.this, getResources().getString(R.string.device_more_outage_share_warn));
                    }else {
                        if (!"0".equals(mySharedPreferences.getStringValue("DeviceAutoPowerOff ")) && !"".equals(mySharedPreferences.getStringValue("DeviceAutoPowerOff "))
                                && "0".equals(mySharedPreferences.getStringValue("DeviceAutoPowerOff " + deviceEntity.getDeviceId()))) {
                            ToastUtil.shortToast(DeviceMoreActivity.this, getResources().getString(R.string.device_more_outage_warn));
                        }else {
                            handleAutoPowerOffStrip();
                        }
                    }
                } else {
                    if (NetHelper.IsHaveInternet(DeviceMoreActivity.this)) {
                        if (mySharedPreferences.getIntValue(deviceEntity.getDeviceId())==1){
                            ToastUtil.shortToast(DeviceMoreActivity.this, getResources().getString(R.string.please_connecte_device));
                        }else {
                            if (isMainAutoPowerOffSeted) {
                                ToastUtil.shortToast(DeviceMoreActivity.this, getResources().getString(R.string.device_more_outage_share_warn));
                            }else {
                                if (!"0".equals(mySharedPreferences.getStringValue("DeviceAutoPowerOff ")) && !"".equals(mySharedPreferences.getStringValue("DeviceAutoPowerOff "))
                                        && "0".equals(mySharedPreferences.getStringValue("DeviceAutoPowerOff " + deviceEntity.getDeviceId()))) {
                                    ToastUtil.shortToast(DeviceMoreActivity.this, getResources().getString(R.string.device_more_outage_warn));
                                }else {
                                    handleAutoPowerOffStrip();
                                }
                            }
                        }
                    }else{
                        ToastUtil.shortToast(DeviceMoreActivity.this, getResources().getString(R.string.please_connecte_device));
                    }
                }
                break;
            // 删除设备的接口
            case R.id.ll_device_delete:
                // 删除弹窗
                deleteDevice(DeviceMoreActivity.this, deviceEntity, deviceEntity.getDeviceId(), mHandler);
                break;
            default:
                break;
        }
    }

    /**
     * Sends the phone's standard offset to the device as sign, hours and minutes; getRawOffset
     * excludes daylight saving. For example, 19800000 ms gives hh = 19800000/3600000 = 5 and mm =
     * (19800000 % 3600000)/60000 = 30, so "+05:30". An offset of -18000000 ms gives "-05:00", and
     * a zero offset gets "+". The loading dialog is created with a 5000 ms limit and the timeout
     * text.
     */
    private void setTimeZone() {
        loadingDialog = DialogUtil.createLoadingDialogOT(this, 5000,
                getResources().getString(R.string.device_update_time_zone_timeout));
        String timezoneStr = "";
        // 获取时区
        int zoneOffset = TimeZone.getDefault().getRawOffset();
        String sign = zoneOffset < 0 ? "-" : "+";
        zoneOffset = Math.abs(zoneOffset);
        int hh = (zoneOffset / (60*60*1000));
        int mm = (zoneOffset % (60*60*1000)) / (60*1000);

        timezoneStr += sign;
        timezoneStr += String.format( "%1$02d",  hh ) + ":" + String.format( "%1$02d",  mm );
        Log.i(TAG, timezoneStr);
        BleActionController.setDeviceTimeZoner(mClient, deviceEntity.getDeviceId(), timezoneStr, mHandler);
    }
}

/*
 * Holds app-wide state in static fields and runs the app's Bluetooth LE connection handling and an
 * automatic power-off loop. onCreate calls initData, which stores the singleton, the preferences
 * and the activity list, starts the push, share and QR libraries, creates the BluetoothClient,
 * registers the battery receiver and starts a task that runs once a second. bleSearchDevice scans,
 * keeps the known addresses it sees, stores and uploads changed device types, then hands the
 * addresses to connectDevice. A successful connect registers a listener that reconnects after a
 * drop. The timed task uses the charging flag from the receiver and the screen handler from
 * setHandler to call closeDevice, which sends an off command over MQTT or Bluetooth.
 */
package com.telvovel.qutigerlink.application;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.aliyun.alink.linksdk.channel.core.persistent.mqtt.MqttConfigure;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleMtuResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;
import com.mob.MobSDK;
import com.telvovel.qutigerlink.R;
import com.telvovel.qutigerlink.api.Paths;
import com.telvovel.qutigerlink.bean.DevicePowerBean;
import com.telvovel.qutigerlink.bean.MQTTCommunication;
import com.telvovel.qutigerlink.bean.MqttDeviceResponse;
import com.telvovel.qutigerlink.bluetoothkit.BleActionController;
import com.telvovel.qutigerlink.constant.Constants;
import com.telvovel.qutigerlink.daoimpl.ModifyDeviceDaoImpl;
import com.telvovel.qutigerlink.db.MySharedPreferences;
import com.telvovel.qutigerlink.entity.DeviceEntity;
import com.telvovel.qutigerlink.entity.SceneActionEntity;
import com.telvovel.qutigerlink.entity.SceneEntity;
import com.telvovel.qutigerlink.entity.TimerEntity;
import com.telvovel.qutigerlink.utils.ByteUtils;
import com.telvovel.qutigerlink.utils.EncryptUtil;
import com.telvovel.qutigerlink.utils.NetHelper;
import com.uuzuche.lib_zxing.activity.ZXingLibrary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import static com.inuker.bluetooth.library.Constants.REQUEST_FAILED;
import static com.inuker.bluetooth.library.Constants.REQUEST_SUCCESS;
import static com.inuker.bluetooth.library.Constants.STATUS_CONNECTED;
import static com.inuker.bluetooth.library.Constants.STATUS_DISCONNECTED;

/**
 * The static fields that touch preferences or the activity list are filled in initData, so the
 * static helpers that use them depend on onCreate having run first.
 */
public class MyApplication extends Application {

    private static final String TAG = MyApplication.class.getSimpleName();
    /**
     * Assigned in initData, so getInstance returns null before the application's onCreate has run.
     */
    private static MyApplication instance;
    /**
     * Shared by the static scan and power-off code; it is null until initData runs.
     */
    private static MySharedPreferences mySharedPreferences;
    /**
     * Created in initData; addActivity dereferences it without a null check, so it needs onCreate
     * to have run.
     */
    private static List<Activity> activityLists;
    /**
     * Assigned in closeDevice each time an MQTT off command is built.
     */
    private  MQTTCommunication mqttCommunication;
    private static DeviceEntity deviceEntity;
    private static List<DeviceEntity> mainDeviceList;
    private static TimerEntity timerEntity;
    private static SceneEntity sceneEntity;
    private static List<SceneActionEntity> sceneActionEntityLists = new ArrayList<>();
    /**
     * Created once by autoPowerOff with a single thread, so power-off ticks never overlap each
     * other.
     */
    private  ScheduledExecutorService executorService;

    /**
     * Written by the battery receiver on the main thread and read by the power-off task on the
     * executor thread.
     */
    private static boolean isCharing = false;
    /**
     * Keeps bleSearchDevice from starting a second search; it is set when the search reports it
     * has started and cleared on stop or cancel.
     */
    private static boolean isScanning = false;
    /**
     * One connection-status listener per MAC address, so a device is never registered twice and
     * dissconntDevice can find the listener to remove.
     */
    private static Map<String, BleConnectStatusListener> connectLisnterMap = new HashMap<>();
    /**
     * Copied from the needConnect argument on every found device and compared in onSearchStopped.
     */
    private static int needConnectNum;
    private  BluetoothClient mClient;
    /**
     * Matching addresses gathered during one scan, without duplicates, and cleared when the scan
     * stops.
     */
    private static List<String> devicelist = new ArrayList<String>();
    /**
     * Set by screens through setHandler; the power-off task does nothing while it is null, and
     * Bluetooth commands report through it.
     */
    private static Handler mHandler=null;

    private static Set<String> needRefeshPlaceId=new HashSet<String>();

    /**
     * Registered in initData for ACTION_BATTERY_CHANGED; the status CHARGING or FULL sets
     * isCharing, and any other status clears it.
     */
    private BroadcastReceiver mbatteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                // A missing status extra falls back to UNKNOWN, which counts as not charging.
                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS,
                        BatteryManager.BATTERY_STATUS_UNKNOWN);
                Log.i(TAG, "BATTERY_STATUS: " + status);
                if (status == BatteryManager.BATTERY_STATUS_CHARGING
                        || status == BatteryManager.BATTERY_STATUS_FULL) {
                    isCharing = true;
                } else {
                    isCharing = false;
                }
            }
        }
    };

    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * activity存入集合中
     */
    public static void addActivity(Activity activity) {
        activityLists.add(activity);
    }

    /**
     * 退出应用程序
     */
    public static void clearActivity() {
        // The null check lets this run safely before initData has created the list.
        if (activityLists != null) {
            for (Activity activity : activityLists) {
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
            // Emptied after finishing so the list no longer holds references to closed activities.
            activityLists.clear();
        }
    }


    /**
     * 蓝牙config
     */
    public static BleConnectOptions getConnectOptions() {
        // A new options object is built for every connect call, with the retry and timeout values
        // noted inline.
        return new BleConnectOptions.Builder()
                .setConnectRetry(3) // 连接如果失败重试3次
                .setConnectTimeout(3000) // 连接超时3s
                .setServiceDiscoverRetry(3)  // 发现服务如果失败重试3次
                .setServiceDiscoverTimeout(5000)  // 发现服务超时5s
                .build();
    }

    public static DeviceEntity getDeviceEntity() {
        return deviceEntity;
    }

    public static void setDeviceEntity(DeviceEntity deviceEntity) {
        MyApplication.deviceEntity = deviceEntity;
    }

    public static TimerEntity getTimerEntity() {
        return timerEntity;
    }

    public static void setTimerEntity(TimerEntity timerEntity) {
        MyApplication.timerEntity = timerEntity;
    }

    public static SceneEntity getSceneEntity() {
        return sceneEntity;
    }

    public static void setSceneEntity(SceneEntity sceneEntity) {
        MyApplication.sceneEntity = sceneEntity;
    }

    public static List<SceneActionEntity> getSceneActionEntityLists() {
        return sceneActionEntityLists;
    }

    public static void setSceneActionEntityLists(List<SceneActionEntity> sceneActionEntityLists) {
        MyApplication.sceneActionEntityLists = sceneActionEntityLists;
    }


    public static Set<String> getNeedRefeshPlaceId() {
        return needRefeshPlaceId;
    }

    public static void setNeedRefeshPlaceId(Set<String> needRefeshPlaceId) {
        MyApplication.needRefeshPlaceId = needRefeshPlaceId;
    }

    /**
     * Scans for LE devices and connects to those whose address is in addressList, capped by
     * needConnect when more are found. The call does nothing while a scan is already running;
     * results arrive on the callbacks below.
     */
    public static void bleSearchDevice(final BluetoothClient mClient, final List<String> addressList, final Handler mHandler, Context context, final int needConnect) {
        if (!isScanning) {
            // Each search runs a single LE scan of 2000 ms.
            SearchRequest request = new SearchRequest.Builder()
                    .searchBluetoothLeDevice(2000)
                    .build();

            mClient.search(request, new SearchResponse() {
                @Override
                public void onSearchStarted() {
                    Log.d(TAG, "SearchStarted: "+needConnect);
                    isScanning = true;
                }

                @Override
                public void onDeviceFounded(SearchResult device) {
                    needConnectNum = needConnect;
                    String nameDevice = device.getName();
                    String addressDevice = device.getAddress();
                    // Only advertisers whose name contains QutigerLink are looked at; all other
                    // devices are ignored.
                    if (nameDevice != null && nameDevice.contains("QutigerLink")) {

                        String deviceType = null;
                        String productId = null;
                        // Takes fixed character ranges of the string form of the trimmed scan
                        // record: 30 to 33 as the product id and 34 to 37 as the device type. A
                        // record without this data leaves both null.
                        if (!ByteUtils.isEmpty(device.scanRecord)) {
                            deviceType = ByteUtils.byteToString(ByteUtils.trimLast(device.scanRecord)).substring(34, 38);
                            productId = ByteUtils.byteToString(ByteUtils.trimLast(device.scanRecord)).substring(30, 34);
                        }

                        Log.i(TAG, "DeviceFounded-->>" + device.getAddress() + "---" + productId + "---" + deviceType + "---rssi=" + device.rssi);
                        // Keeps a device only if it is one of the caller's addresses and a type
                        // was read; an address seen twice is added once.
                        if (addressList.contains(addressDevice) && deviceType != null) {
                            if (!devicelist.contains(addressDevice)) {
                                devicelist.add(addressDevice);
                            }

                            // The stored type is keyed by address plus deviceType. When nothing is
                            // stored the callback returns here, so no type is saved for that
                            // device in this step.
                            String storedType = mySharedPreferences.getStringValue(addressDevice + "deviceType");
                            if (storedType == null || storedType == "") {
                                return;
                            } else {
                                // The new type is saved first; the server is told only when it
                                // differs from the old value, so an unchanged type costs no
                                // request.
                                mySharedPreferences.setStringValue(addressDevice + "deviceType", deviceType);
                                if (!deviceType.equals(storedType)) {
                                    Log.i(TAG, "设备类型已更换，更新服务器设备类型");
                                    updateDeviceType(addressDevice, deviceType, mHandler);
                                }
                            }
                        }

                    }
                }

                @Override
                public void onSearchStopped() {
                    Log.d(TAG, "SearchStopped: "+devicelist.size());
                    // If more devices were found than needConnectNum, only the first needConnect
                    // in scan order are connected; otherwise all are. Example: needConnect 2 with
                    // 3 found connects the first two, with 2 found connects both.
                    if(devicelist.size()>0){
                        if(devicelist.size()>needConnectNum){
                            for(int i=0;i<needConnect;i++){
                                connectDevice(mClient,devicelist.get(i));
                            }
                        }else{
                            for(String address:devicelist){
                                connectDevice(mClient,address);
                            }
                        }
                    }

                    // Clearing the list and the flag here lets the next bleSearchDevice call start
                    // a fresh scan.
                    devicelist.clear();
                    isScanning = false;
                }

                @Override
                public void onSearchCanceled() {
                    Log.i(TAG, "SearchCanceled");
                    // Only the flag is reset; devicelist is left as is, so its addresses carry
                    // into the next scan.
                    isScanning = false;
                }
            });

        }

    }

    /**
     * Does nothing while the device is already connecting. On success it registers the reconnect
     * listener and asks for a 512-byte MTU; on failure it only logs the bond state, as retries
     * come from getConnectOptions.
     */
    public static void connectDevice(final BluetoothClient mClient,final String mac) {
        Log.d(TAG, "蓝牙连接："+mac );
        if(mClient.getConnectStatus(mac)!= BluetoothProfile.STATE_CONNECTING){
            mClient.connect(mac, getConnectOptions(), new BleConnectResponse() {
                @Override
                public void onResponse(int code, BleGattProfile data) {
                    if (code == REQUEST_SUCCESS) {
                        Log.d(TAG, "蓝牙连接成功地址：" + mac);
                        registerConnectStatusListener(mClient, mac);
                        // The MTU result is only logged; the connection is used whether or not the
                        // larger MTU was granted.
                        mClient.requestMtu(mac, 512, new BleMtuResponse() {
                            @Override
                            public void onResponse(int code, Integer data) {
                                if (code == REQUEST_SUCCESS) {
                                    Log.i(TAG, "request mtu success,mtu = " + data);
                                } else {
                                    Log.i(TAG, "request mtu failed");
                                }
                            }
                        });
                    } else if(code==REQUEST_FAILED){
                        switch (mClient.getBondState(mac)){
                                case BluetoothDevice.BOND_BONDING:
                                    Log.d(TAG, "蓝牙连接失败地址为："+mac+" bondStatus:BOND_BONDING");
                                    break;
                                case BluetoothDevice.BOND_BONDED:
                                    Log.d(TAG, "蓝牙连接失败地址为："+mac+" bondStatus:BOND_BONDED");
                                    break;
                                case BluetoothDevice.BOND_NONE:
                                    Log.d(TAG, "蓝牙连接失败地址为："+mac+" bondStatus:BOND_NONE");
                                    break;
                        }
                    }
                }
            });

        }

    }

    /**
     * The listener is removed before disconnecting so the disconnect event does not reach it and
     * start an automatic reconnect.
     */
    public static void dissconntDevice(final BluetoothClient mClient, final String mac){
        if(connectLisnterMap.containsKey(mac)){
            mClient.unregisterConnectStatusListener(mac,connectLisnterMap.get(mac));
            connectLisnterMap.remove(mac);
        }
        mClient.disconnect(mac);
    }



    /**
     * Adds at most one listener per MAC. On a disconnect it removes itself and calls
     * connectDevice, which registers a new one once connected, so the device keeps reconnecting
     * until dissconntDevice removes the listener.
     */
    public static void registerConnectStatusListener(final BluetoothClient mClient, final String mac) {

        if (!connectLisnterMap.containsKey(mac)) {
            final BleConnectStatusListener connectStatusListener = new BleConnectStatusListener() {
                @Override
                public void onConnectStatusChanged(String mac, int status) {
                    if (status == STATUS_CONNECTED) {

                    } else if (status == STATUS_DISCONNECTED) {
                        // 断开后重新连接
                        if (connectLisnterMap.containsKey(mac)) {
                            mClient.unregisterConnectStatusListener(mac, connectLisnterMap.get(mac));
                            connectLisnterMap.remove(mac);
                        }
                        connectDevice(mClient,mac);
                    }
                }
            };
            mClient.registerConnectStatusListener(mac, connectStatusListener);
            connectLisnterMap.put(mac, connectStatusListener);
        }
    }

    /**
     * Builds the five signed parameters for the UpdateDevice action, signs that map, and posts it
     * with the same values; the result is sent to the given handler tagged MODIFY_DEVICE_TYPE.
     */
    public static void updateDeviceType(String deviceId, String deviceType, final Handler handler) {
        String datetime = EncryptUtil.getDatetime();
        String signature_nonce = EncryptUtil.getSignatureNonce();
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("datetime", datetime);
        paramsMap.put("signature_nonce", signature_nonce);
        paramsMap.put("action", "UpdateDevice");
        paramsMap.put("device_id", deviceId);
        paramsMap.put("type", deviceType);
        String signature = EncryptUtil.getSignature(paramsMap);
        new ModifyDeviceDaoImpl().postModifyDevice(Paths.appUrl, signature, datetime, signature_nonce,
                "UpdateDevice", Constants.MODIFY_DEVICE_TYPE, deviceId, "type", deviceType, handler);
    }

    public static Handler getHandler() {
        return mHandler;
    }

    public static void setHandler(Handler handler) {
        mHandler = handler;
    }

    /**
     * On API 23 and above this makes the status bar white with dark icons; on older versions the
     * bar is left unchanged.
     */
    public static void setStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= 23) {
            activity.getWindow().setStatusBarColor(Color.WHITE);
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // initView has no body, so all setup happens in initData.
        initView();
        initData();
    }

    /**
     * init model
     */
    private void initData() {

        // The singleton and preferences are set before the library setup and the timed task, which
        // read them.
        instance = this;
        mySharedPreferences = MySharedPreferences.getInstance(this);
        activityLists = new ArrayList<>();

        saveLanguage();
        MobSDK.init(this);
        ZXingLibrary.initDisplayOpinion(this);

        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);

        mClient = new BluetoothClient(this);

        // ACTION_BATTERY_CHANGED is sticky, so the receiver gets the current state right away and
        // isCharing is correct before the first tick.
        registerReceiver(mbatteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // Started last because the task uses mClient, the preferences and the charging flag set up
        // above.
        autoPowerOff();
    }

    /**
     * Shows a dialog with a title and an empty text view; the negative button stores isFirst as
     * true, and both buttons close the dialog.
     */
    private void showPushNotice() {
        AlertDialog.Builder ab = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        ab.setTitle(getResources().getString(R.string.push_notice_title));

        TextView noticeTv = new TextView(this);
        noticeTv.setText("");
        ab.setView(noticeTv);
        //确定按钮及其动作
        ab.setPositiveButton(getResources().getString(R.string.btn_sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        //取消按钮及其动作
        ab.setNegativeButton(getResources().getString(R.string.btn_nomore), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mySharedPreferences.setBooleanValue("isFirst", true);
                dialog.dismiss();
            }
        });

        ab.setCancelable(true);
        AlertDialog dialog = ab.create();
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        // The window is made a system alert because the dialog is built on the application context
        // rather than on an activity.
        window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();
    }

    /**
     * 记录语言
     */
    public void saveLanguage() {
        // Only the language code zh counts as Chinese; every other locale stores false.
        if (Locale.getDefault().getLanguage().equals("zh")) {
            mySharedPreferences.setBooleanValue("isChinese", true);
        } else {
            mySharedPreferences.setBooleanValue("isChinese", false);
        }
    }

    /**
     * 断电
     */
    private void autoPowerOff() {
        // The null check makes a second call a no-op. The task starts at once and then repeats
        // every 1000 ms.
        if (executorService == null) {
            executorService = new ScheduledThreadPoolExecutor(1);
            executorService.scheduleAtFixedRate(new Runnable() {

                @Override
                public void run() {
                    // The device list is read again on each tick, so devices added or removed
                    // elsewhere are picked up within a second.
                    mainDeviceList = mySharedPreferences.getDeviceEntityList("deviceEntityList");
                    if (mainDeviceList != null) {
                        for (DeviceEntity device : mainDeviceList) {
                            // Registering a null receiver just returns the sticky battery intent;
                            // a missing level reads as 0, and only a raw level of exactly 100
                            // passes.
                            int level = getApplicationContext().registerReceiver(null,
                                    new IntentFilter(Intent.ACTION_BATTERY_CHANGED))
                                    .getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                            // A stored auto-off value of "0" for the device skips it.
                            if (level == 100 && !"0".equals(mySharedPreferences.getStringValue("DeviceAutoPowerOff " + device.getDeviceId()))) {
                                if (mHandler == null) {
                                    // These returns end the whole tick, not just this device, so
                                    // the rest of the list waits for the next second.
                                    return;
                                }
                                if (isCharing == false) {
                                    return;
                                }
                                // While the battery stays full and charging, this runs again every
                                // second, so the off command is sent repeatedly.
                                closeDevice(device);
                            }
                        }
                    }

                }
            }, 0, 1000, TimeUnit.MILLISECONDS);
        }

    }

    /**
     * Picks a transport from the Bluetooth state: with no Bluetooth connection it sends over MQTT,
     * otherwise over Bluetooth. STATE_CONNECTING also takes the Bluetooth branch.
     */
    private void closeDevice(DeviceEntity device) {
        final String deviceAddress = device.getDeviceId();
        String versionType = mySharedPreferences.getStringValue(deviceAddress + "deviceType");
        // Needs a stored type of at least three characters; its third character picks the
        // generic off command below. A device with no such type is left alone.
        if (versionType.length() < 3) {
            return;
        }
        String version = versionType.substring(2, 3);
        if (mClient.getConnectStatus(device.getDeviceId()) == BluetoothProfile.STATE_DISCONNECTED) {

            if (NetHelper.IsHaveInternet(this)) {
                // The MQTT command is sent only when there is a network and the int stored under
                // the device id is 0.
                if (mySharedPreferences.getIntValue(device.getDeviceId()) == 0) {
                    DevicePowerBean devicePowerBean = new DevicePowerBean(device.getDeviceId(), MqttConfigure.deviceName);
                    DevicePowerBean.ParamsBean paramsBean = new DevicePowerBean.ParamsBean();
                    // The command string depends on the stored device type and, for 0515, on the
                    // stored auto-off value; the strings are passed on unchanged.
                    if ("0213".equals(mySharedPreferences.getStringValue(device.getDeviceId() + "deviceType"))) {
                        paramsBean.setPowerStatus("xxx");
                    } else if ("0515".equals(mySharedPreferences.getStringValue(device.getDeviceId() + "deviceType"))) {
                        // For 0515 only the values 1 to 5 set a status; any other value leaves
                        // powerStatus unset in the command.
                        switch (mySharedPreferences.getStringValue("DeviceAutoPowerOff " + device.getDeviceId())) {
                            case "1":
                                paramsBean.setPowerStatus("0xxxx");
                                break;
                            case "2":
                                paramsBean.setPowerStatus("x0xxx");
                                break;
                            case "3":
                                paramsBean.setPowerStatus("xx0xx");
                                break;
                            case "4":
                                paramsBean.setPowerStatus("xxx0x");
                                break;
                            case "5":
                                paramsBean.setPowerStatus("xxxx0");
                                break;
                        }
                    } else if ("1".equals(version)) {
                        paramsBean.setPowerStatus("0");
                    } else {
                        paramsBean.setPowerStatus("Off");
                    }


                    // The command always carries one parameter entry.
                    List<DevicePowerBean.ParamsBean> paramsBeanList = new ArrayList<>();
                    paramsBeanList.add(paramsBean);
                    devicePowerBean.setParams(paramsBeanList);
                    mqttCommunication = MQTTCommunication.getInstance(this);
                    // Only a success of type MQTT_SEND_MESSAGE_SUCCESS is logged; failures are not
                    // reported.
                    mqttCommunication.setDevicePower(devicePowerBean, new MqttDeviceResponse() {
                        @Override
                        public void onSuccess(int type, String data) {
                            if (type == Constants.MQTT_SEND_MESSAGE_SUCCESS) {
                                Log.i(TAG, "Mqtt关闭设备发送成功：" + deviceAddress);
                            }
                        }

                        @Override
                        public void onFailed(int i, String s) {

                        }
                    });
                }

            }
        } else {
            // On the Bluetooth path a 0213 device gets no command at all; 0515 uses the same
            // per-value strings as above, and every other type gets "0".
            if (!"0213".equals(mySharedPreferences.getStringValue(device.getDeviceId() + "deviceType"))) {
                if ("0515".equals(mySharedPreferences.getStringValue(device.getDeviceId() + "deviceType"))) {
                    switch (mySharedPreferences.getStringValue("DeviceAutoPowerOff " + device.getDeviceId())) {
                        case "1":
                            BleActionController.setDeviceStatus(mClient, device.getDeviceId(), "0xxxx", mHandler);
                            break;
                        case "2":
                            BleActionController.setDeviceStatus(mClient, device.getDeviceId(), "x0xxx", mHandler);
                            break;
                        case "3":
                            BleActionController.setDeviceStatus(mClient, device.getDeviceId(), "xx0xx", mHandler);
                            break;
                        case "4":
                            BleActionController.setDeviceStatus(mClient, device.getDeviceId(), "xxx0x", mHandler);
                            break;
                        case "5":
                            BleActionController.setDeviceStatus(mClient, device.getDeviceId(), "xxxx0", mHandler);
                            break;
                    }
                } else {
                    BleActionController.setDeviceStatus(mClient, device.getDeviceId(), "0", mHandler);
                }

            }
        }


    }


    private void initView() {

    }

}

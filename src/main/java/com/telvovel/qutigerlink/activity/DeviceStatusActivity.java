/*
 * Shows and switches the device that MyApplication holds as current, choosing a single-switch,
 * three-way or five-way strip layout from one character of a type string kept in shared
 * preferences. While the screen is resumed, a one-thread scheduler polls every 3000 ms: it asks
 * over Bluetooth when the connect status is 2, and otherwise tries to reconnect and, if there is
 * network, asks over MQTT. Bluetooth replies arrive in mHandler and MQTT replies arrive in the
 * listener registered under TAG; both write the status string into deviceEntity, store it back in
 * MyApplication and redraw through setStatusBg. A tap on a switch flips the cached string at once,
 * sends the new state by Bluetooth or MQTT, and redraws before any reply comes back. The title bar
 * opens a rename dialog, and the server's answer to it also comes back through mHandler.
 */
package com.telvovel.qutigerlink.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.aliyun.alink.linksdk.channel.core.persistent.mqtt.MqttConfigure;
import com.inuker.bluetooth.library.BluetoothClient;
import com.telvovel.qutigerlink.R;
import com.telvovel.qutigerlink.api.Paths;
import com.telvovel.qutigerlink.application.MyApplication;
import com.telvovel.qutigerlink.bean.DeviceInfoResulte;
import com.telvovel.qutigerlink.bean.DeviceNotice;
import com.telvovel.qutigerlink.bean.DevicePowerBean;
import com.telvovel.qutigerlink.bean.DevicePowerResult;
import com.telvovel.qutigerlink.bean.DeviceRestartInfoResult;
import com.telvovel.qutigerlink.bean.DeviceStatusBean;
import com.telvovel.qutigerlink.bean.DeviceStatusResult;
import com.telvovel.qutigerlink.bean.DeviceTaskInfoResult;
import com.telvovel.qutigerlink.bean.DeviceTaskSetResult;
import com.telvovel.qutigerlink.bean.MQTTCommunication;
import com.telvovel.qutigerlink.bean.MqttCallBack;
import com.telvovel.qutigerlink.bean.MqttDeviceResponse;
import com.telvovel.qutigerlink.bluetoothkit.BleActionController;
import com.telvovel.qutigerlink.constant.Constants;
import com.telvovel.qutigerlink.custom.CustomTitleBar;
import com.telvovel.qutigerlink.daoimpl.ModifyDeviceDaoImpl;
import com.telvovel.qutigerlink.db.MySharedPreferences;
import com.telvovel.qutigerlink.entity.DeviceEntity;
import com.telvovel.qutigerlink.utils.ByteUtils;
import com.telvovel.qutigerlink.utils.EncryptUtil;
import com.telvovel.qutigerlink.utils.HandlerUtil;
import com.telvovel.qutigerlink.utils.NetHelper;
import com.telvovel.qutigerlink.utils.ToastUtil;
import com.telvovel.qutigerlink.view.FrameAnimation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备状态界面
 */

public class DeviceStatusActivity extends Activity implements View.OnClickListener {

    /**
     * Besides tagging log lines, this string is the key under which the MQTT notice listener is
     * registered and deleted, in onResume, onPause and the poll's failure path.
     */
    private final String TAG = DeviceStatusActivity.class.getSimpleName();
    // 标题栏
    private CustomTitleBar customTitleBar;
    // 设备地址
    private String deviceAddress;
    // 蓝牙的管理类
    private BluetoothClient mClient;
    // 当前设备
    private DeviceEntity deviceEntity;
    // 设备状态区域大图标
    private ImageView statusIV;
    // 单路开关图片
    private ImageView statusSwitchIV;
    // 单路分享图片
    private ImageView shareIV;
    // 设备状态
    private TextView statusTV;
    // 操作提示
    private TextView promptTV;
    // 定时布局
    private LinearLayout timerLL;
    // 开关布局
    private LinearLayout switchLL;
    // 分享布局
    private LinearLayout shareLL;
    // 上一次开关状态
    private String preStatus = "x";
    // 上一次三路状态
    private String preTrebleStatus = "x";
    // 新的设备名
    private String newName;
    // 共享管理（用于一些简单的配置的设置）
    private MySharedPreferences mySharedPreferences;
    private AnimationDrawable animationDr;

    /**
     * The left button closes the screen and the right one opens DeviceMoreActivity. A tap on the
     * title opens the rename dialog with mHandler, so the server's answer lands in the
     * MODIFY_DEVICE_REQUEST_SUCCESS or FAILURE case with arg1 MODIFY_DEVICE_NAME.
     */
    CustomTitleBar.TitleOnClickListener titleOnClickListener = new CustomTitleBar.TitleOnClickListener() {
        @Override
        public void onLeftClick() {
            handleLeftBtn();
        }

        @Override
        public void onRightClick() {
            handleRightBtn();
        }

        @Override
        public void onMiddleClick() {
            // deviceEntity and deviceAddress are read when the title is tapped, not when the
            // listener is built. They hold whatever initData and onResume last stored.
            renameDevice(DeviceStatusActivity.this, deviceEntity, deviceAddress, mHandler);
        }
    };

    // 蓝牙连接定时
    private Timer connectTimer;
    private int connectDeviceDelay = 0;
    private int connectDevicePer = 5 * 1000;
    // 三路布局
    private RelativeLayout trebleRL;
    // 单路布局
    private RelativeLayout singleRL;
    // 排插布局
    private ScrollView stripLL;
    // 轮询状态Timer
    private Timer statusTimer;
    // 轮询状态线程池
    private ScheduledExecutorService executorService;
    /**
     * Used as the initial delay and period of scheduleAtFixedRate in onResume. The first poll runs
     * at once and then every 3000 ms, for as long as the screen stays resumed.
     */
    private int queryStatusDelay = 0;
    private int queryStatusPer = 3000;
    // MQTT
    private MQTTCommunication mqttCommunication;
    // 三路布局里开关状态图片
    private ImageView trebleIV_A;
    // 三路布局里开关状态图片
    private ImageView trebleIV_B;
    // 三路布局里开关状态图片
    private ImageView trebleIV_C;
    // 三路总开图片
    private ImageView trebleIV_main;
    // 三路定时布局
    private LinearLayout trebletimerLL;
    // 三路开关布局
    private LinearLayout trebleswitchLL;
    // 三路分享布局
    private LinearLayout trebleshareLL;
    // 三路分享图片
    private ImageView trebleshareIV;
    // 排插开关布局
    private LinearLayout stripswitchLL;
    // 排插开关图片
    private ImageView stripIV_A;
    // 排插开关图片
    private ImageView stripIV_B;
    // 排插开关图片
    private ImageView stripIV_C;
    // 排插定时布局
    private LinearLayout striptimerLL;
    // 排插分享布局
    private LinearLayout stripshareLL;
    // 排插分享图片
    private ImageView stripshareIV;
    // 排插开关图片
    private ImageView stripIV_D;
    // 排插开关图片
    private ImageView stripIV_USB;
    // 排插总开图片
    private ImageView stripIV_main;
    // 协议类型
    private String agreementType;
    // 设备类型
    private String equipmentType;
    // 设备类型
    private String deviceType = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_status);
        MyApplication.setStatusBar(this);

        // initView must run first, because initData enables and dims the share views and calls
        // setStatusBg, which touches the layouts found there.
        initView();
        initData();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        customTitleBar = findViewById(R.id.ctb_device_status);
        singleRL = findViewById(R.id.rl_device_status_middle_single);
        trebleRL = findViewById(R.id.rl_device_status_middle_treble);
        stripLL = findViewById(R.id.sv_device_status_middle_strip);

        statusIV = findViewById(R.id.iv_device_status_icon);

        trebleIV_A = findViewById(R.id.iv_device_status_switch_treble_A);
        trebleIV_B = findViewById(R.id.iv_device_status_switch_treble_B);
        trebleIV_C = findViewById(R.id.iv_device_status_switch_treble_C);
        trebleIV_main = findViewById(R.id.iv_device_status_switch_treble_main);

        stripIV_A = findViewById(R.id.iv_device_status_switch_strip_A);
        stripIV_B = findViewById(R.id.iv_device_status_switch_strip_B);
        stripIV_C = findViewById(R.id.iv_device_status_switch_strip_C);
        stripIV_D = findViewById(R.id.iv_device_status_switch_strip_D);
        stripIV_USB = findViewById(R.id.iv_device_status_switch_strip_USB);
        stripIV_main = findViewById(R.id.iv_device_status_switch_strip_main);

        shareIV = findViewById(R.id.iv_device_share_icon);

        statusTV = findViewById(R.id.tv_device_status_status);
        promptTV = findViewById(R.id.tv_device_status_prompt);

        timerLL = findViewById(R.id.ll_device_status_timer);
        trebletimerLL = findViewById(R.id.ll_device_status_timer_treble);
        striptimerLL = findViewById(R.id.ll_device_status_timer_strip);

        switchLL = findViewById(R.id.ll_device_status_switch);
        trebleswitchLL = findViewById(R.id.ll_device_status_switch_treble);
        stripswitchLL = findViewById(R.id.ll_device_status_switch_strip);

        shareLL = findViewById(R.id.ll_device_status_share);
        trebleshareLL = findViewById(R.id.ll_device_status_share_treble);
        trebleshareIV = findViewById(R.id.iv_device_share_icon_treble);
        stripshareLL = findViewById(R.id.ll_device_status_share_strip);
        stripshareIV = findViewById(R.id.iv_device_share_icon_strip);

        statusSwitchIV = findViewById(R.id.iv_device_status_switch);

        // Each tappable area of all three layouts goes to the same onClick. The three-way master
        // is reached through its layout trebleswitchLL, while the strip master is reached through
        // its image stripIV_main.
        customTitleBar.setOnTitleClickListener(titleOnClickListener);

        timerLL.setOnClickListener(this);
        switchLL.setOnClickListener(this);
        shareLL.setOnClickListener(this);

        trebletimerLL.setOnClickListener(this);
        trebleswitchLL.setOnClickListener(this);
        trebleshareLL.setOnClickListener(this);

        striptimerLL.setOnClickListener(this);
        stripswitchLL.setOnClickListener(this);
        stripshareLL.setOnClickListener(this);

        trebleIV_A.setOnClickListener(this);
        trebleIV_B.setOnClickListener(this);
        trebleIV_C.setOnClickListener(this);

        stripIV_A.setOnClickListener(this);
        stripIV_B.setOnClickListener(this);
        stripIV_C.setOnClickListener(this);
        stripIV_D.setOnClickListener(this);
        stripIV_USB.setOnClickListener(this);
        stripIV_main.setOnClickListener(this);

    }

    /**
     * 初始化数据
     */
    private void initData() {
        // 继承SharePreferences（单例）
        mySharedPreferences = MySharedPreferences.getInstance(this);
        // 蓝牙的管理
        mClient = new BluetoothClient(this);
        // 当前设备
        deviceEntity = MyApplication.getDeviceEntity();
        // Everything in this block needs a current device. With none, the fields stay unset and no
        // status is drawn.
        if (deviceEntity != null) {
            // The device id is both the Bluetooth address used by the poller and the prefix of the
            // preference keys. The stored "deviceType" string is then read three times: character
            // index 1 becomes equipmentType and index 2 becomes agreementType, so a stored "A52"
            // gives "5" and "2". The string must be at least three characters long or substring
            // throws.
            deviceAddress = deviceEntity.getDeviceId();
            // 设备类型
            deviceType = mySharedPreferences.getStringValue(deviceAddress + "deviceType");
            // 设备协议版本
            agreementType = mySharedPreferences.getStringValue(deviceEntity.getDeviceId() + "deviceType").substring(2, 3);
            // 设备类型（单路、排插、三路）
            equipmentType = mySharedPreferences.getStringValue(deviceEntity.getDeviceId() + "deviceType").substring(1, 2);

            customTitleBar.setTitleText(deviceEntity.getName());

            // 设置当前的ID
            currentDeviceID = deviceEntity.getDeviceId();

            // 是否是分享设备
            if (deviceEntity.isShare()) {
                // Shared devices get every share entry disabled and dimmed to 0.3 alpha on all
                // three layouts. The else branch only re-enables the entries and leaves alpha as
                // it is.
                shareLL.setEnabled(false);
                stripshareLL.setEnabled(false);
                trebleshareLL.setEnabled(false);
                shareIV.setAlpha(0.3f);
                stripshareIV.setAlpha(0.3f);
                trebleshareIV.setAlpha(0.3f);
            } else {
                stripshareLL.setEnabled(true);
                trebleshareLL.setEnabled(true);
                shareLL.setEnabled(true);
            }
        }

        // The first draw passes doing=false, so icons are set directly with no animation.
        // preStatus and preTrebleStatus start as "x", which makes this first call differ from the
        // previous state and draw.
        if (deviceEntity != null) {
            setStatusBg(deviceEntity.getDeviceStatus(), false);
        }
    }

    /**
     * 当前设备ID，用于过滤MQTT状态消息
     */
    private String currentDeviceID;

    @Override
    protected void onResume() {
        super.onResume();
        // MQTT收发消息
        mqttCommunication = MQTTCommunication.getInstance(this);
        // Any listener already registered under TAG is cleared before getMqttNotice registers a
        // new one below.
        mqttCommunication.deleteDeviceNotice(TAG);
        // 数据监听
        getMqttNotice(mqttCommunication);

        // Re-read so that the poller and the click handlers work on the instance currently stored
        // in MyApplication.
        deviceEntity = MyApplication.getDeviceEntity();
        // 设置Hander
        MyApplication.setHandler(mHandler);
        // 定时轮询设备状态（蓝牙或者MQTT）
        if (executorService == null) {
            // The null check stops a second scheduler from starting while one is running.
            // destoryTimerQuery nulls the field in onPause, so every resume starts a fresh
            // executor.
            executorService = new ScheduledThreadPoolExecutor(1);
            // The task runs on the pool thread and only sends requests. Results reach the screen
            // later through mHandler (Bluetooth) or the MQTT listener.
            executorService.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    // Exceptions are caught because a scheduleAtFixedRate task that throws is not
                    // run again. Catching Throwable keeps the 3 s poll alive after a failing tick,
                    // for example when deviceEntity is null.
                    try {
                        // 蓝牙是否连接（2--已连接）
                        if (mClient.getConnectStatus(deviceEntity.getDeviceId()) == 2) {
                            // 发送查询
                            BleActionController.getDeviceStatus(mClient, deviceAddress, mHandler);
                        } else {
                            // When the Bluetooth status is anything but 2, each tick tries a
                            // reconnect and also, if there is network, sends an MQTT status query.
                            // The screen can therefore still refresh while Bluetooth is down.
                            Log.i(TAG, "蓝牙未连接：" + deviceAddress);
                            // 尝试连接蓝牙
                            MyApplication.connectDevice(mClient, deviceAddress);
                            // 仅在有网条件下
                            if (NetHelper.IsHaveInternet(DeviceStatusActivity.this)) {
                                // The query carries the device address and the MQTT device name
                                // taken from MqttConfigure.
                                DeviceStatusBean deviceStatusBean = new DeviceStatusBean(deviceAddress, MqttConfigure.deviceName);
                                mqttCommunication.getDeviceStatus(deviceStatusBean, new MqttDeviceResponse() {
                                    @Override
                                    public void onSuccess(int count, String startTime) {
                                        // Only the send result is reported here. The status itself
                                        // arrives later in the listener from getMqttNotice, as
                                        // what == 20.
                                        if (count == Constants.MQTT_SEND_MESSAGE_SUCCESS) {
                                            Log.i(TAG, "Mqtt查询状态发送成功：" + deviceAddress);
                                        }
                                    }

                                    @Override
                                    public void onFailed(int count, String startTime) {
                                        if (count == Constants.MQTT_NOT_CONNECT) {
                                            Log.i(TAG, "Mqtt未连接：" + deviceAddress);
                                        }
                                        if (count == Constants.MQTT_SEND_MESSAGE_FAILURE) {
                                            Log.i(TAG, "Mqtt发送请求失败：" + deviceAddress);
                                        }
                                        // 失败后重新注册数据监听
                                        mqttCommunication = MQTTCommunication.getInstance(DeviceStatusActivity.this);
                                        mqttCommunication.deleteDeviceNotice(TAG);
                                        // 数据监听
                                        getMqttNotice(mqttCommunication);
                                    }
                                });
                            }
                        }
                    } catch (Throwable e) {
                        // The error is only logged. The next tick runs on schedule.
                        Log.i(TAG, "轮询出错：" + e.toString());
                    }
                }
            }, queryStatusDelay, queryStatusPer, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pairs with onResume: the TAG listener is removed here and the poller is stopped below,
        // so neither of them runs while the screen is paused.
        mqttCommunication.deleteDeviceNotice(TAG);

        // 释放定时通信
        destoryTimerQuery();
    }

    @Override
    protected void onDestroy() {
        // Calls the release again; the null check in destoryTimerQuery makes a second call do
        // nothing.
        super.onDestroy();

        // 释放定时通信
        destoryTimerQuery();
    }

    /**
     * 释放定时通信
     */
    private void destoryTimerQuery() {
        if (executorService != null) {
            // shutdownNow interrupts a poll that is running and drops the ones still pending. The
            // field is nulled because a shut-down executor accepts no new tasks, and onResume only
            // builds a new one when the field is null.
            executorService.shutdownNow();
            executorService = null;
        }
    }

    /**
     * 左侧按键事件处理
     */
    private void handleLeftBtn() {
        finish();
    }

    /**
     * 右侧按键事件处理
     */
    private void handleRightBtn() {
        // Opens the device's more-options screen. The device is not passed in the Intent; the next
        // screen has to take it from MyApplication.
        Intent intent = new Intent();
        intent.setClass(this, DeviceMoreActivity.class);
        startActivity(intent);
    }

    /**
     * 处理Timer
     */
    private void handleTimer() {
        // 蓝牙连接状态（0--未连接）
        if (mClient.getConnectStatus(deviceEntity.getDeviceId()) != 0) {

            // 蓝牙在线，直接打开定时界面
            Intent intent = new Intent();
            // Any connect status other than 0 counts as online here, while the poller requires
            // exactly 2. A nonzero value other than 2 therefore opens the timer screen directly.
            intent.setClass(this, TimerActivity.class);
            startActivity(intent);

        } else {
            // 判断是否有网
            if (NetHelper.IsHaveInternet(this)) {
                // 设备标记为1时，提示先连接设备
                if (mySharedPreferences.getIntValue(deviceEntity.getDeviceId()) == 1) {
                    // Offline with network: a stored int of 1 under the device id blocks the
                    // screen with a toast, and any other value opens it. With neither Bluetooth
                    // nor network this method does nothing at all.
                    ToastUtil.shortToast(this, getResources().getString(R.string.please_connecte_device));
                } else {
                    Intent intent = new Intent();
                    intent.setClass(this, TimerActivity.class);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * 处理单路开关
     */
    private void mianHandleSwitch() {

        // On the Bluetooth path toggleStates runs twice on the same old status, once for the
        // command and once for the cache, so both calls give the same value; for example "1"
        // becomes "0". The screen is redrawn at once without waiting for the device, and the next
        // poll overwrites the cache with what the device reports.
        if (mClient.getConnectStatus(deviceEntity.getDeviceId()) != 0) {

            // 蓝牙在线，直接发送蓝牙指令
            // 处理状态
            BleActionController.setDeviceStatus(mClient, deviceEntity.getDeviceId(), toggleStates(deviceEntity.getDeviceStatus()), mHandler);
            // 给设备状态赋值
            deviceEntity.setDeviceStatus(toggleStates(deviceEntity.getDeviceStatus()));
            // 刷新设备Bean
            MyApplication.setDeviceEntity(deviceEntity);
            // 设置状态背景
            setStatusBg(deviceEntity.getDeviceStatus(), true);

        } else {
            // 判断是否有网
            if (NetHelper.IsHaveInternet(this)) {
                // 设备标记为1时，提示先连接设备
                if (mySharedPreferences.getIntValue(deviceEntity.getDeviceId()) == 1) {
                    ToastUtil.shortToast(this, getResources().getString(R.string.please_connecte_device));
                } else {
                    // mqtt设置设备状态
                    // 根据协议区分传什么参数值
                    if ("0".equals(deviceEntity.getDeviceStatus())) {

                        // MQTT gets a word that depends on the protocol character: agreementType
                        // "1" sends "1" or "0", and any other value sends "On" or "Off". Only a
                        // cached status of exactly "0" or "1" sends anything, but the local toggle
                        // below runs in every case.
                        if ("1".equals(agreementType)) {
                            setDeviceStatusByMqtt(deviceEntity, "1");
                        } else {
                            setDeviceStatusByMqtt(deviceEntity, "On");
                        }

                    } else if ("1".equals(deviceEntity.getDeviceStatus())) {
                        if ("1".equals(agreementType)) {
                            setDeviceStatusByMqtt(deviceEntity, "0");
                        } else {
                            setDeviceStatusByMqtt(deviceEntity, "Off");
                        }
                    }
                    // 给设备状态赋值
                    deviceEntity.setDeviceStatus(toggleStates(deviceEntity.getDeviceStatus()));
                    // 刷新设备Bean
                    MyApplication.setDeviceEntity(deviceEntity);
                    // 设置状态背景
                    setStatusBg(deviceEntity.getDeviceStatus(), true);
                }
            } else {
                // With no Bluetooth and no network, this posts DEVICE_BLE_DISCONNECTED to
                // mHandler, which shows the disconnected toast.
                HandlerUtil.sendMessage(Constants.DEVICE_BLE_DISCONNECTED, Constants.SEND_DATA_ACTION_SET_DEVICE_STATUS, null, mHandler);
            }
        }

    }

    /**
     * 处理三路开关
     *
     * @param position 0-总开，1-第一路,2-第二路,3-第三路
     */
    private void trebleHandleSwitch(int position) {

        // Same flow as the single switch, but the new three-character string from
        // trebleChangeOrder is sent as it is over both Bluetooth and MQTT, with no "On"/"Off"
        // translation. It is computed three times from the same old status, so the command, the
        // cache and the redraw all agree.
        if (mClient.getConnectStatus(deviceEntity.getDeviceId()) != 0) {

            // 蓝牙在线，直接发送蓝牙指令
            // 处理状态
            BleActionController.setDeviceStatus(mClient, deviceEntity.getDeviceId(), trebleChangeOrder(deviceEntity.getDeviceStatus(), position), mHandler);
            // 给设备状态赋值
            deviceEntity.setDeviceStatus(trebleChangeOrder(deviceEntity.getDeviceStatus(), position));
            // 刷新设备Bean
            MyApplication.setDeviceEntity(deviceEntity);
            // 设置状态背景
            setStatusBg(deviceEntity.getDeviceStatus(), true);

        } else {
            // 判断是否有网
            if (NetHelper.IsHaveInternet(this)) {
                // 设备标记为1时，提示先连接设备
                if (mySharedPreferences.getIntValue(deviceEntity.getDeviceId()) == 1) {
                    ToastUtil.shortToast(this, getResources().getString(R.string.please_connecte_device));
                } else {
                    // mqtt设置设备状态
                    setDeviceStatusByMqtt(deviceEntity, trebleChangeOrder(deviceEntity.getDeviceStatus(), position));

                    // 给设备状态赋值
                    deviceEntity.setDeviceStatus(trebleChangeOrder(deviceEntity.getDeviceStatus(), position));
                    // 刷新设备Bean
                    MyApplication.setDeviceEntity(deviceEntity);
                    // 设置状态背景
                    setStatusBg(deviceEntity.getDeviceStatus(), true);
                }
            } else {
                HandlerUtil.sendMessage(Constants.DEVICE_BLE_DISCONNECTED, Constants.SEND_DATA_ACTION_SET_DEVICE_STATUS, null, mHandler);
            }
        }

    }

    /**
     * 处理排插开关
     *
     * @param position 0-总开，1-第一路,2-第二路,3-第三路,4-第四路,5=USB
     */
    private void stripHandleSwitch(int position) {

        // Same flow as the three-way switch, using the five-character string from
        // stripChangeOrder. Position 0 is the master, positions 1 to 4 are outlets A to D, and 5
        // is USB.
        if (mClient.getConnectStatus(deviceEntity.getDeviceId()) != 0) {

            // 蓝牙在线，直接发送蓝牙指令
            // 处理状态
            BleActionController.setDeviceStatus(mClient, deviceEntity.getDeviceId(), stripChangeOrder(deviceEntity.getDeviceStatus(), position), mHandler);
            // 给设备状态赋值
            deviceEntity.setDeviceStatus(stripChangeOrder(deviceEntity.getDeviceStatus(), position));
            // 刷新设备Bean
            MyApplication.setDeviceEntity(deviceEntity);
            // 设置状态背景
            setStatusBg(deviceEntity.getDeviceStatus(), true);

        } else {
            // 判断是否有网
            if (NetHelper.IsHaveInternet(this)) {
                // 设备标记为1时，提示先连接设备
                if (mySharedPreferences.getIntValue(deviceEntity.getDeviceId()) == 1) {
                    ToastUtil.shortToast(this, getResources().getString(R.string.please_connecte_device));
                } else {
                    // mqtt设置设备状态
                    setDeviceStatusByMqtt(deviceEntity, stripChangeOrder(deviceEntity.getDeviceStatus(), position));

                    // 给设备状态赋值
                    deviceEntity.setDeviceStatus(stripChangeOrder(deviceEntity.getDeviceStatus(), position));

                    // 刷新设备Bean
                    MyApplication.setDeviceEntity(deviceEntity);
                    // 设置状态背景
                    setStatusBg(deviceEntity.getDeviceStatus(), true);
                }
            } else {
                HandlerUtil.sendMessage(Constants.DEVICE_BLE_DISCONNECTED, Constants.SEND_DATA_ACTION_SET_DEVICE_STATUS, null, mHandler);
            }
        }

    }

    /**
     * 处理分享
     */
    private void handleShare() {

        // Same gate as handleTimer, except that with neither Bluetooth nor network it posts
        // DEVICE_BLE_DISCONNECTED so a toast is shown.
        if (mClient.getConnectStatus(deviceEntity.getDeviceId()) != 0) {

            // 蓝牙在线，直接打开分享界面
            Intent intent = new Intent();
            intent.setClass(this, ShareActivity.class);
            startActivity(intent);

        } else {
            // 判断是否有网
            if (NetHelper.IsHaveInternet(this)) {
                // 设备标记为1时，提示先连接设备
                if (mySharedPreferences.getIntValue(deviceEntity.getDeviceId()) == 1) {
                    ToastUtil.shortToast(this, getResources().getString(R.string.please_connecte_device));
                } else {
                    Intent intent = new Intent();
                    intent.setClass(this, ShareActivity.class);
                    startActivity(intent);
                }
            } else {
                HandlerUtil.sendMessage(Constants.DEVICE_BLE_DISCONNECTED, Constants.SEND_DATA_ACTION_SET_DEVICE_STATUS, null, mHandler);
            }
        }

    }

    /**
     * 设置状态背景(单路设备参考)
     *
     * @param status 开关状态
     * @param doing  是否播放切换动画
     */
    private void setStatusBg(String status, boolean doing) {

        // equipmentType "1", "6" and "3" each set their own large icon. Any other value leaves
        // statusIV's background as the layout set it.
        if ("1".equals(equipmentType)) {
            statusIV.setBackground(getResources().getDrawable(R.drawable.ic_logo_mb_status));
        }

        if ("6".equals(equipmentType)) {
            statusIV.setBackground(getResources().getDrawable(R.drawable.ic_logo_qc_status));
        }

        if ("3".equals(equipmentType)) {
            statusIV.setBackground(getResources().getDrawable(R.drawable.ic_logo_gj_status));
        }


        // Only "2" (three-way) and "5" (strip) get their own layouts. "1", "3", "6" and any
        // unknown type all fall to the single-switch branch at the bottom.
        if ("2".equals(equipmentType)) {
            // 设备类型（开发）--2-三路
            singleRL.setVisibility(View.GONE);
            stripLL.setVisibility(View.GONE);
            trebleRL.setVisibility(View.VISIBLE);

            // 过滤出总开关状态
            String status_temp;
            // The master counts as on if any channel is '1'. For example, "100" gives "On" and
            // "000" gives "Off".
            if (status.contains("1")) {
                status_temp = "On";
            } else {
                status_temp = "Off";
            }
            // preTrebleStatus gates the redraw so that the master icon changes, and animates, only
            // when the derived state changes. Repeated polls with the same state draw nothing.
            if (!status_temp.equals(preTrebleStatus)) {
                if ("On".equals(status_temp)) {
                    preTrebleStatus = "On";
                    if (doing) {
                        // FrameAnimation plays the frame ids read from the array resource. When
                        // doing is false, the final on or off frame is set directly.
                        new FrameAnimation(trebleIV_main, getRes(R.array.animaition_device_button_on), 1, false);
                    } else {
                        trebleIV_main.setImageResource(R.drawable.ic_on_kz_18);
                    }
                } else {
                    preTrebleStatus = "Off";
                    if (doing) {
                        new FrameAnimation(trebleIV_main, getRes(R.array.animaition_device_button_off), 1, false);
                    } else {
                        trebleIV_main.setImageResource(R.drawable.ic_off_kz0019);
                    }
                }
            }

            // Channel icons are read from deviceEntity's status rather than from the status
            // parameter. Every caller passes deviceEntity.getDeviceStatus(), so the two are the
            // same.
            char[] chars = deviceEntity.getDeviceStatus().toCharArray();
            // Only a status of exactly three characters updates the A, B and C icons. Any other
            // length leaves them as they were, while the master above has already been judged from
            // the same string.
            if (chars.length == 3) {
                // 0x31 is the character '1'. Any other character, including 'x', shows the off
                // icon.
                if (chars[0] == 0x31) {
                    trebleIV_A.setBackground(getResources().getDrawable(R.drawable.ic_kz_kgk));
                } else {
                    trebleIV_A.setBackground(getResources().getDrawable(R.drawable.ic_kz_kgg));
                }
                if (chars[1] == 0x31) {
                    trebleIV_B.setBackground(getResources().getDrawable(R.drawable.ic_kz_kgk));
                } else {
                    trebleIV_B.setBackground(getResources().getDrawable(R.drawable.ic_kz_kgg));
                }
                if (chars[2] == 0x31) {
                    trebleIV_C.setBackground(getResources().getDrawable(R.drawable.ic_kz_kgk));
                } else {
                    trebleIV_C.setBackground(getResources().getDrawable(R.drawable.ic_kz_kgg));
                }
            }


        } else if ("5".equals(equipmentType)) {
            // 设备类型（开发）--5-排插
            singleRL.setVisibility(View.GONE);
            stripLL.setVisibility(View.VISIBLE);
            trebleRL.setVisibility(View.GONE);

            // Unlike the three-way master, the strip master has no previous-state check and no
            // animation. It is set again on every call.
            if (status.contains("1")) {
                stripIV_main.setImageResource(R.drawable.iv_device_status_switch_open);
            } else {
                stripIV_main.setImageResource(R.drawable.iv_device_status_switch_close);
            }

            char[] chars = deviceEntity.getDeviceStatus().toCharArray();
            // Exactly five characters map, in order, to outlets A, B, C, D and USB at indexes 0 to
            // 4. Any other length leaves all five icons unchanged.
            if (chars.length == 5) {
                if (chars[0] == 0x31) {
                    stripIV_A.setImageResource(R.drawable.iv_device_status_switch_open_single);
                } else {
                    stripIV_A.setImageResource(R.drawable.iv_device_status_switch_close_single);
                }

                if (chars[1] == 0x31) {
                    stripIV_B.setImageResource(R.drawable.iv_device_status_switch_open_single);
                } else {
                    stripIV_B.setImageResource(R.drawable.iv_device_status_switch_close_single);
                }

                if (chars[2] == 0x31) {
                    stripIV_C.setImageResource(R.drawable.iv_device_status_switch_open_single);
                } else {
                    stripIV_C.setImageResource(R.drawable.iv_device_status_switch_close_single);
                }

                if (chars[3] == 0x31) {
                    stripIV_D.setImageResource(R.drawable.iv_device_status_switch_open_single);
                } else {
                    stripIV_D.setImageResource(R.drawable.iv_device_status_switch_close_single);
                }

                if (chars[4] == 0x31) {
                    stripIV_USB.setImageResource(R.drawable.iv_device_status_switch_open_single);
                } else {
                    stripIV_USB.setImageResource(R.drawable.iv_device_status_switch_close_single);
                }
            }


        } else {
            // 其它类型（开发）--1-单路
            singleRL.setVisibility(View.VISIBLE);
            stripLL.setVisibility(View.GONE);
            trebleRL.setVisibility(View.GONE);

            // The single layout redraws only when the status changes. A value other than "0" or
            // "1", such as "x", is still stored in preStatus without drawing, so the next real "0"
            // or "1" will redraw.
            if (!status.equals(preStatus)) {
                preStatus = status;
                if ("1".equals(status)) {
                    statusTV.setText(getResources().getString(R.string.device_status_status_open));
                    if (doing) {
                        new FrameAnimation(statusSwitchIV, getRes(R.array.animaition_device_button_on), 1, false);
                    } else {
                        statusSwitchIV.setImageResource(R.drawable.ic_on_kz_18);
                    }
                } else if ("0".equals(status)) {
                    statusTV.setText(getResources().getString(R.string.device_status_status_close));
                    if (doing) {
                        new FrameAnimation(statusSwitchIV, getRes(R.array.animaition_device_button_off), 1, false);
                    } else {
                        statusSwitchIV.setImageResource(R.drawable.ic_off_kz0019);
                    }
                }
            }
        }
    }

    /**
     * Created in a field initializer with no Looper argument, so it binds to the thread that
     * builds the activity and runs its messages there. Bluetooth controller calls, the rename
     * request and this class all post to it.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // msg.what selects the kind of event and msg.arg1 narrows it to an action, such as
            // set-status, query, rename or type update.
            switch (msg.what) {
                // 服务器返回
                case Constants.MODIFY_DEVICE_REQUEST_SUCCESS:
                    // 更新设备类型
                    if (msg.arg1 == Constants.MODIFY_DEVICE_TYPE) {

                        JSONObject jsonObject = (JSONObject) msg.obj;
                        Log.i(TAG, "更新设备类型：" + msg.obj);

                        try {
                            // The server answer is a JSONObject whose "success" field is compared
                            // as the string "true". A missing field throws JSONException and goes
                            // to the catch.
                            if (jsonObject.getString("success").equals("true")) {
                                Log.i(TAG, "更新设备类型成功");
                            } else {
                                Log.i(TAG, "更新设备类型失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.i(TAG, "更新设备类型成功");
                        }

                    }

                    // 重命名
                    if (msg.arg1 == Constants.MODIFY_DEVICE_NAME) {
                        JSONObject jsonObject = (JSONObject) msg.obj;
                        Log.i(TAG, "重命名：" + msg.obj);

                        try {
                            if (jsonObject.getString("success").equals("true")) {
                                ToastUtil.shortToast(DeviceStatusActivity.this, getResources().getString(R.string.main_device_rename_success));
                                // The title shows newName, which the dialog stored just before it
                                // sent the request.
                                customTitleBar.setTitleText(newName);
                            } else {
                                ToastUtil.shortToast(DeviceStatusActivity.this, getResources().getString(R.string.main_device_rename_failed));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();

                            ToastUtil.shortToast(DeviceStatusActivity.this, getResources().getString(R.string.server_field_error));
                        }

                    }

                    break;
                // 请求出错
                case Constants.MODIFY_DEVICE_REQUEST_FAILURE:
                    if (msg.arg1 == Constants.MODIFY_DEVICE_TYPE) {
                        Log.i(TAG, "更新设备类型失败");
                    }

                    if (msg.arg1 == Constants.MODIFY_DEVICE_NAME) {
                        Log.i(TAG, "重命名失败");

                        ToastUtil.shortToast(DeviceStatusActivity.this, getResources().getString(R.string.internet_error_text));
                    }
                    break;
                // 设置开关成功
                case Constants.SEND_DATA_SUCCESS:
                    // isManual is set by switch taps in onClick and cleared here when the set
                    // command succeeds, or in SEND_DATA_FAILED when it fails.
                    if (msg.arg1 == Constants.SEND_DATA_ACTION_SET_DEVICE_STATUS) {
                        Log.i(TAG, "设置开关成功");
                        if (isManual) {
                            isManual = false;
                        }
                    }
                    break;
                // 收到开关状态
                case Constants.READ_DATA_SUCCESS:
                    if (msg.arg1 == Constants.READ_DATA_ACTION_QUERY) {
                        // The Bluetooth query reply carries the raw bytes in obj and the sender's
                        // address in the Bundle under "mac".
                        byte[] bytes = (byte[]) msg.obj;
                        String mac = msg.getData().getString("mac");

                        // 解析开关状态
                        String switchStatus = null;
                        // For packets longer than one byte, the first byte is read as unsigned and
                        // written as two hex digits. Only type "03" is decoded; any other type
                        // gives a status of "x".
                        if (bytes.length > 1) {
                            long firstByte = bytes[0] & 0xff;
                            // Integer.toHexString drops leading zeros, so 3 gives "3". The pad
                            // makes it "03" so that it matches the comparison below.
                            String typePre = firstByte < 0x10 ? "0" : "";
                            String typeTemp = typePre + Integer.toHexString(bytes[0] & 0xff);
                            Log.i(TAG, mac + "数据类型为：" + typeTemp);
                            // 新协议
                            if ("03".equals(typeTemp)) {
                                String hexData = ByteUtils.toHexString(bytes);
                                Log.i(TAG, mac + "新版协议开关状态的完整数据为：" + hexData);
                                // Bytes from index 4 onward are the channel payload; a 7-byte
                                // packet gives 3 payload bytes, which ByteUtils turns into the
                                // status string. The packet must be at least four bytes long or
                                // the array size is negative.
                                byte[] bytes_resp = new byte[bytes.length - 4];
                                System.arraycopy(bytes, 4, bytes_resp, 0, bytes.length - 4);
                                switchStatus = ByteUtils.toHexStringValue(bytes_resp);
                            } else {
                                switchStatus = "x";
                            }
                        } else {
                            // A one-byte reply is read as an unsigned decimal, so 0x01 gives "1"
                            // and 0x00 gives "0", which is the value the single-switch layout
                            // draws.
                            switchStatus = String.valueOf(bytes[0] & 0xff);
                        }
                        Log.i(TAG, mac + "开关状态-->" + switchStatus);
                        // 给设备状态赋值
                        deviceEntity.setDeviceStatus(switchStatus);
                        // 刷新设备Bean
                        MyApplication.setDeviceEntity(deviceEntity);
                        // Every reply, "x" included, is stored and redrawn. For the single layout,
                        // "x" only updates preStatus, and for the three-way and strip layouts the
                        // channel icons stay as they were because the length doesn't match.
                        setStatusBg(deviceEntity.getDeviceStatus(), true);
                    }
                    break;
                // 设置开关失败
                case Constants.SEND_DATA_FAILED:
                    if (msg.arg1 == Constants.SEND_DATA_ACTION_SET_DEVICE_STATUS) {
                        Log.i(TAG, "设置开关失败");
                        // A failed set command only clears the flag. The optimistic status already
                        // drawn stays until the next poll reports the real state.
                        isManual = false;
                    }
                    break;
                // 无网络
                case Constants.DEVICE_BLE_DISCONNECTED:
                    // Posted by the tap handlers when there is neither Bluetooth nor network.
                    ToastUtil.shortToast(DeviceStatusActivity.this, getResources().getString(R.string.device_ble_disconnected));
                    break;
            }
        }
    };

    /**
     * 资源数组转为资源ID数组
     */
    private int[] getRes(int array) {
        // Turns an array resource into its list of drawable ids for FrameAnimation.
        TypedArray typedArray = getResources().obtainTypedArray(array);
        int len = typedArray.length();
        int[] resid = new int[len];
        for (int i = 0; i < resid.length; i++) {
            // An entry that is not a resource gives -1.
            resid[i] = typedArray.getResourceId(i, -1);
        }
        // The TypedArray is recycled only after every id has been read, because reading after
        // recycle is not allowed.
        typedArray.recycle();
        return resid;
    }

    /**
     * 是否为手动操作
     */
    private boolean isManual = false;
    /**
     * MQTT设置设备电源状态
     *
     * @param deviceEntity 设备实体
     * @param value        值
     */
    private void setDeviceStatusByMqtt(final DeviceEntity deviceEntity, String value) {
        // Builds a power command with exactly one ParamsBean holding the given value, which may be
        // "On", "Off", "0", "1" or a multi-channel string such as "101".
        DevicePowerBean devicePowerBean = new DevicePowerBean(deviceEntity.getDeviceId(), MqttConfigure.deviceName);
        DevicePowerBean.ParamsBean paramsBean = new DevicePowerBean.ParamsBean();
        paramsBean.setPowerStatus(value);

        List<DevicePowerBean.ParamsBean> list = new ArrayList<>();
        list.add(paramsBean);
        devicePowerBean.setParams(list);

        // Success is ignored, because the screen was already updated when the user tapped.
        // Failures show a toast for the not-connected code or the send-failure code; any other
        // code is silent.
        mqttCommunication.setDevicePower(devicePowerBean, new MqttDeviceResponse() {
            @Override
            public void onSuccess(int count, String startTime) {
            }

            @Override
            public void onFailed(int count, String startTime) {

                if (count == Constants.MQTT_NOT_CONNECT) {
                    ToastUtil.shortToastForMqtt(DeviceStatusActivity.this, getResources().getString(R.string.mqtt_not_connect));
                }

                if (count == Constants.MQTT_SEND_MESSAGE_FAILURE) {
                    ToastUtil.shortToastForMqtt(DeviceStatusActivity.this, getResources().getString(R.string.mqtt_set_device_power_failure));
                }

            }
        });
    }

    /**
     * 重命名
     */
    public Dialog renameDevice(final Context context, final DeviceEntity deviceEntity, final String currentDeviceId, final Handler handler) {
        // The entity is stored back in MyApplication before the dialog opens.
        MyApplication.setDeviceEntity(deviceEntity);
        final Dialog saveDialog = new Dialog(context, R.style.MyDialogStyle);

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_rename, null);
        LinearLayout loadingLayout = view.findViewById(R.id.dialog_rename_view);
        final EditText etName = view.findViewById(R.id.et_name);
        TextView tvSave = view.findViewById(R.id.tv_name_save);

        etName.setText(deviceEntity.getName());

        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // TextUtils.isEmpty only checks for null or zero length, so a name made only of
                // spaces is accepted.
                if (TextUtils.isEmpty(etName.getText().toString())) {
                    ToastUtil.shortToast(context, context.getResources().getString(R.string.device_name_empty));
                } else {
                    // Kept in a field so that mHandler can put it in the title once the server
                    // reports success.
                    newName = etName.getText().toString();

                    // The timestamp and nonce are made once and used both inside the signed map
                    // and as separate request arguments, so the two always match.
                    final String dateTime = EncryptUtil.getDatetime();
                    final String signatureNonce = EncryptUtil.getSignatureNonce();

                    final String ID = currentDeviceId;
                    final String name = etName.getText().toString();

                    // The signature covers exactly these five keys; any extra parameter sent with
                    // the request is not part of it.
                    Map<String, Object> paraMap = new HashMap<>();
                    paraMap.put("datetime", dateTime);
                    paraMap.put("signature_nonce", signatureNonce);
                    paraMap.put("action", "UpdateDevice");
                    paraMap.put("device_id", ID);
                    paraMap.put("name", name);

                    final String sign = EncryptUtil.getSignature(paraMap);

                    ModifyDeviceDaoImpl modifyDeviceDao = new ModifyDeviceDaoImpl();
                    // The server's answer is posted to the given handler with arg1
                    // MODIFY_DEVICE_NAME. The title bar passes mHandler here.
                    modifyDeviceDao.postModifyDevice(Paths.appUrl, sign, dateTime, signatureNonce, "UpdateDevice", Constants.MODIFY_DEVICE_NAME, ID, "name", name, handler);

                    // The dialog closes as soon as the request is sent. The result is shown later
                    // by a toast in mHandler, not in the dialog.
                    saveDialog.dismiss();
                }

            }
        });

        // 定义Dialog布局和参数
        saveDialog.setCancelable(true);
        saveDialog.setCanceledOnTouchOutside(true);
        // Only the inner LinearLayout of the inflated view becomes the dialog content.
        saveDialog.setContentView(loadingLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        Window dialogWindow = saveDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The window is full width and as tall as its content, and it sits in the center of the
        // screen.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setAttributes(lp);
        //设置弹出窗口的动画
        dialogWindow.setWindowAnimations(R.style.PopWindowAnimStyle);

        // The dialog is shown here and also returned, so a caller can dismiss it itself.
        saveDialog.show();

        return saveDialog;
    }

    /**
     * 各路状态位取反
     */
    private String toggleStates(String datas) {
        // Flips every '1' to '0' and every '0' to '1' and keeps other characters; for example
        // "1x0" becomes "0x1". A null input gives an empty string.
        String result = "";
        if (datas != null && datas != "") {
            char[] chars = datas.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                if ('1' == chars[i]) {
                    chars[i] = '0';
                } else if ('0' == chars[i]) {
                    chars[i] = '1';
                }
            }
            result = String.valueOf(chars);
        }
        return result;
    }

    /**
     * 切换三路状态位
     *
     * @param position 0-总开，1-第一路,2-第二路,3-第三路
     */
    private String trebleChangeOrder(String datas, int position) {

        // Returns the new three-channel string for a tap. Positions outside 0 to 3 return the
        // input unchanged, and a null input returns "".
        String result = "";

        if (datas != null && datas != "") {
            char[] chars = datas.toCharArray();

            switch (position) {
                case 0:
                    // The master toggle reads deviceEntity's status, which is what every caller
                    // passes as datas. If any channel is on, all three are turned off ("010"
                    // becomes "000"); otherwise all three are turned on ("000" becomes "111").
                    if (deviceEntity.getDeviceStatus().contains("1")) {
                        chars[0] = '0';
                        chars[1] = '0';
                        chars[2] = '0';//--0关
                    } else {
                        chars[0] = '1';
                        chars[1] = '1';
                        chars[2] = '1';//--1开
                    }
                    break;
                case 1:
                    // A single-channel tap flips one index, and any character other than '1'
                    // becomes '1'. Every position writes to indexes up to 2, so the input must
                    // have at least three characters.
                    if (chars[0] == '1') {
                        chars[0] = '0';
                    } else {
                        chars[0] = '1';
                    }
                    break;
                case 2:
                    if (chars[1] == '1') {
                        chars[1] = '0';
                    } else {
                        chars[1] = '1';
                    }
                    break;
                case 3:
                    if (chars[2] == '1') {
                        chars[2] = '0';
                    } else {
                        chars[2] = '1';
                    }
                    break;
            }

            result = String.valueOf(chars);
        }
        return result;
    }

    /**
     * 切换排插（五路）状态位
     *
     * @param position 0-总开，1-第一路,2-第二路,3-第三路,4-第四路,5=USB
     */
    private String stripChangeOrder(String datas, int position) {

        // Works like trebleChangeOrder for five channels. It writes to indexes up to 4, so the
        // input must have at least five characters, and positions outside 0 to 5 return the input
        // unchanged.
        String newOrder = "";

        if (datas != null && datas != "") {

            Log.e(TAG, "order=" + datas);

            char[] chars = datas.toCharArray();

            switch (position) {
                case 0:
                    // Master: if any outlet is on, all five are turned off ("10000" becomes
                    // "00000"); if none is on, all five are turned on ("11111").
                    if (deviceEntity.getDeviceStatus().contains("1")) {
                        chars[0] = '0';
                        chars[1] = '0';
                        chars[2] = '0';//--0关
                        chars[3] = '0';
                        chars[4] = '0';//--0关
                    } else {
                        chars[0] = '1';
                        chars[1] = '1';
                        chars[2] = '1';//--1开
                        chars[3] = '1';
                        chars[4] = '1';//--1开
                    }
                    break;
                case 1:
                    if (chars[0] == '1') {
                        chars[0] = '0';
                    } else {
                        chars[0] = '1';
                    }
                    break;
                case 2:
                    if (chars[1] == '1') {
                        chars[1] = '0';
                    } else {
                        chars[1] = '1';
                    }
                    break;
                case 3:
                    if (chars[2] == '1') {
                        chars[2] = '0';
                    } else {
                        chars[2] = '1';
                    }
                    break;
                case 4:
                    if (chars[3] == '1') {
                        chars[3] = '0';
                    } else {
                        chars[3] = '1';
                    }
                    break;
                // Position 5 is the USB port, stored as the last character at index 4.
                case 5:
                    if (chars[4] == '1') {
                        chars[4] = '0';
                    } else {
                        chars[4] = '1';
                    }
                    break;
            }

            newOrder = String.valueOf(chars);

            Log.e(TAG, "newOrder=" + newOrder);
        }

        return newOrder;
    }

    /**
     * 数据监听
     */
    private void getMqttNotice(MQTTCommunication mqttCommunication) {
        // Registers one callback under TAG. The what code selects the result type the callback
        // casts to; only codes 20, 30 and 60 change the screen.
        Log.i(TAG, "开启下行数据监听");
        mqttCommunication.getDeviceNotice(new MqttCallBack() {
            @Override
            public void onResponse(int what, Object result) {
                Log.d(TAG, "which: " + what);

                // 设备信息
                if (what == 10) {
                    DeviceInfoResulte deviceInfoResulte = (DeviceInfoResulte) result;
                }

                // 设备状态
                if (what == 20) {
                    DeviceStatusResult deviceResult = (DeviceStatusResult) result;

                    // 设备状态
                    List<DeviceStatusResult.ParamsBean> list = deviceResult.getParams();

                    // Only the first entry's powerStatus is used. An empty or null list is only
                    // logged.
                    if (list != null && list.size() > 0) {
                        String deviceStatus = deviceResult.getParams().get(0).getPowerStatus();

                        // Messages whose source is not the current device id are ignored.
                        if (currentDeviceID.equals(deviceResult.getSource())) {
                            // Normalizes the value: "Off" or "0" is stored as "0", "On" or "1" as
                            // "1", and "x" is skipped. Anything else, for example a multi-channel
                            // "101", is stored as it is and redrawn.
                            if (deviceStatus.equals("Off") || deviceStatus.equals("0")) {
                                Log.i(TAG, "获取设备状态消息->设置关");
                                deviceEntity.setDeviceStatus("0");
                                MyApplication.setDeviceEntity(deviceEntity);
                                setStatusBg(deviceEntity.getDeviceStatus(), true);
                            } else if (deviceStatus.equals("On") || deviceStatus.equals("1")) {
                                Log.i(TAG, "获取设备状态消息->设置开");
                                deviceEntity.setDeviceStatus("1");
                                MyApplication.setDeviceEntity(deviceEntity);
                                setStatusBg(deviceEntity.getDeviceStatus(), true);
                            } else if (deviceStatus.equals("x")) {
                                Log.i(TAG, "获取设备状态消息->x未改变");
                            } else {
                                Log.i(TAG, "获取设备状态消息->" + deviceStatus);
                                deviceEntity.setDeviceStatus(deviceStatus);
                                MyApplication.setDeviceEntity(deviceEntity);
                                setStatusBg(deviceEntity.getDeviceStatus(), true);
                            }
                        }

                    } else {
                        Log.i(TAG, "获取设备状态消息->无设备");
                    }
                }

                // 设置电源状态的返回
                if (what == 30) {
                    // The result object is not read. The branch sets the cached "1" or "0" to
                    // itself, stores the entity again and redraws, so the screen shows whatever
                    // the tap set optimistically.
                    DevicePowerResult powerResult = (DevicePowerResult) result;
                    if ("1".equals(deviceEntity.getDeviceStatus())) {
                        deviceEntity.setDeviceStatus("1");
                    } else if ("0".equals(deviceEntity.getDeviceStatus())) {
                        deviceEntity.setDeviceStatus("0");
                    }
                    MyApplication.setDeviceEntity(deviceEntity);
                    setStatusBg(deviceEntity.getDeviceStatus(), true);
                }

                if (what == 40) {
                    DeviceTaskInfoResult deviceTaskInfoResult = (DeviceTaskInfoResult) result;

                }

                if (what == 41) {
                    DeviceTaskSetResult deviceTaskSetResult = (DeviceTaskSetResult) result;

                }

                if (what == 50) {
                    DeviceRestartInfoResult restartInfoResult = (DeviceRestartInfoResult) result;

                }

                // 设备通知
                if (what == 60) {
                    // Device notices are handled without the source check that what == 20 uses.
                    DeviceNotice deviceNotice = (DeviceNotice) result;
                    refreshDeviceStatus(deviceNotice, deviceEntity);
                }
            }
        }, TAG);
    }


    /**
     * 刷新设备状态
     *
     * @param powerResult  命令的返回结果
     * @param deviceEntity 设备实例
     */
    private void refreshDeviceStatus(DevicePowerResult powerResult, DeviceEntity deviceEntity) {
        // Uses the same mapping as the status branch. Only the "0" branch calls setStatusBg; the
        // other two update the entity and MyApplication and leave the view as it was until the
        // next redraw.
        Log.i(TAG, "主动接收消息");
        // 设备状态
        List<DevicePowerResult.ParamsBean> list = powerResult.getParams();
        if (list != null && list.size() > 0) {
            String deviceStatus = powerResult.getParams().get(0).getPowerStatus();
            if (deviceStatus.equals("Off") || deviceStatus.equals("0")) {
                Log.i(TAG, "主动接收消息->设置关");
                deviceEntity.setDeviceStatus("0");
                MyApplication.setDeviceEntity(deviceEntity);
                setStatusBg(deviceEntity.getDeviceStatus(), true);
            } else if (deviceStatus.equals("On") || deviceStatus.equals("1")) {
                Log.i(TAG, "主动接收消息->设置开");
                deviceEntity.setDeviceStatus("1");
                MyApplication.setDeviceEntity(deviceEntity);
            } else {
                Log.i(TAG, "主动接收消息->deviceStatus");
                deviceEntity.setDeviceStatus(deviceStatus);
                MyApplication.setDeviceEntity(deviceEntity);
            }
        } else {
            Log.i(TAG, "主动接收消息->无设备");
        }
    }


    /**
     * 刷新设备状态
     *
     * @param deviceNotice 命令的返回结果
     * @param deviceEntity 设备实例
     */
    private void refreshDeviceStatus(DeviceNotice deviceNotice, DeviceEntity deviceEntity) {
        // Maps "Off" or "0" to "0" and "On" or "1" to "1", and stores any other value as it is.
        // There is no "x" case here, so "x" is stored and passed to setStatusBg.
        Log.i(TAG, "被动接收消息");
        // 设备状态
        List<DeviceNotice.ParamsBean> list = deviceNotice.getParams();
        if (list != null && list.size() > 0) {
            String deviceStatus = deviceNotice.getParams().get(0).getPowerStatus();
            if (deviceStatus.equals("Off") || deviceStatus.equals("0")) {
                Log.i(TAG, "被动接收消息->设置关");
                deviceEntity.setDeviceStatus("0");
                MyApplication.setDeviceEntity(deviceEntity);
                setStatusBg(deviceEntity.getDeviceStatus(), true);
            } else if (deviceStatus.equals("On") || deviceStatus.equals("1")) {
                Log.i(TAG, "被动接收消息->设置开");
                deviceEntity.setDeviceStatus("1");
                MyApplication.setDeviceEntity(deviceEntity);
                setStatusBg(deviceEntity.getDeviceStatus(), true);
            } else {
                Log.i(TAG, "被动接收消息->deviceStatus");
                deviceEntity.setDeviceStatus(deviceStatus);
                MyApplication.setDeviceEntity(deviceEntity);
                setStatusBg(deviceEntity.getDeviceStatus(), true);
            }
        } else {
            Log.i(TAG, "被动接收消息->无设备");
        }
    }


    /**
     * Each switch tap sets isManual before it dispatches, while the timer and share taps do not.
     * The number passed is the position that trebleChangeOrder or stripChangeOrder flips.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 排插A
            case R.id.iv_device_status_switch_strip_A:
                isManual = true;
                stripHandleSwitch(1);
                break;
            // 排插B
            case R.id.iv_device_status_switch_strip_B:
                isManual = true;
                stripHandleSwitch(2);
                break;
            // 排插C
            case R.id.iv_device_status_switch_strip_C:
                isManual = true;
                stripHandleSwitch(3);
                break;
            // 排插D
            case R.id.iv_device_status_switch_strip_D:
                isManual = true;
                stripHandleSwitch(4);
                break;
            // 排插USB
            case R.id.iv_device_status_switch_strip_USB:
                isManual = true;
                stripHandleSwitch(5);
                break;
            // 排插总开
            case R.id.iv_device_status_switch_strip_main:
                isManual = true;
                stripHandleSwitch(0);
                break;

            // 三路A
            case R.id.iv_device_status_switch_treble_A:
                isManual = true;
                trebleHandleSwitch(1);
                break;
            // 三路B
            case R.id.iv_device_status_switch_treble_B:
                isManual = true;
                trebleHandleSwitch(2);
                break;
            // 三路C
            case R.id.iv_device_status_switch_treble_C:
                isManual = true;
                trebleHandleSwitch(3);
                break;

            // 三路总开
            case R.id.ll_device_status_switch_treble:
                // The three-way master is triggered from its whole layout, and position 0 toggles
                // all three channels together.
                isManual = true;
                trebleHandleSwitch(0);
                break;
            // 定时器
            case R.id.ll_device_status_timer:
            // All three layouts share one timer handler and one share handler, so the connection
            // gating is the same for every device type.
            case R.id.ll_device_status_timer_strip:
            case R.id.ll_device_status_timer_treble:
                // 处理Timer
                handleTimer();
                break;
            // 开关
            case R.id.ll_device_status_switch:
                isManual = true;
                // 处理Switch
                mianHandleSwitch();
                break;
            // 分享
            case R.id.ll_device_status_share:
            case R.id.ll_device_status_share_strip:
            case R.id.ll_device_status_share_treble:
                // 处理分享
                handleShare();
                break;
        }
    }
}

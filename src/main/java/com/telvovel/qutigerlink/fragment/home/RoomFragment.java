/*
 * Shows and keeps current the devices of one room (one placeId) in a two-column grid. When the
 * page becomes visible, it loads the user's devices from the server (own devices first, then
 * shared ones) or from the cached copy in MySharedPreferences, and keeps only those of this room.
 * It then starts a single-thread poll that, every 3000 ms, checks each device's Bluetooth link and
 * asks for its status over MQTT. HTTP replies, Bluetooth read replies and the poll's notices all
 * arrive as Messages on mHandler on the main thread, which updates the entities, the static status
 * caches and the adapter. The poll and the MQTT listener start when the page becomes visible and
 * are torn down when it becomes invisible.
 */
package com.telvovel.qutigerlink.fragment.home;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aliyun.alink.linksdk.channel.core.persistent.mqtt.MqttConfigure;
import com.inuker.bluetooth.library.BluetoothClient;
import com.telvovel.qutigerlink.R;
import com.telvovel.qutigerlink.activity.DeviceStatusActivity;
import com.telvovel.qutigerlink.adapter.RecyclerAdapter;
import com.telvovel.qutigerlink.api.Paths;
import com.telvovel.qutigerlink.application.MyApplication;
import com.telvovel.qutigerlink.bean.DeviceDisconnectSettingResult;
import com.telvovel.qutigerlink.bean.DeviceFirmwareResult;
import com.telvovel.qutigerlink.bean.DeviceInfoResulte;
import com.telvovel.qutigerlink.bean.DeviceNotice;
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
import com.telvovel.qutigerlink.controller.DaoController;
import com.telvovel.qutigerlink.daoimpl.GetDeviceDaoImpl;
import com.telvovel.qutigerlink.daoimpl.PersonalDaoImpl;
import com.telvovel.qutigerlink.db.MySharedPreferences;
import com.telvovel.qutigerlink.entity.DeviceEntity;
import com.telvovel.qutigerlink.event.TabSelectedEvent;
import com.telvovel.qutigerlink.fragment.BaseMainFragment;
import com.telvovel.qutigerlink.fragment.MainFragment;
import com.telvovel.qutigerlink.fragment.add.AddDeviceFragment;
import com.telvovel.qutigerlink.utils.ByteUtils;
import com.telvovel.qutigerlink.utils.DialogUtil;
import com.telvovel.qutigerlink.utils.EncryptUtil;
import com.telvovel.qutigerlink.utils.HandlerUtil;
import com.telvovel.qutigerlink.utils.LogUtil;
import com.telvovel.qutigerlink.utils.NetHelper;
import com.telvovel.qutigerlink.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import me.yokeyword.eventbusactivityscope.EventBusActivityScope;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 房间
 */
public class RoomFragment extends BaseMainFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Holds, per device id, the number of poll rounds since that device last answered over MQTT.
     * It is static, so every room page shares it and it survives page instances. Each poll round
     * raises it, a status reply in getMqttNotice sets it back to 0, and a value of 4 or more marks
     * the device as not answering.
     */
    private static Map<String, Integer> mqttTimeMap = new HashMap<>();
    /**
     * Holds the last known switch status per device id; it is static and shared by all room pages.
     * Bluetooth reads and MQTT replies fill it. Freshly loaded entities, and entries still holding
     * the placeholder "x", copy their status from it, so a reload keeps the status already seen.
     */
    private static Map<String, String> statusMap = new HashMap<>();

    private SwipeRefreshLayout mRefreshLayout;

    private View rootView;

    /**
     * These come from the arguments set in newInstance and are read in onCreate; placeId selects
     * which entries of deviceList belong to this page.
     */
    private String placeId;
    private String name;
    private int index;

    /**
     * onCreate extends this with the room name and placeId, making it unique per room page.
     * Besides logging, it is the key under which this page adds and removes its MQTT notice
     * listener.
     */
    private String TAG = RoomFragment.class.getSimpleName();
    private LinearLayout topAddDeviceLL;
    private LinearLayout deviceListLL;

    /**
     * Subset of deviceList whose placeId matches this page, rebuilt by getPlaceDeviceList. It
     * holds the same DeviceEntity objects as deviceList, so setting a status on an entry here also
     * changes the entry that refreshListView persists.
     */
    private List<DeviceEntity> placeDeviceList;//当前房间设备列表
    private RecyclerView recycler_device;
    private String deviceAddress;
    private MySharedPreferences mySharedPreferences;
    /**
     * All devices of the user, own devices first and then shared ones, as loaded from the server
     * or from the cached "deviceEntityList" preference.
     */
    private List<DeviceEntity> deviceList;
    /**
     * This list and the seven below are parallel. getDeviceList resets them together, and each
     * reply handler appends one entry per device to every one of them in the same order, so index
     * i names the same device in all eight. Each is written to preferences under its own key after
     * a reply.
     */
    private List<String> deviceIdList;//所有设备id
    private List<String> deviceSecretList;//所有设备秘钥
    private List<String> deviceNameList;//所有设备名字
    private List<String> autoRestartList;//所有设备断网自动重启
    private List<String> autoPowerOffList;//所有设备定时关机
    private List<String> iotServierList;//所有服务平台
    private List<String> userIdList;//所有用户id
    private List<String> deviceTimeList;//所有设备时间戳
    private BluetoothClient mClient;
    private RecyclerAdapter recyclerAdapter;
    private DeviceEntity deviceEntity;
    private int REQUEST_CODE = 1;
    private DeviceEntity currentDevice;
    private int currentIndex;
    private RelativeLayout rl_home_no_device;
    private ListView deviceLV;
    private ImageView iv_no_device;
    private TextView tv_home_add_device;
    /**
     * Single-thread scheduler that runs the poll in connectBle; it is null whenever no poll is
     * running, which connectBle checks so it never starts a second one.
     */
    private ScheduledExecutorService executorService;//Scheduled 线程池
    /**
     * Fetched again from MQTTCommunication.getInstance each time the page becomes visible; the
     * poll reads its connection state and sends status queries through it.
     */
    private MQTTCommunication mqttCommunication;
    /**
     * Collects the ids of shared devices found in share replies.
     */
    private List<String> shareList = new ArrayList<>();//用于记录用户共享设备列表
    private boolean isDeleteDevice;//删除操作的设备是不是共享设备
    /**
     * Holds the ids of devices whose auto_power_off is not "0", and autoPowerOffMap holds that
     * value per id. Only the own-device reply clears both, so the shared-device reply appends to
     * what the own-device reply collected.
     */
    private List<String> autoPowerOffOpenList = new ArrayList<>();//所有开启自动关机设备
    private Map<String, String> autoPowerOffMap = new HashMap<>();//开启自动关机设备的Map
    private boolean needFresh;
    /**
     * Maps each shared device id to the "id" of its share record, which is also set on the entity.
     */
    private Map<String, String> shareIdMap = new HashMap<>();//用于记录用户共享Id
    private Dialog loadingDialog;

    private String iotServer;
    /**
     * Counts consecutive wifi reads that could not be decoded, across all devices of this page;
     * any decodable read resets it to 0.
     */
    private int wifiCount = 0;
    private boolean action;
    /**
     * Poll timing in milliseconds: the first round runs at once, then one round every
     * queryStatusPer. queryDevicePer is the timeout given to the loading dialog during a
     * pull-to-refresh.
     */
    private int queryStatusDelay = 0;//第一次查询延迟
    private int queryStatusPer = 3000;
    private int queryDevicePer = 10000;
    private List<Integer> deviceStatusList;
    private List<Integer> wifiStatusList;
    /**
     * onRefresh posts this to stop the refresh spinner after 10 s; it is kept so stopRefreshing
     * can cancel it when the data arrive first.
     */
    private Runnable reFreshRunnuble;
    /**
     * Set when an MQTT send fails with error "4201". The next poll round sees it, clears it and
     * skips the whole round, so each such failure drops one round only.
     */
    private boolean isOver = false;

    /**
     * 刷新设备adapter点击事件
     */
    private RecyclerAdapter.OnItemClickListener MyItemClickListener = new RecyclerAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, RecyclerAdapter.ViewName holderView, int position) {
            // Only a tap on the control area of a card opens the device; taps elsewhere on the
            // item are ignored, and long presses do nothing.
            if (view.getId() == R.id.ll_device_goto_control) {
                handleItem(position);
            }
        }

        @Override
        public void onItemLongClick(View view, RecyclerAdapter.ViewName holderView, int position) {

        }
    };


    /**
     * 创建房间fragment 传入房间id
     *
     * @param placeId   房间id
     * @param placeName 房间名字
     * @param index     用于选中的房间标记
     * @return
     */
    public static RoomFragment newInstance(String placeId, String placeName, int index) {
        // The room is passed in a Bundle rather than through constructor parameters, so the
        // framework can rebuild the fragment for the same room after recreation.
        Bundle args = new Bundle();
        args.putString("placeId", placeId);
        args.putString("name", placeName);
        args.putInt("index", index);
        RoomFragment fragment = new RoomFragment();
        fragment.setArguments(args);
        return fragment;
    }

    //处理网络请求、蓝牙及MQTT返回的消息
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        // Runs on the main looper, so every case may touch views and the adapter even when the
        // poll thread or a network callback sent the message. msg.what tells the source apart. For
        // Bluetooth reads and sends, msg.arg1 names the action, and the device address travels in
        // the data Bundle under "mac".
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                // Reply to getDeviceList with the user's own devices. Each entry is parsed into
                // the parallel lists, per-device preferences and a DeviceEntity, then the shared
                // devices are requested.
                case Constants.GET_DEVICE_REQUEST_SUCCESS: //全部设备
                    LogUtil.i(TAG, "获取设备返回的值-->>");
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    try {
                        // The server sends "success" as text, and only the exact string "true"
                        // counts. A missing key throws JSONException, which the catch below turns
                        // into the error toast and the empty-room panel.
                        boolean isSuccess = jsonObject.getString("success").equals("true");
                        if (isSuccess) {
                            JSONArray resultJSONA = jsonObject.getJSONArray("result");
                            // The power-off collections restart with every own-device reply; the
                            // share reply that follows only adds to them.
                            autoPowerOffOpenList.clear();
                            autoPowerOffMap.clear();
                            //取到设备列表
                            if (resultJSONA != null && resultJSONA.length() > 0) {
                                for (int i = 0; i < resultJSONA.length(); i++) {
                                    currentIndex = i;
                                    JSONObject jsonObjectDevice = (JSONObject) resultJSONA.get(i);
                                    String deviceId = jsonObjectDevice.getString("device_id");//设备Id
                                    deviceIdList.add(deviceId);
                                    String device_secret = jsonObjectDevice.getString("device_secret");//设备的对称秘钥
                                    // Each device's secrets are stored under the device id plus a
                                    // fixed suffix, so they can be looked up per device without
                                    // the lists.
                                    mySharedPreferences.setStringValue(deviceId + "device_secret", device_secret);
                                    String device_secret_us = jsonObjectDevice.getString("device_secret_us");//设备的非对称秘钥
                                    mySharedPreferences.setStringValue(deviceId + "device_secret_us", device_secret_us);
                                    deviceSecretList.add(device_secret);
                                    String name = jsonObjectDevice.getString("name");//名字具体到个人
                                    Log.i(TAG, "第" + i + "个设备的name为：" + name);
                                    deviceNameList.add(name);
                                    String auto_restart = jsonObjectDevice.getString("auto_restart");//具体到个人
                                    autoRestartList.add(auto_restart);
                                    String auto_power_off = jsonObjectDevice.getString("auto_power_off");
                                    // Stored per device under "DeviceAutoPowerOff " plus the id. A
                                    // value other than "0" also puts the device into the open list
                                    // and map, which are used after the share reply to pick one
                                    // app-wide value.
                                    mySharedPreferences.setStringValue("DeviceAutoPowerOff " + deviceId, auto_power_off);
                                    if (!"0".equals(auto_power_off)) {
                                        autoPowerOffOpenList.add(deviceId);
                                        autoPowerOffMap.put(deviceId, auto_power_off);
                                    }
                                    autoPowerOffList.add(auto_power_off);
                                    String place = jsonObjectDevice.getString("place");//具体到个人
                                    Log.i(TAG, "第" + i + "个设备的place为：" + place);

                                    String iot_server = jsonObjectDevice.getString("iot_server");
                                    Log.i(TAG, "第" + i + "个设备的iot_server为：" + iot_server);
                                    String type = jsonObjectDevice.getString("type");
                                    Log.i(TAG, "第" + i + "个设备的type为：" + type);
                                    Log.i(TAG, "currentIOTServer为：" + mySharedPreferences.getStringValue("IOTServer "));
                                    // The global "IOTServer " preference is filled only while it
                                    // is empty. The first device in the reply that names a
                                    // recognised server therefore decides it, and "Aliyun" is
                                    // stored as "0000". Later devices cannot change it until a
                                    // room with no devices clears it back to the empty string.
                                    if ("".equals(mySharedPreferences.getStringValue("IOTServer "))) {
                                        if ("0000".equals(iot_server) || "0000".equals(iot_server)) {
                                            mySharedPreferences.setStringValue("IOTServer ", iot_server);
                                        } else {
                                            if ("Aliyun".equals(iot_server)) {
                                                mySharedPreferences.setStringValue("IOTServer ", "0000");
                                            }
                                        }
                                    }
                                    // The locally stored device type wins over the server's. When
                                    // no local type exists, the reply's type is stored. When the
                                    // server's type differs, MyApplication.updateDeviceType is
                                    // called with the stored value and this handler.
                                    if ("".equals(mySharedPreferences.getStringValue(deviceId + "deviceType"))) {
                                        mySharedPreferences.setStringValue(deviceId + "deviceType", type);
                                    } else {
                                        if (!type.equals(mySharedPreferences.getStringValue(deviceId + "deviceType"))) {
                                            MyApplication.updateDeviceType(deviceId, mySharedPreferences.getStringValue(deviceId + "deviceType"), mHandler);
                                        }
                                    }
                                    iotServierList.add(iot_server);

                                    String user_id = jsonObjectDevice.getString("user_id");//所属个人用户的id
                                    userIdList.add(user_id);

                                    String device_time = jsonObjectDevice.getString("device_time");//设备连接时的时间戳
                                    deviceTimeList.add(device_time);
                                    // A status already seen for this id in statusMap is copied
                                    // onto the new entity, so the card does not fall back to an
                                    // unknown state after a reload.
                                    DeviceEntity deviceEntity = new DeviceEntity(deviceId, device_secret, name, auto_restart, auto_power_off,
                                            iot_server, user_id, device_time, place);
                                    if (statusMap.containsKey(deviceId)) {
                                        deviceEntity.setDeviceStatus(statusMap.get(deviceId));
                                    }
                                    deviceList.add(deviceEntity);
                                }
                            }
                            // The own-device list and the parallel lists are persisted before the
                            // share request goes out, so the cache holds the own devices even if
                            // that request fails.
                            mySharedPreferences.setDeviceEntityList("deviceEntityList", deviceList);
                            mySharedPreferences.setStringlist("deviceIdList", deviceIdList);
                            mySharedPreferences.setStringlist("deviceSecretList", deviceSecretList);
                            mySharedPreferences.setStringlist("deviceNameList", deviceNameList);
                            mySharedPreferences.setStringlist("deviceAutoRestartList", autoRestartList);
                            mySharedPreferences.setStringlist("deviceAutoPowerOffList", autoPowerOffList);
                            mySharedPreferences.setStringlist("deviceIotServerList", iotServierList);
                            mySharedPreferences.setStringlist("deviceUserIdList", userIdList);
                            mySharedPreferences.setStringlist("deviceTimeList", deviceTimeList);
                            // The share request is chained here. The room is drawn and the poll
                            // started only once its reply has been merged, in
                            // GET_DEVICE_SHARE_REQUEST_SUCCESS.
                            DaoController.getDeviceShare("user_id", mySharedPreferences.getStringValue("loginUserId"), mHandler);
                        } else {
                            // When success is not "true", loading ends, the error_message is shown
                            // and the room is left empty; the share request is not sent in this
                            // case.
                            DialogUtil.closeDialog(loadingDialog);
                            stopRefreshing();
                            String errorMessage = jsonObject.getString("error_message");
                            ToastUtil.shortToast(_mActivity, errorMessage);
                            showNoDeviceList();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        DialogUtil.closeDialog(loadingDialog);
                        stopRefreshing();
                        ToastUtil.shortToast(_mActivity, getResources().getString(R.string.server_field_error));
                        showNoDeviceList();
                    }

                    break;
                case Constants.GET_DEVICE_REQUEST_FAILURE: //全部设备
                    // With no server list, the page falls back to the copy cached by the last
                    // successful load and starts polling if this room has devices there. Otherwise
                    // it ends loading, shows the empty panel and stops any poll.
                    needFresh = true;
                    deviceList = mySharedPreferences.getDeviceEntityList("deviceEntityList");
                    getPlaceDeviceList();
                    if (placeDeviceList != null && placeDeviceList.size() > 0) {
                        connectBle();
                    } else {
                        DialogUtil.closeDialog(loadingDialog);
                        stopRefreshing();
                        showNoDeviceList();
                        destoryTimerQuery();
                    }

                    break;
                // Reply to the share request sent after the own-device reply. Its devices are
                // added after the own ones, then the room is drawn and polled.
                case Constants.GET_DEVICE_SHARE_REQUEST_SUCCESS: //共享设备
                    Log.i(TAG, "获取共享设备返回的值-->>");
                    JSONObject shareJsonObject = (JSONObject) msg.obj;
                    try {
                        boolean isSuccess = shareJsonObject.getString("success").equals("true");
                        if (isSuccess) {
                            JSONArray resultJSONA = shareJsonObject.getJSONArray("result");
                            //取到设备列表
                            if (resultJSONA != null && resultJSONA.length() > 0) {
                                for (int i = 0; i < resultJSONA.length(); i++) {
                                    JSONObject jsonObjectDevice = (JSONObject) resultJSONA.get(i);
                                    String deviceId = jsonObjectDevice.getString("device_id");//设备Id
                                    // Shared devices go into the same parallel lists and
                                    // deviceList as own devices, after them, so the index order
                                    // stays own devices first.
                                    deviceIdList.add(deviceId);
                                    String device_secret = jsonObjectDevice.getString("device_secret");//设备的对称秘钥
                                    mySharedPreferences.setStringValue(deviceId + "device_secret", device_secret);
                                    deviceSecretList.add(device_secret);
                                    String place = jsonObjectDevice.getString("place");//房间
                                    Log.i(TAG, "第" + i + "个设备的place为：" + place);
                                    String device_secret_us = jsonObjectDevice.getString("device_secret_us");//设备的非对称秘钥
                                    mySharedPreferences.setStringValue(deviceId + "device_secret_us", device_secret_us);
                                    String name = jsonObjectDevice.getString("name");//分享设备的名字
                                    Log.i(TAG, "第" + i + "个分享设备的name为：" + name);
                                    deviceNameList.add(name);
                                    String auto_restart = jsonObjectDevice.getString("auto_restart");//分享设备的断网自动重启
                                    Log.i(TAG, "第" + i + "个分享设备的断网自动重启为：" + auto_restart);
                                    autoRestartList.add(auto_restart);
                                    String auto_power_off = jsonObjectDevice.getString("auto_power_off");
                                    mySharedPreferences.setStringValue("DeviceAutoPowerOff " + deviceId, auto_power_off);
                                    if (!"0".equals(auto_power_off)) {
                                        autoPowerOffOpenList.add(deviceId);
                                        autoPowerOffMap.put(deviceId, auto_power_off);
                                    }
                                    Log.i(TAG, "第" + i + "个分享设备的充电保护为：" + auto_power_off);
                                    autoPowerOffList.add(auto_power_off);

                                    String iot_server = jsonObjectDevice.getString("iot_server");
                                    Log.i(TAG, "第" + i + "个分享设备的iot_server为：" + iot_server);

                                    iotServierList.add(iot_server);
                                    String type = jsonObjectDevice.getString("type");
                                    Log.i(TAG, "第" + i + "个分享设备的type为：" + type);
                                    if ("".equals(mySharedPreferences.getStringValue("IOTServer "))) {
                                        if ("0000".equals(iot_server) || "0000".equals(iot_server)) {
                                            mySharedPreferences.setStringValue("IOTServer ", iot_server);
                                        } else {
                                            if ("Aliyun".equals(iot_server)) {
                                                mySharedPreferences.setStringValue("IOTServer ", "0000");
                                            }
                                        }
                                    }
                                    // For shared devices the type is stored only when none is
                                    // known yet; unlike own devices, a server type that differs is
                                    // not sent back.
                                    if ("".equals(mySharedPreferences.getStringValue(deviceId + "deviceType"))) {
                                        mySharedPreferences.setStringValue(deviceId + "deviceType", type);
                                    }

                                    String userid = jsonObjectDevice.getString("user_id");//分享设备的 操作用户id
                                    String mainuserid = jsonObjectDevice.getString("main_user");//分享设备的 主用户id
                                    Log.i(TAG, "第" + i + "个分享设备的主用户Id为：" + mainuserid);
                                    // The main user id of a shared device is kept under
                                    // "shareDeviceUserId" plus the device id, while userIdList
                                    // gets the operating user instead.
                                    mySharedPreferences.setStringValue("shareDeviceUserId" + deviceId, mainuserid);

                                    userIdList.add(userid);

                                    String device_time = jsonObjectDevice.getString("device_time");//设备连接时的时间戳
                                    deviceTimeList.add(device_time);
                                    DeviceEntity deviceEntity = new DeviceEntity(deviceId, device_secret, name, auto_restart, auto_power_off,
                                            iot_server, userid, device_time, place);

                                    //下面两个属性用来区分共享设备和自有设备
                                    deviceEntity.setShare(true);
                                    shareList.add(deviceId);
                                    String id = jsonObjectDevice.getString("id");
                                    deviceEntity.setId(id);
                                    shareIdMap.put(deviceId, id);
                                    if (statusMap.containsKey(deviceId)) {//如果键中已存在key
                                        deviceEntity.setDeviceStatus(statusMap.get(deviceId));//更新最新设备操作状态
                                    }
                                    deviceList.add(deviceEntity);   //我的设备列表 与 共享列表一起添加
                                }
                                // The merged list is persisted only when the share reply contains
                                // at least one device; otherwise the cache written in the
                                // own-device step already holds everything.
                                mySharedPreferences.setDeviceEntityList("deviceEntityList", deviceList);
                                mySharedPreferences.setStringlist("deviceIdList", deviceIdList);
                                mySharedPreferences.setStringlist("deviceSecretList", deviceSecretList);
                                mySharedPreferences.setStringlist("deviceNameList", deviceNameList);
                                mySharedPreferences.setStringlist("deviceAutoRestartList", autoRestartList);
                                mySharedPreferences.setStringlist("deviceAutoPowerOffList", autoPowerOffList);
                                mySharedPreferences.setStringlist("deviceIotServerList", iotServierList);
                                mySharedPreferences.setStringlist("deviceUserIdList", userIdList);
                                mySharedPreferences.setStringlist("deviceTimeList", deviceTimeList);
                            }
                            // One app-wide "DeviceAutoPowerOff " value is kept: the setting of the
                            // first device, in reply order, with auto power off on, or "0" if
                            // there is none. Example: with device A at "0" and B at "30", the key
                            // gets "30". When two or more devices have it on, the first one's
                            // value is kept and the warning toast below is shown.
                            if (autoPowerOffOpenList.size() > 0) {
                                mySharedPreferences.setStringValue("DeviceAutoPowerOff ", autoPowerOffMap.get(autoPowerOffOpenList.get(0)));
                            } else {
                                mySharedPreferences.setStringValue("DeviceAutoPowerOff ", "0");
                            }
                            if (autoPowerOffOpenList.size() > 1) {
                                ToastUtil.shortToast(_mActivity, getResources().getString(R.string.main_device_auto_power_off_warn));
                            }
                            // The room list is rebuilt from the merged deviceList. The
                            // LinkedHashSet drops repeated entries, as judged by DeviceEntity's
                            // equals and hashCode, and keeps the first occurrence of each in
                            // order.
                            getPlaceDeviceList();
                            if (placeDeviceList != null && placeDeviceList.size() > 0) {
                                LinkedHashSet setPlaceDeviceList = new LinkedHashSet(placeDeviceList);
                                placeDeviceList.clear();
                                placeDeviceList.addAll(setPlaceDeviceList);
                                DialogUtil.closeDialog(loadingDialog);
                                stopRefreshing();
                                showDeviceList();
                                // The room list is handed to the adapter in full (type 0) before
                                // connectBle starts the poll, whose updates then go item by item.
                                refreshListView(0);
                                connectBle();
                            } else {
                                DialogUtil.closeDialog(loadingDialog);
                                stopRefreshing();
                                // A room without devices clears the global "IOTServer "
                                // preference, so the next load takes it again from the first
                                // device.
                                mySharedPreferences.setStringValue("IOTServer ", "");
                                showNoDeviceList();
                                destoryTimerQuery();
                            }
                        } else {
                            // When the share request reports failure, the own devices already in
                            // deviceList are still shown and polled. The share error_message
                            // appears only if the room then has no devices.
                            getPlaceDeviceList();
                            if (placeDeviceList != null && placeDeviceList.size() > 0) {
                                LinkedHashSet setPlaceDeviceList = new LinkedHashSet(placeDeviceList);
                                placeDeviceList.clear();
                                placeDeviceList.addAll(setPlaceDeviceList);
                                showDeviceList();
                                connectBle();
                            } else {
                                DialogUtil.closeDialog(loadingDialog);
                                stopRefreshing();
                                String errorMessage = shareJsonObject.getString("error_message");
                                ToastUtil.shortToast(_mActivity, errorMessage);
                                mySharedPreferences.setStringValue("IOTServer ", "");
                                showNoDeviceList();
                                destoryTimerQuery();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A malformed share reply only produces the error toast; the room list is
                        // not rebuilt in this branch.
                        ToastUtil.shortToast(_mActivity, getResources().getString(R.string.server_field_error));
                    }
                    break;
                case Constants.GET_DEVICE_SHARE_REQUEST_FAILURE:
                    // The own-device list was already cached in the previous step; this branch
                    // only ends the loading state and reports the network error.
                    DialogUtil.closeDialog(loadingDialog);
                    stopRefreshing();
                    ToastUtil.shortToast(_mActivity, _mActivity.getResources().getString(R.string.internet_error_text));
                    break;
                case Constants.MODIFY_DEVICE_REQUEST_SUCCESS:
                    // Only replies to the type update started during the own-device parse are
                    // handled; they are logged and do not change the list.
                    if (msg.arg1 == Constants.MODIFY_DEVICE_TYPE) {
                        JSONObject updateDevicejo = (JSONObject) msg.obj;
                        Log.i(TAG, "更新设备类型：" + msg.obj);
                        try {
                            if (updateDevicejo.getString("success").equals("true")) {
                                Log.i(TAG, "更新设备类型成功");
                            } else {
                                Log.i(TAG, "更新设备类型失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.i(TAG, "更新设备类型成功");
                        }
                    }

                    break;
                case Constants.MODIFY_DEVICE_REQUEST_FAILURE:
                    DialogUtil.closeDialog(loadingDialog);
                    if (msg.arg1 == Constants.MODIFY_DEVICE_TYPE) {
                        Log.i(TAG, "更新设备类型失败");
                    }
                    break;
                case Constants.MQTT_GET_NOTICE_DEVICE_STATUS:

                    // Status results delivered as a message are applied with the same rules as the
                    // MQTT listener's status replies.
                    refreshDeviceStatus((DeviceStatusResult) msg.obj);
                    break;
                case Constants.DEVICE_BLE_DISCONNECTED://蓝牙连接失败
                    ToastUtil.shortToast(_mActivity, _mActivity.getResources().getString(R.string.device_ble_disconnected));
                    break;
                case Constants.BLE_OR_INTERNET_DISCONNECTED:
                    // The poll sends this when a device has no Bluetooth link or no internet. The
                    // entity has already been changed, so only a redraw item by item is needed.
                    refreshListView(1);
                    break;
                case Constants.READ_DATA_SUCCESS://获取wifi状态或设备状态成功
                    // Wifi read reply. A first byte of 0x02 gives the type "02" and marks the
                    // framed format: exactly 5 bytes count as wifi not connected (1), more than 5
                    // as connected (0), and 2 to 4 bytes leave -1. Example: a 5-byte frame
                    // starting with 0x02 gives 1. A reply of one byte or less goes to
                    // BleActionController.wifiStatusInt instead.
                    if (msg.arg1 == Constants.READ_DATA_ACTION_WIFI_STATUS) {
                        byte[] data = (byte[]) msg.obj;//获取返回的字节数组
                        Bundle bundle = msg.getData();
                        String address = bundle.getString("mac");

                        //wifi
                        int wifi = -1;
                        if (data.length > 1) {
                            String type = "";
                            int byte1 = (0x00) & (data[0] & 0xFF);
                            if (byte1 < 16) {
                                type = "0" + Integer.toHexString(data[0] & 0xFF);
                            } else {
                                type = Integer.toHexString(data[0] & 0xFF);
                            }
                            if ("02".equals(type)) {
                                String wifiStatusOrigin = ByteUtils.toHexString(data);
                                Log.i(TAG, address + "新版协议wifi状态的完整数据为：" + wifiStatusOrigin);
                                if (data.length == 5) {
                                    wifi = 1;
                                }
                                if (data.length > 5) {
                                    wifi = 0;
                                }
                            }
                        } else {
                            //wifi状态  1未连接，0已连接
                            wifi = BleActionController.wifiStatusInt(data);
                        }
                        // The SSID is taken from the same bytes. When the third character of the
                        // device's stored type is "1", the first four characters of the name are
                        // dropped before storing it.
                        String wifiName = BleActionController.wifiStatusSsid(data);
                        //当设备类型占前两位且第三位为1，那么wifi的前四位是type，要去除。
                        if ("1".equals(mySharedPreferences.getStringValue(address + "deviceType").substring(2, 3))) {
                            wifiName = wifiName.substring(4);
                        }
                        // The value stored under the address plus "wifi" is the SSID only while
                        // connected; any other result stores the empty string.
                        if (wifi == 0) mySharedPreferences.setStringValue(address + "wifi", wifiName);
                        else mySharedPreferences.setStringValue(address + "wifi", "");
                        Log.i(TAG, address + "wifi状态-->" + wifi + ",当前wifi名-->" + wifiName);

                        // The per-device int preference is 0 after the device answered over MQTT
                        // (set in getMqttNotice) and 1 while it is new or not answering. A device
                        // that answers over MQTT is therefore shown as online, whatever the
                        // Bluetooth wifi read says.
                        if (mySharedPreferences.getIntValue(address) == 0) {
                            //判断是否重置
                            wifi = 0;
                        }
                        // An undecodable reading marks the device offline only after more than
                        // three in a row: the fourth consecutive -1 sets wifi status 1. The
                        // counter is shared, so readings from different devices add up together.
                        if (wifi == -1) {
                            //异常
                            wifiCount += 1;
                            if (wifiCount > 3) {
                                for (int i = 0; i < placeDeviceList.size(); i++) {
                                    if (placeDeviceList.get(i).getDeviceId().equals(address)) {
                                        placeDeviceList.get(i).setDeviceWifiStatus(1);
                                        placeDeviceList.set(i, placeDeviceList.get(i));
                                        refreshListView(1);
                                        break;
                                    }
                                }
                            }
                        } else {
                            wifiCount = 0;
                            for (int i = 0; i < placeDeviceList.size(); i++) {
                                if (placeDeviceList.get(i).getDeviceId().equals(address)) {
                                    placeDeviceList.get(i).setDeviceWifiStatus(wifi);
                                    placeDeviceList.set(i, placeDeviceList.get(i));
                                    refreshListView(1);
                                    break;
                                }
                            }
                        }
                    } else if (msg.arg1 == Constants.READ_DATA_ACTION_QUERY) {
                        //自动刷新信息
                        byte[] data = (byte[]) msg.obj;//获取返回的字节数组
                        Bundle bundle = msg.getData();
                        String address = bundle.getString("mac");
                        // Switch status read. A first byte of 0x03 gives the type "03" and marks
                        // the framed format, whose payload starts after four header bytes and is
                        // turned into hex text; for example, a 6-byte frame gives a 2-byte
                        // payload. A one-byte reply is its unsigned value in decimal, so 0x01
                        // becomes "1". In every other case the placeholder "x" stays.
                        String type = "";
                        String deviceStatus = "x";
                        if (data.length > 1) {
                            int byte1 = (0x00) & (data[0] & 0xFF);
                            if (byte1 < 16) {
                                type = "0" + Integer.toHexString(data[0] & 0xFF);
                            } else {
                                type = Integer.toHexString(data[0] & 0xFF);
                            }
                            if ("03".equals(type)) {
                                String deviceStatusOrigin = ByteUtils.toHexString(data);
                                Log.i(TAG, address + "新版协议开关状态的完整数据为：" + deviceStatusOrigin);

                                byte[] statusBytes = new byte[data.length - 4];
                                System.arraycopy(data, 4, statusBytes, 0, data.length - 4);
                                deviceStatus = ByteUtils.toHexStringValue(statusBytes);
                            }
                        } else {
                            deviceStatus = String.valueOf(data[0] & 0xFF);
                        }

                        Log.i(TAG, address + "开关状态-->" + deviceStatus);

                        // When nothing was decoded, the whole handleMessage returns, so the card
                        // keeps its previous status instead of showing an unknown one.
                        if ("x".equals(deviceStatus) || "".equals(deviceStatus)) {
                            return;
                        }
                        for (int i = 0; i < placeDeviceList.size(); i++) {
                            if (placeDeviceList.get(i).getDeviceId().equals(address)) {
                                //获取到设备状态存入map
                                statusMap.put(address, deviceStatus);
                                placeDeviceList.get(i).setDeviceStatus(deviceStatus);
                                placeDeviceList.set(i, placeDeviceList.get(i));
                                //刷新列表数据
                                refreshListView(1);
                                break;
                            }
                        }
                    }

                    break;
                case Constants.READ_DATA_FAILED: //获取设备状态失败
                    // Any failed Bluetooth read also ends the pull-to-refresh spinner; the device
                    // list is left unchanged.
                    stopRefreshing();

                    int bleCode = msg.arg1;
                    if (bleCode == Constants.READ_DATA_ACTION_QUERY) {
                        Log.i(TAG, "查询设备信息失败-->");
                    } else if (bleCode == Constants.READ_DATA_ACTION_WIFI_STATUS) {//读取wifi状态失败
                        Log.i(TAG, "读取wifi状态失败-->");
                    }
                    break;

                case Constants.GET_PUSH_MESSAGE_REQUEST://查询是否有新消息
                    mySharedPreferences.getBooleanValue("hasNew");
                    break;
                case Constants.PERSONAL_REQUEST_SUCCESS:
                    JSONObject regionJsonObject = (JSONObject) msg.obj;
                    try {
                        if (regionJsonObject.getString("success").equals("true")) {
                            Log.i(TAG, "修改region成功");
                        } else {
                            String errorMessage = regionJsonObject.getString("error_message");
                            Log.i(TAG, "修改region失败: " + errorMessage);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case Constants.PERSONAL_REQUEST_FAILURE:
                    Log.i(TAG, "修改region失败");
                    break;
                case Constants.SEND_DATA_FAILED:
                    // A failed Bluetooth send ends loading and is only logged; no entity changes.
                    DialogUtil.closeDialog(loadingDialog);
                    stopRefreshing();
                    int resultCode = msg.arg1;
                    if (resultCode == Constants.SEND_DATA_ACTION_WIFI_STATUS) {
                        Log.i(TAG, "获取wifi状态失败！");
                    } else if (resultCode == Constants.SEND_DATA_ACTION_SET_DEVICE_STATUS) {
                        Log.i(TAG, "设置设备开关失败");

                    }
                    break;
                case Constants.SEND_DATA_SUCCESS:
                    int resCode = msg.arg1;
                    if (resCode == Constants.SEND_DATA_ACTION_SET_DEVICE_STATUS) {
                        Log.i(TAG, "设置开关成功，刷新页面");

                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The room identity comes only from the arguments set in newInstance, so the fragment has
        // to be created through it.
        placeId = getArguments().getString("placeId");
        name = getArguments().getString("name");
        index = getArguments().getInt("index");
        // Appending name and placeId gives each room page its own TAG, which is also its MQTT
        // listener key.
        TAG = TAG + name;
        TAG = TAG + placeId;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept across onCreateView calls and reused; onDestroyView detaches
        // it from its old parent so it can be attached again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_room_pager, container, false);
        }
        // Registered here and unregistered in onDestroyView, so the subscription follows the
        // view's lifetime.
        EventBusActivityScope.getDefault(_mActivity).register(this);
        initView(rootView);
        initData();
        return rootView;
    }

    private void initView(View rootView) {
        mRefreshLayout = rootView.findViewById(R.id.refresh_layout);
        recycler_device = rootView.findViewById(R.id.recycler_device);
        rl_home_no_device = rootView.findViewById(R.id.rl_room_no_device);
        iv_no_device = rootView.findViewById(R.id.iv_no_device);
        tv_home_add_device = rootView.findViewById(R.id.tv_room_add_device);
        tv_home_add_device.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ListFragment) getParentFragment()).startBrotherFragment(AddDeviceFragment.newInstance(placeId));
            }
        });
        mRefreshLayout.setOnRefreshListener(this);
    }

    private void initData() {
        mySharedPreferences = MySharedPreferences.getInstance(_mActivity);
        // One BluetoothClient per page; the poll uses it for connection checks, reads and
        // searches.
        mClient = new BluetoothClient(_mActivity);
        // From API 23 on, Bluetooth scanning needs a location permission granted at run time, so
        // it is requested here when missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //判断是否有定位权限，6.0以上才有该权限校验
            if (ContextCompat.checkSelfPermission(_mActivity,
                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(_mActivity,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                        12);
                ActivityCompat
                        .shouldShowRequestPermissionRationale(_mActivity,
                                Manifest.permission.READ_CONTACTS);

            }
        }
    }


    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
    }

    //    销毁定时器轮询
    private void destoryTimerQuery() {
        // shutdownNow interrupts a running round, and its Thread.sleep then throws
        // InterruptedException, which the poll's catch treats as a normal stop. Setting the field
        // to null lets connectBle start a new poll later.
        if (executorService != null) {
            executorService.shutdownNow();
            executorService = null;
        }
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads from the server only when a network is present. The loading
        // dialog gets queryDevicePer (10000 ms), and the spinner is stopped after 10 s in case no
        // reply arrives.
        if (NetHelper.IsHaveInternet(_mActivity)) {
            loadingDialog = DialogUtil.createLoadingDialogOT(_mActivity, queryDevicePer, getResources().getString(R.string.searching_dialog_error));
            getDeviceList();
            reFreshRunnuble = new Runnable() {
                @Override
                public void run() {
                    if (mRefreshLayout.isRefreshing()) {
                        mRefreshLayout.setRefreshing(false);
                    }
                }
            };
            mRefreshLayout.postDelayed(reFreshRunnuble, 10000);
        } else {
            stopRefreshing();
            ToastUtil.shortToast(_mActivity, _mActivity.getResources().getString(R.string.no_internet));
        }

    }

    /**
     * Stops the spinner and cancels the pending 10-second stopper, so the next onRefresh starts
     * with a fresh timer; when nothing is pending, it does nothing.
     */
    public void stopRefreshing() {
        if (mRefreshLayout.isRefreshing()) {
            mRefreshLayout.setRefreshing(false);
        }
        if (reFreshRunnuble != null) {
            mRefreshLayout.removeCallbacks(reFreshRunnuble);
            reFreshRunnuble = null;
        }
    }

    private void handleAddDevice() {
        ((MainFragment) getParentFragment()).switchTab(MainFragment.SECOND);
    }

    /**
     * 获取全部设备列表
     */
    private void getDeviceList() {
        // All lists are replaced before the request because the reply handlers only append;
        // reusing them would duplicate every device on each refresh.
        deviceList = new ArrayList<>();
        placeDeviceList = new ArrayList<>();
        deviceIdList = new ArrayList<>();
        deviceSecretList = new ArrayList<>();
        deviceNameList = new ArrayList<>();
        autoRestartList = new ArrayList<>();
        autoPowerOffList = new ArrayList<>();
        iotServierList = new ArrayList<>();
        userIdList = new ArrayList<>();
        deviceTimeList = new ArrayList<>();
        // The request is signed over datetime, nonce, action and user id, and the same four values
        // are sent next to the sign, so both must come from these locals.
        String dateTime = EncryptUtil.getDatetime();
        String signatureNonce = EncryptUtil.getSignatureNonce();
        String loginUserId = mySharedPreferences.getStringValue("loginUserId");
        String action = "GetDevice";
        Map<String, Object> signParams = new HashMap<String, Object>();//用来 获取sign
        signParams.put("datetime", dateTime);
        signParams.put("signature_nonce", signatureNonce);
        signParams.put("action", action);
        signParams.put("user_id", loginUserId);
        String sign = EncryptUtil.getSignature(signParams);
        new GetDeviceDaoImpl().postGetDevice(Paths.appUrl, sign, dateTime,
                signatureNonce, action, loginUserId, mHandler);
    }

    private void showDeviceList() {
        // The grid lives inside the refresh layout, so the grid and the empty-room panel are shown
        // one at a time.
        rl_home_no_device.setVisibility(View.GONE);
        mRefreshLayout.setVisibility(View.VISIBLE);
    }

    private void showNoDeviceList() {
        rl_home_no_device.setVisibility(View.VISIBLE);
        mRefreshLayout.setVisibility(View.GONE);
    }

    /* 连接蓝牙
     *    循环查询当前列表中Ble设备状态，并分别获取相应各自的数据。
     * */
    private void connectBle() {
        // Only while the list is on screen: a late reply must not start the poll behind another screen.
        if (executorService == null && isResumed()) {
            // With one thread, poll rounds never overlap: scheduleAtFixedRate starts the next
            // round only after the previous one finishes. A slow round (300 ms per device plus the
            // Bluetooth calls) just delays the next one.
            executorService = new ScheduledThreadPoolExecutor(1);
            executorService.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (isOver) {
                            isOver = false;
                            Log.w(TAG, "跳过本次轮询!");
                            return;
                        }
                        HandlerUtil.sendMessage(Constants.GET_PUSH_MESSAGE_REQUEST, mHandler);
                        //未连接设备mac列表
                        List<String> bleDisconnectList = new ArrayList<>();
                        // For each device of the room, the round records the Bluetooth state; when
                        // a link exists, it reads switch and wifi status over Bluetooth, whose
                        // replies come back as READ_DATA messages. Then, when online, it queries
                        // over MQTT.
                        if (placeDeviceList != null && placeDeviceList.size() > 0) {
                            for (int i = 0; i < placeDeviceList.size(); i++) {
                                DeviceEntity deviceEntity = placeDeviceList.get(i);
                                if (deviceEntity == null) {
                                    Log.i(TAG, "当前设备不存在");
                                    return;
                                }
                                String deviceAddress = deviceEntity.getDeviceId();

                                // A connect status of 0 is treated as no Bluetooth link, and such
                                // devices are collected for the search step after the loop.
                                int state = mClient.getConnectStatus(deviceAddress);
                                if (state == 0) {
                                    Log.i(TAG, "蓝牙未连接：" + deviceAddress);
                                    deviceEntity.setDeviceBleStatus(false);
                                    placeDeviceList.set(i, deviceEntity);
                                    HandlerUtil.sendMessage(Constants.BLE_OR_INTERNET_DISCONNECTED, null, mHandler);
                                    bleDisconnectList.add(deviceAddress);
                                } else {
                                    Log.i(TAG, "蓝牙已连接：" + deviceAddress);
                                    deviceEntity.setDeviceBleStatus(true);
                                    placeDeviceList.set(i, deviceEntity);
                                    BleActionController.getDeviceStatus(mClient, deviceAddress, mHandler);
                                    BleActionController.getWifiStatus(mClient, deviceAddress, mHandler);
                                }
                                if (NetHelper.IsHaveInternet(_mActivity)) {
                                    DeviceStatusBean deviceStatusBean = new DeviceStatusBean(deviceEntity.getDeviceId(), MqttConfigure.deviceName);
                                    // While MQTT is connected, each round raises the device's
                                    // count in mqttTimeMap before asking for its status. The
                                    // reply, if one comes, arrives through the listener from
                                    // getMqttNotice and resets the count to 0.
                                    if (mqttCommunication.getMqttStatus()) {
                                        if (mqttTimeMap != null && mqttTimeMap.containsKey(deviceAddress)) {
                                            int mqttCount = mqttTimeMap.get(deviceAddress);
                                            Log.d(TAG, deviceAddress + "count: " + mqttCount);
                                            // Example at 3000 ms per round: after a reply sets the
                                            // count to 0, rounds one to four raise it to 1, 2, 3
                                            // and 4. The fifth round sees 4 and flags the device,
                                            // also marking it offline if it has no Bluetooth link.
                                            // The count keeps rising until a reply arrives.
                                            if (mqttCount >= 4) {
                                                mySharedPreferences.setIntValue(deviceAddress, 1);
                                                if (mClient.getConnectStatus(deviceAddress) == 0) {
                                                    deviceEntity.setDeviceBleStatus(false);
                                                    deviceEntity.setDeviceWifiStatus(1);
                                                    placeDeviceList.set(i, deviceEntity);
                                                    HandlerUtil.sendMessage(Constants.BLE_OR_INTERNET_DISCONNECTED, placeDeviceList, mHandler);
                                                }
                                                Log.d(TAG, deviceAddress + "MQTT未响应");
                                            }

                                            // A count of 0 means a reply came since the last
                                            // round. It is written as 1 and then raised from 0, so
                                            // the round still ends with 1.
                                            if (mqttCount == 0) {
                                                mqttTimeMap.put(deviceAddress, 1);
                                            }
                                            mqttCount++;
                                            mqttTimeMap.put(deviceAddress, mqttCount);
                                        } else {
                                            Log.d(TAG, "新添加设备" + deviceAddress);
                                            // A device not yet counted starts at 1 and is marked
                                            // as not answering (preference 1) until its first
                                            // reply.
                                            mqttTimeMap.put(deviceAddress, 1);
                                            mySharedPreferences.setIntValue(deviceAddress, 1);
                                        }
                                        mqttCommunication.getDeviceStatus(deviceStatusBean, new MqttDeviceResponse() {

                                            @Override
                                            public void onFailed(int what, String error) {
                                                // Any failed query marks the device as not
                                                // answering. Without a Bluetooth link, its wifi
                                                // status on the entity also becomes 1, which shows
                                                // on the next redraw.
                                                mySharedPreferences.setIntValue(deviceAddress, 1);
                                                if (mClient.getConnectStatus(deviceAddress) == 0) {
                                                    deviceEntity.setDeviceWifiStatus(1);
                                                }
                                                if (what == Constants.MQTT_NOT_CONNECT) {
                                                    Log.i(TAG, "Mqtt未连接：" + deviceAddress);
                                                }
                                                if (what == Constants.MQTT_SEND_MESSAGE_FAILURE) {
                                                    Log.i(TAG, "Mqtt发送请求失败：" + deviceAddress);
                                                    // The error text is trimmed before comparing; only
                                                    // "4201" makes the next poll round be skipped.
                                                    if ("4201".equals(error.trim())) {
                                                        Log.w(TAG, "正在推送的任务过多!");
                                                        isOver = true;
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onSuccess(int what, String response) {

                                            }
                                        });
                                    } else {
                                        if (mqttCommunication.getMqttStatus()) {
                                            mqttCommunication = MQTTCommunication.getInstance(_mActivity);
                                            mqttCommunication.deleteDeviceNotice(TAG);
                                            getMqttNotice(mqttCommunication);
                                        }
                                    }
                                } else {
                                    // Offline, a device without Bluetooth is shown fully offline.
                                    // One that still has a link gets preference 1, so its
                                    // Bluetooth wifi read decides its wifi status.
                                    if (mClient.getConnectStatus(deviceAddress) == 0) {
                                        deviceEntity.setDeviceBleStatus(false);
                                        deviceEntity.setDeviceWifiStatus(1);
                                        placeDeviceList.set(i, deviceEntity);
                                        HandlerUtil.sendMessage(Constants.BLE_OR_INTERNET_DISCONNECTED, placeDeviceList, mHandler);
                                    } else {
                                        mySharedPreferences.setIntValue(deviceAddress, 1);
                                    }
                                }
                                // Spaces the Bluetooth and MQTT requests of consecutive devices
                                // 300 ms apart; an interrupt during this sleep is how
                                // destoryTimerQuery stops a running round.
                                Thread.sleep(300);
                            }
                        }
                        //这里搜索当前设备列表里面未连接的设备
                        if (bleDisconnectList.size() > 0) {
                            Log.i(TAG, "未连接设备数量：" + bleDisconnectList.size());
                            // At most six devices of the room are meant to hold a Bluetooth link.
                            // Example: 4 devices with 1 unconnected gives 6 - 3 = 3, so the search
                            // may look for up to 3. With 8 devices and 1 unconnected, 6 - 7 = -1,
                            // so one connected device is dropped.
                            int count = 6 - (placeDeviceList.size() - bleDisconnectList.size());
                            if (count > 0) {
                                //搜索未连接设备
                                if (mClient.isBluetoothOpened()) {
                                    // The search runs only while the Bluetooth adapter is on.
                                    MyApplication.bleSearchDevice(mClient, bleDisconnectList, mHandler, _mActivity, count);
                                }
                            }
                            if (count < 0) {
                                // The devices to drop are taken from deviceIdList, which lists all
                                // the user's devices in load order, minus the unconnected ones;
                                // the first |count| of them are disconnected.
                                List<String> needDissconnect = new ArrayList<>(deviceIdList);
                                needDissconnect.removeAll(bleDisconnectList);
                                for (int i = 0; i < Math.abs(count); i++) {
                                    MyApplication.dissconntDevice(mClient, needDissconnect.get(i));
                                }
                            }
                        }
                    } catch (Throwable throwable) {
                        // Everything is caught because an exception thrown out of a
                        // scheduleAtFixedRate task cancels all of its later runs.
                        if (throwable instanceof InterruptedException) {
                            return; // stopped by destoryTimerQuery: the page is gone, the poll ends
                        }
                        Log.i(TAG, "轮询出错：" + throwable.toString());
                        // Any other error rebuilds the poll: the old executor stops, the MQTT
                        // listener is registered again under TAG, and connectBle starts a fresh
                        // executor, but only while the page is resumed.
                        executorService.shutdownNow();
                        executorService = null;
                        mqttCommunication = MQTTCommunication.getInstance(_mActivity);
                        mqttCommunication.deleteDeviceNotice(TAG);
                        getMqttNotice(mqttCommunication);
                        connectBle();
                    }
                }
            }, queryStatusDelay, queryStatusPer, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Callers remove any listener under TAG before calling this, which keeps a single registration
     * per room page.
     */
    private void getMqttNotice(final MQTTCommunication mqttCommunication) {
        Log.i(TAG, "开启下行数据监听");
        mqttCommunication.getDeviceNotice(new MqttCallBack() {
            @Override
            public void onResponse(int which, Object object) {
                // Replies are told apart by the which code. Only 20, carrying a
                // DeviceStatusResult, and 60, carrying a DeviceNotice, change this page; the other
                // codes are cast and not used.
                if (which == 10) {
                    DeviceInfoResulte response = (DeviceInfoResulte) object;
                } else if (which == 20) {
                    DeviceStatusResult response = (DeviceStatusResult) object;
                    Log.d(TAG, response.getSource() + " which: " + which);
                    //当前房间设备列表
                    if (placeDeviceList != null && placeDeviceList.size() > 0) {
                        for (int i = 0; i < placeDeviceList.size(); i++) {
                            //                        当前设备
                            DeviceEntity deviceEntity = placeDeviceList.get(i);
                            if (deviceEntity == null) {
                                Log.i(TAG, "当前设备不存在");
                                return;
                            }
                            // A reply from a device of this room shows it can be reached over
                            // MQTT, so its count and its per-device preference go back to 0. The
                            // reported status is applied only without a Bluetooth link, since
                            // linked devices get their status from Bluetooth reads.
                            if (deviceEntity.getDeviceId().equals(response.getSource())) {
                                Log.d(TAG, deviceEntity.getDeviceId()
                                        + " Count:" + mqttTimeMap.get(response.getSource()));
                                mqttTimeMap.put(deviceEntity.getDeviceId(), 0);
                                Log.d(TAG, deviceEntity.getDeviceId()
                                        + " mqttCount:" + mqttTimeMap.get(response.getSource()));
                                Log.d(TAG, deviceEntity.getDeviceId() + " MQTT已响应");
                                mySharedPreferences.setIntValue(deviceEntity.getDeviceId(), 0);
                                if (mClient.getConnectStatus(deviceEntity.getDeviceId()) == 0) {
                                    refreshDeviceStatus(response);
                                }
                            }
                        }
                    }
                } else if (which == 30) {
                    DevicePowerResult response = (DevicePowerResult) object;
                } else if (which == 40) {
                    DeviceTaskInfoResult response = (DeviceTaskInfoResult) object;
                } else if (which == 41) {
                    DeviceTaskSetResult response = (DeviceTaskSetResult) object;
                } else if (which == 50) {
                    DeviceRestartInfoResult response = (DeviceRestartInfoResult) object;
                } else if (which == 60) {
                    DeviceNotice response = (DeviceNotice) object;
                    // Notices are applied whatever the Bluetooth state.
                    refreshDeviceStatusPassive(response);
                } else if (which == 70) {
                    DeviceFirmwareResult response = (DeviceFirmwareResult) object;
                } else if (which == 80) {
                    DeviceDisconnectSettingResult response = (DeviceDisconnectSettingResult) object;
                }
            }
        }, TAG);
    }

    /**
     * 更新数据列表
     */
    private void refreshListView(int type) {
        // Entries still showing the placeholder "x" take the last status from statusMap; then the
        // whole list is persisted and the room list rebuilt from it.
        for (int i = 0; i < deviceList.size(); i++) {
            if ("x".equals(deviceList.get(i).getDeviceStatus())) {
                if (statusMap.containsKey(deviceList.get(i).getDeviceId())) {
                    deviceList.get(i).setDeviceStatus(statusMap.get(deviceList.get(i).getDeviceId()));
                }
            }
        }
        mySharedPreferences.setDeviceEntityList("deviceEntityList", deviceList);
        getPlaceDeviceList();
        // The adapter and its two-column grid are created on first use, and again after
        // onSupportVisible dropped the adapter for a newly added device. After that, type 0 hands
        // over the whole room list and type 1 updates each position in turn.
        if (recyclerAdapter == null) {
            recyclerAdapter = new RecyclerAdapter(_mActivity, placeDeviceList, mHandler);
            recyclerAdapter.setOnItemClickListener(MyItemClickListener);
            recyclerAdapter.setHasStableIds(true);
            recycler_device.setLayoutManager(new GridLayoutManager(_mActivity, 2));
            recycler_device.setHasFixedSize(true);
            recycler_device.setAdapter(recyclerAdapter);
        } else {
            //刷新全部item数据
            if (0 == type) {
                recyclerAdapter.updateAllData(placeDeviceList);
            }
            //逐项刷新item数据
            if (1 == type) {
                for (int i = 0; i < placeDeviceList.size(); i++) {
                    recyclerAdapter.updateItemData(placeDeviceList.get(i), i);
                }
            }
        }
    }

    private void refreshDeviceStatus(DeviceStatusResult response) {
        // An empty or missing params list is treated as a room without devices: loading ends and
        // the empty-room panel is shown.
        List<DeviceStatusResult.ParamsBean> params = response.getParams();
        if (params != null && params.size() > 0) {
            for (int i = 0; i < placeDeviceList.size(); i++) {
                //                        当前设备
                if (placeDeviceList.get(i).getDeviceId().equals(response.getSource())) {
                    // The card's wifi status mirrors the MQTT answer flag: 0 after a reply, 1
                    // otherwise.
                    int deviceWifiStatus = mySharedPreferences.getIntValue(placeDeviceList.get(i).getDeviceId());
                    placeDeviceList.get(i).setDeviceWifiStatus(deviceWifiStatus);

                    String status = response.getParams().get(0).getPowerStatus();
                    // For stored types "0213" and "0515", the status text is kept as sent, except
                    // the placeholder "x". For other types, "Off" or "0" become "0", "On" or "1"
                    // become "1", and any other text is ignored. Example: "On" is stored as "1".
                    if ("0213".equals(mySharedPreferences.getStringValue(placeDeviceList.get(i).getDeviceId() + "deviceType"))) {
                        if (!"x".equals(status)) {
                            placeDeviceList.get(i).setDeviceStatus(status);
                            statusMap.put(response.getSource(), status);
                            //更新typeStatus
                            MyApplication.setDeviceEntity(placeDeviceList.get(i));
                            placeDeviceList.set(i, placeDeviceList.get(i));
                        }
                    } else if ("0515".equals(mySharedPreferences.getStringValue(placeDeviceList.get(i).getDeviceId() + "deviceType"))) {
                        if (!"x".equals(status)) {
                            placeDeviceList.get(i).setDeviceStatus(status);
                            statusMap.put(response.getSource(), status);
                            //更新typeStatus
                            MyApplication.setDeviceEntity(placeDeviceList.get(i));
                            placeDeviceList.set(i, placeDeviceList.get(i));
                        }
                    } else {
                        if (status.equals("Off") || status.equals("0")) {
                            placeDeviceList.get(i).setDeviceStatus("0");
                            statusMap.put(response.getSource(), "0");
                            MyApplication.setDeviceEntity(placeDeviceList.get(i));
                            placeDeviceList.set(i, placeDeviceList.get(i));
                        } else if (status.equals("On") || status.equals("1")) {
                            placeDeviceList.get(i).setDeviceStatus("1");
                            statusMap.put(response.getSource(), "1");
                            MyApplication.setDeviceEntity(placeDeviceList.get(i));
                            placeDeviceList.set(i, placeDeviceList.get(i));
                        }
                    }
                    // Each matching device triggers a redraw item by item, which also persists
                    // deviceList.
                    refreshListView(1);
                }
            }
        } else {
            DialogUtil.closeDialog(loadingDialog);
            mRefreshLayout.setRefreshing(false);
            showNoDeviceList();
        }
    }

    /**
     * Follows the same rules as refreshDeviceStatus, except that for types "0213" and "0515" the
     * status is taken even when it is "x".
     */
    private void refreshDeviceStatusPassive(DeviceNotice response) {
        List<DeviceNotice.ParamsBean> params = response.getParams();
        if (params != null && params.size() > 0) {
            for (int i = 0; i < placeDeviceList.size(); i++) {
                //                        当前设备
                if (placeDeviceList.get(i).getDeviceId().equals(response.getSource())) {
                    int deviceWifiStatus = mySharedPreferences.getIntValue(placeDeviceList.get(i).getDeviceId());
                    placeDeviceList.get(i).setDeviceWifiStatus(deviceWifiStatus);
                    String status = response.getParams().get(0).getPowerStatus();

                    if ("0213".equals(mySharedPreferences.getStringValue(placeDeviceList.get(i).getDeviceId() + "deviceType"))) {
                        placeDeviceList.get(i).setDeviceStatus(status);
                        statusMap.put(response.getSource(), status);
                        //更新typeStatus
                        MyApplication.setDeviceEntity(placeDeviceList.get(i));
                        placeDeviceList.set(i, placeDeviceList.get(i));
                    } else if ("0515".equals(mySharedPreferences.getStringValue(placeDeviceList.get(i).getDeviceId() + "deviceType"))) {
                        placeDeviceList.get(i).setDeviceStatus(status);
                        statusMap.put(response.getSource(), status);
                        //更新typeStatus
                        MyApplication.setDeviceEntity(placeDeviceList.get(i));
                        placeDeviceList.set(i, placeDeviceList.get(i));
                    } else {
                        if (status.equals("Off") || status.equals("0")) {
                            placeDeviceList.get(i).setDeviceStatus("0");
                            statusMap.put(response.getSource(), "0");
                            MyApplication.setDeviceEntity(placeDeviceList.get(i));
                            placeDeviceList.set(i, placeDeviceList.get(i));
                        } else if (status.equals("On") || status.equals("1")) {
                            placeDeviceList.get(i).setDeviceStatus("1");
                            statusMap.put(response.getSource(), "1");
                            MyApplication.setDeviceEntity(placeDeviceList.get(i));
                            placeDeviceList.set(i, placeDeviceList.get(i));
                        }
                    }
                    refreshListView(1);
                }
            }
        } else {
            DialogUtil.closeDialog(loadingDialog);
            mRefreshLayout.setRefreshing(false);
            showNoDeviceList();
        }
    }

    private void handleItem(int position) {
        // Opening a device needs a network. The position indexes placeDeviceList as rebuilt here
        // from deviceList. The chosen entity is stored in MyApplication, and then
        // DeviceStatusActivity is started.
        if (NetHelper.IsHaveInternet(_mActivity)) {
            mySharedPreferences.getDeviceEntityList("deviceEntityList");
            getPlaceDeviceList();
            if (placeDeviceList != null && placeDeviceList.size() > 0) {
                DeviceEntity entity = placeDeviceList.get(position);
                MyApplication.setDeviceEntity(entity);
                int mqttStatus = mySharedPreferences.getIntValue(entity.getDeviceId());
                Log.i(TAG, "MQTTStatus: " + mqttStatus);
                Intent intent = new Intent();
                intent.setClass(_mActivity, DeviceStatusActivity.class);
                startActivity(intent);
            }
        } else {
            ToastUtil.shortToast(_mActivity, _mActivity.getResources().getString(R.string.no_internet));
        }
    }

    @Subscribe
    public void onTabSelectedEvent(TabSelectedEvent event) {
        if (event.position != 0) return;
    }

    //根据当前时区更新region
    private void updateRegion() {
        // The region update is signed over datetime, nonce, action, user id and region, and sends
        // the same values.
        String dateTime = EncryptUtil.getDatetime();
        String signatureNonce = EncryptUtil.getSignatureNonce();
        String loginUserId = mySharedPreferences.getStringValue("loginUserId");
        String action = "UpdateUser";
        Map<String, Object> signParams = new HashMap<String, Object>();//用来 获取sign
        signParams.put("datetime", dateTime);
        signParams.put("signature_nonce", signatureNonce);
        signParams.put("action", action);
        signParams.put("user_id", loginUserId);

        TimeZone timeZone = TimeZone.getDefault();
        String gmt = timeZone.getDisplayName(false, TimeZone.SHORT);
        String timeZoneId = timeZone.getID();
        // Only a device clock in zone Asia/Shanghai with the short name GMT+08:00 maps to
        // cn-shanghai. Every other zone, including other GMT+08:00 zones such as Asia/Singapore,
        // gets us-west-1.
        String region = "us-west-1";
        if ("GMT+08:00".equals(gmt) && "Asia/Shanghai".equals(timeZoneId)) {
            region = "cn-shanghai";
        }

        signParams.put("region", region);
        String sign = EncryptUtil.getSignature(signParams);
        new PersonalDaoImpl().postPersonal(Paths.appUrl, sign,
                dateTime, signatureNonce, action, loginUserId, "region", region, mHandler);
    }

    //获取当前房间列表
    private void getPlaceDeviceList() {
        // placeDeviceList is cleared in place, so callers must have created it. Entries whose
        // placeId equals this page's placeId are added in deviceList order, as the same objects.
        placeDeviceList.clear();
        if (deviceList != null && deviceList.size() > 0) {
            for (DeviceEntity deviceEntity : deviceList) {
                if (deviceEntity.getPlaceId().equals(placeId)) {
                    placeDeviceList.add(deviceEntity);
                }
            }
        }
    }

    /**
     * 在fragment 可视的时候更新指令  暂且使用定时器
     */
    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // The preferences are fetched here as well, in case initData has not run yet.
        if (mySharedPreferences == null) {
            mySharedPreferences = MySharedPreferences.getInstance(_mActivity);
        }
        // A newly added device drops the adapter, so the next refreshListView builds a fresh one
        // for the new list; clearing the flag makes this happen once.
        if (mySharedPreferences.getBooleanValue("isAddNewDevice ")) {
            recyclerAdapter = null;
            mySharedPreferences.setBooleanValue("isAddNewDevice ", false);
        }
        // The visible room page becomes the application's handler target, so messages sent through
        // MyApplication reach this page's mHandler.
        MyApplication.setHandler(mHandler);
        //mqtt订阅
        mqttCommunication = MQTTCommunication.getInstance(_mActivity);
        // Removing the listener under TAG before adding one keeps a single registration per room
        // across repeated visits.
        mqttCommunication.deleteDeviceNotice(TAG);
        getMqttNotice(mqttCommunication);
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (NetHelper.IsHaveInternet(_mActivity)) {
            if (!mRefreshLayout.isRefreshing()) {
                // A room marked for refresh elsewhere is reloaded from the server once and then
                // unmarked; otherwise the cached list is shown without a request. Nothing reloads
                // while a pull-to-refresh is running.
                Set<String> placeIdList = MyApplication.getNeedRefeshPlaceId();
                if (placeIdList.contains(placeId)) {
                    onRefresh();
                    placeIdList.remove(placeId);
                    MyApplication.setNeedRefeshPlaceId(placeIdList);
                } else {
                    deviceList = new ArrayList<>();
                    deviceList = mySharedPreferences.getDeviceEntityList("deviceEntityList");
                    if (deviceList.size() > 0) {
                        refresh();
                    }
                }
            }
            // The region is sent once, on the first visible room after "isFirstStart" is set, and
            // only with a network.
            if (mySharedPreferences.getBooleanValue("isFirstStart")) {
                updateRegion();
                mySharedPreferences.setBooleanValue("isFirstStart", false);
            }
        } else {
            stopRefreshing();
            ToastUtil.shortToast(_mActivity, _mActivity.getResources().getString(R.string.no_internet));
            // Without a network the cached list is shown; if the cache is empty, the parent
            // ListFragment is asked to show its cover.
            deviceList = new ArrayList<>();
            deviceList = mySharedPreferences.getDeviceEntityList("deviceEntityList");
            if (deviceList.size() > 0) {
                refresh();
            } else {
                ((ListFragment) getParentFragment()).changeCover(true);
            }
        }
    }

    private void refresh() {
        // Works from the deviceList the caller loaded. A room with devices is drawn and polled; an
        // empty room clears "IOTServer ", shows the empty panel and stops any poll.
        placeDeviceList = new ArrayList<>();
        getPlaceDeviceList();
        if (placeDeviceList != null && placeDeviceList.size() > 0) {
            Log.i(TAG, "placeDeviceListSize: " + placeDeviceList.size());
            showDeviceList();
            refreshListView(0);
            connectBle();
        } else {
            mySharedPreferences.setStringValue("IOTServer ", "");
            showNoDeviceList();
            destoryTimerQuery();
        }
    }


    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();
        // Leaving the page stops its background work: the MQTT listener, the poll and any loading
        // dialog.
        mqttCommunication.deleteDeviceNotice(TAG);
        destoryTimerQuery();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the kept rootView from its container so the next onCreateView can return it
        // without the view still having a parent.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            parent.removeView(rootView);
        }
        EventBusActivityScope.getDefault(_mActivity).unregister(this);
    }


}

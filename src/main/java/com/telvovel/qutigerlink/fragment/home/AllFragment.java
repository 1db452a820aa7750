/*
 * Shows the user's devices in a two-column grid and keeps each device's switch and network state
 * current. A refresh sends a signed GetDevice request, and its reply on mHandler fills deviceList
 * and the parallel per-field lists. A share query then appends shared devices, after which the
 * list is deduplicated, saved to MySharedPreferences, drawn, and a single-thread poll is started.
 * Every three seconds the poll checks each device's Bluetooth link, reads switch and Wi-Fi state
 * over BLE from connected devices, and sends an MQTT status query, counting unanswered queries per
 * device in the static mqttTimeMap. BLE and network results come back as messages on mHandler,
 * MQTT pushes arrive through the listener from getMqttNotice, and both paths rewrite entries of
 * deviceList and redraw through refreshListView. The poll and the MQTT listener are set up when
 * the page becomes visible and torn down in onSupportInvisible.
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
 * Implements OnRefreshListener so the pull gesture and the code paths that call onRefresh directly
 * all start the same device-list request and the same chain of replies through mHandler.
 */
public class AllFragment extends BaseMainFragment implements SwipeRefreshLayout.OnRefreshListener{

    /**
     * Besides logging, TAG is the key under which this page registers and deletes its MQTT notice
     * listener, so deleteDeviceNotice(TAG) removes only this page's listener.
     */
    private final String TAG = AllFragment.class.getSimpleName();
    private View rootView;
    private LinearLayout deviceListLL, topAddDeviceLL;
    private ListView deviceLV;
    private Dialog loadingDialog;
    private SwipeRefreshLayout mRefreshLayout;
    private String iotServer;
    /**
     * Devices currently shown. getDeviceList replaces it with a new empty list, the two request
     * replies fill it, and the cached copy replaces it when the device request fails or the page
     * opens offline. The poll thread and the main-thread handler both change its entries by index.
     */
    private List<DeviceEntity> deviceList;
    private DeviceEntity deviceEntity;
    /**
     * Parallel lists of owned devices followed by shared devices, in reply order. Each list is
     * recreated in getDeviceList and written whole to preferences under its own key after each
     * reply. deviceIdList also decides which connected devices the poll disconnects when too many
     * are linked.
     */
    private List<String> deviceIdList;
    private List<String> deviceSecretList;
    private List<String> deviceNameList;
    private List<String> iotServierList;
    private List<String> autoRestartList, autoPowerOffList;
    private List<String> deviceTimeList;
    private List<String> userIdList;
    private List<Integer> deviceStatusList;
    private RecyclerView recycler_device;
    private RecyclerAdapter recyclerAdapter;
    private RelativeLayout rl_home_no_device;
    private ImageView iv_no_device;
    private TextView tv_home_add_device;
    private boolean isDeleteDevice, needFresh;
    private String deviceAddress, name;
    private DeviceEntity currentDevice;
    private int REQUEST_CODE = 1;
    private BluetoothClient mClient;
    /**
     * Non-null exactly while a poll is scheduled. connectBle checks it so a second poll is never
     * started, and destoryTimerQuery and the poll's own error path set it back to null.
     */
    private ScheduledExecutorService executorService;
    private MQTTCommunication mqttCommunication;
    /**
     * Number of poll rounds per device id since its last MQTT status reply. It is static, so it
     * outlives this fragment instance. A reply resets it to 0, and the round that reads 4 marks
     * the device as not answering.
     */
    private static Map<String, Integer> mqttTimeMap = new HashMap<>();
    /**
     * Last known switch state per device id, also static. BLE reads and MQTT replies fill it, and
     * it replaces the unknown value x, so a device keeps its last shown state when a read gives
     * nothing.
     */
    private static Map<String, String> statusMap = new HashMap<>();
    private MySharedPreferences mySharedPreferences;
    /**
     * Task that clears the pull spinner after ten seconds. It is kept so stopRefreshing can cancel
     * it once a reply arrives.
     */
    private Runnable reFreshRunnuble;
    private List<String> shareList = new ArrayList<>();
    private int currentIndex;
    /**
     * Owned and shared devices whose auto_power_off is not 0, with their values kept in
     * autoPowerOffMap. Both are cleared at the start of each device reply and read after the share
     * reply to set the global DeviceAutoPowerOff entry.
     */
    private List<String> autoPowerOffOpenList = new ArrayList<>();
    private Map<String, String> autoPowerOffMap = new HashMap<>();
    private Map<String, String> shareIdMap= new HashMap<>();
    private boolean action;
    /**
     * One counter shared by all devices. Each Wi-Fi read that cannot be decoded adds one,
     * whichever device sent it, and any decoded read resets it. A device is therefore marked only
     * after more than three failed reads in a row across the whole list.
     */
    private int wifiCount = 0;
    // 延迟时间
    private int queryStatusDelay = 0;
//     查询设备开关 周期
    private int queryStatusPer = 3000;
//     查询设备列表 周期
    private int queryDevicePer = 10000;
    /**
     * Set by an MQTT send failure whose message is 4201. The next poll round sees it, clears it
     * and returns at once, so one round is dropped while the executor stays scheduled.
     */
    private boolean isOver = false;

    /**
     * Creates the fragment with an empty argument bundle; nothing in this class reads arguments.
     */
    public static AllFragment newInstance() {

        Bundle args = new Bundle();

        AllFragment fragment = new AllFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept in rootView and returned again on later calls; onDestroyView
        // detaches it from its old parent so it can be added to the new container. Listeners,
        // event-bus registration and data setup are redone on every call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_home, container, false);
        }
        // Registered here and unregistered in onDestroyView, so registration and unregistration
        // pair up once per created view.
        EventBusActivityScope.getDefault(_mActivity).register(this);
        initView(rootView);
        initData();
        return rootView;
    }

    /**
     * Looks up the views in rootView. The add-device text casts the parent fragment to
     * ListFragment to open the add flow, so this fragment has to be hosted inside a ListFragment.
     */
    private void initView(View rootView) {
        mRefreshLayout =  rootView.findViewById(R.id.refresh_layout);
        recycler_device = rootView.findViewById(R.id.recycler_device);
        rl_home_no_device = rootView.findViewById(R.id.rl_home_no_device);
        iv_no_device = rootView.findViewById(R.id.iv_no_device);
        tv_home_add_device = rootView.findViewById(R.id.tv_home_add_device);
        tv_home_add_device.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ListFragment) getParentFragment()).startBrotherFragment(AddDeviceFragment.newInstance("0"));
            }
        });
        mRefreshLayout.setOnRefreshListener(this);
    }

    /**
     * Runs on every view creation. On Android 6.0 and up it requests coarse location with request
     * code 12 when it is not yet granted. Only on the first app start, while isAppFirstStart still
     * reads its default true, does it fetch the device list itself and then store the flag as
     * false. Later starts are refreshed by onSupportVisible, which checks the same flag the other
     * way round.
     */
    private void initData() {
        mySharedPreferences = MySharedPreferences.getInstance(_mActivity);
        mClient = new BluetoothClient(_mActivity);
        //6.0+需要动态获取位置权限，不然搜不到设备
        if (Build.VERSION.SDK_INT >= 23) {
            int checkSelfPermission = ContextCompat.checkSelfPermission(_mActivity, Manifest.permission.ACCESS_COARSE_LOCATION);
            if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(_mActivity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 12);
                boolean rationale = ActivityCompat.shouldShowRequestPermissionRationale(_mActivity, Manifest.permission.READ_CONTACTS);
            }
        }
        //app第一次进入
        if(mySharedPreferences.getBoolean("isAppFirstStart",true)){
            //关闭加载框
            if(loadingDialog!=null){
                loadingDialog.dismiss();
            }
            //获取设备列表
            if(!mRefreshLayout.isRefreshing()){
                // Called only when no pull gesture is running, since that gesture has already
                // called onRefresh.
                onRefresh();
            }
            //记录已经第一次启动
            mySharedPreferences.setBoolean("isAppFirstStart",false);
        }
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
    }

    /**
     * Stops the poll with shutdownNow, which interrupts a round sleeping between devices; the poll
     * catches that InterruptedException and returns. Clearing the field lets connectBle start a
     * fresh executor later.
     */
    private void destoryTimerQuery() {
        if (executorService != null) {
            executorService.shutdownNow();
            executorService=null;
        }
    }

    @Override
    public void onRefresh() {
        // Without a network the request is not sent and the spinner is stopped. With one, a
        // loading dialog is shown with the ten-second queryDevicePer timeout and its error text,
        // the signed request is sent, and a fallback task clears the spinner after ten seconds in
        // case no reply calls stopRefreshing.
        boolean haveInternet = NetHelper.IsHaveInternet(_mActivity);
        if(haveInternet){
            loadingDialog = DialogUtil.createLoadingDialogOT(_mActivity,queryDevicePer,getResources().getString(R.string.searching_dialog_error));
            getDeviceList();
            reFreshRunnuble=new Runnable() {
                @Override
                public void run() {
                    if (mRefreshLayout.isRefreshing()) {
                        mRefreshLayout.setRefreshing( false );
                    }
                }
            };
            // 10 * 1000 ms equals queryDevicePer, so the spinner fallback and the loading dialog
            // time out together.
            mRefreshLayout.postDelayed(reFreshRunnuble,10 * 1000);
        }else{
            stopRefreshing();
            ToastUtil.shortToast(_mActivity,_mActivity.getResources().getString(R.string.no_internet));
        }
    }

    /**
     * Also removes the pending fallback task and forgets it, so a spinner started by a later
     * refresh is not cleared early by an older task.
     */
    public void stopRefreshing() {
        if (mRefreshLayout.isRefreshing()) {
            mRefreshLayout.setRefreshing( false );
        }
        if(reFreshRunnuble!=null){
            mRefreshLayout.removeCallbacks(reFreshRunnuble);
            reFreshRunnuble=null;
        }
    }

    private void handleAddDevice() {
        ((MainFragment)getParentFragment()).switchTab(MainFragment.SECOND);
    }

    /**
     * Recreates deviceList and every parallel list before sending, because both reply handlers
     * only append; without this reset each refresh would list every device again. The request is
     * signed over datetime, signature nonce, action and user id by EncryptUtil.getSignature, and
     * those same values are sent with the signature. The reply arrives on mHandler as
     * GET_DEVICE_REQUEST_SUCCESS or GET_DEVICE_REQUEST_FAILURE.
     */
    private void getDeviceList() {
        String signatureNonce;
        deviceList = new ArrayList<>();
        deviceIdList = new ArrayList<>();
        deviceSecretList = new ArrayList<>();
        deviceNameList = new ArrayList<>();
        autoRestartList = new ArrayList<>();
        autoPowerOffList = new ArrayList<>();
        iotServierList = new ArrayList<>();
        userIdList = new ArrayList<>();
        deviceTimeList = new ArrayList<>();
        Log.e("deviceListSize", "newList: "+deviceList.size());
        String datetime = EncryptUtil.getDatetime();
        signatureNonce = EncryptUtil.getSignatureNonce();
        String userId = mySharedPreferences.getStringValue("loginUserId");
        Map<String, Object> map = new HashMap<>();
        map.put("datetime", datetime);
        map.put("signature_nonce", signatureNonce);
        map.put("action", "GetDevice");
        map.put("user_id", userId);
        String signStr = EncryptUtil.getSignature(map);
        GetDeviceDaoImpl getDeviceDaoImpl = new GetDeviceDaoImpl();
        getDeviceDaoImpl.postGetDevice(Paths.appUrl, signStr, datetime, signatureNonce, "GetDevice", userId, mHandler);
    }

    /**
     * The swipe layout holding the grid and the empty-state panel are switched together, so
     * exactly one of them is visible.
     */
    private void showDeviceList(){
        rl_home_no_device.setVisibility(View.GONE);
        mRefreshLayout.setVisibility(View.VISIBLE);
    }

    private void showNoDeviceList() {
        rl_home_no_device.setVisibility(View.VISIBLE);
        mRefreshLayout.setVisibility(View.GONE);
    }

    /**
     * Gets the MQTT singleton, then starts the poll only if none is running and the fragment is
     * resumed. Calling it while a poll runs does nothing, so every reply path can call it after
     * each refresh without stacking polls.
     */
    private void connectBle() {
        //获取MQTT实例
        if(mqttCommunication == null){
            mqttCommunication = MQTTCommunication.getInstance(_mActivity);
        }
        // Only while the list is on screen: a late reply must not start the poll behind another screen.
        if(executorService==null && isResumed()){
            // A single thread runs every round, so rounds never overlap. With scheduleAtFixedRate,
            // a round longer than queryStatusPer delays the next one instead of running beside it.
            // Each device adds a 300 ms sleep, so ten devices take about three seconds, the same
            // as the period.
            executorService = new ScheduledThreadPoolExecutor(1);
            executorService.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Returning here skips only this round. The flag is cleared first, so the
                        // next round runs normally unless another 4201 failure sets it again.
                        if(isOver){
                            isOver=false;
                            Log.w(TAG,"跳过本次轮询!");
                            return;
                        }
                        HandlerUtil.sendMessage(Constants.GET_PUSH_MESSAGE_REQUEST, mHandler);
                        List<String> noBleList = new ArrayList<>();
                        if (deviceList != null && deviceList.size() > 0) {
                            for (int i = 0; i < deviceList.size(); i++) {
                                DeviceEntity deviceEntity = deviceList.get(i);
                                // A null entry ends the whole round, not only this device. The
                                // remaining devices and the search step after the loop wait for
                                // the next round.
                                if(deviceEntity==null){
                                    Log.i(TAG, "当前设备不存在");
                                    return;
                                }
                                final String address = deviceEntity.getDeviceId();
                                //判断设备蓝牙是否已连接,若未连接，需加入连接设备集合
                                int connectStatus = mClient.getConnectStatus(address);
                                // A connect status of 0 counts as not connected and any other
                                // value as connected. An unconnected device is marked, a redraw is
                                // posted, and its id is kept for the search step after the loop.
                                if (connectStatus == 0) {
                                    Log.i(TAG,"蓝牙未连接："+address);
                                    deviceEntity.setDeviceBleStatus(false);
                                    deviceList.set(i, deviceEntity);
                                    HandlerUtil.sendMessage(Constants.BLE_OR_INTERNET_DISCONNECTED, null, mHandler);
                                    noBleList.add(address);
                                } else {
                                    Log.i(TAG,"蓝牙已连接："+address);
                                    deviceEntity.setDeviceBleStatus(true);
                                    deviceList.set(i, deviceEntity);
                                    //读取设备状态
                                    BleActionController.getDeviceStatus(mClient, address, mHandler);
                                    //读取设备wifi模块状态
                                    BleActionController.getWifiStatus(mClient, address, mHandler);
                                }
                                // The MQTT query is sent only while a network is available; the
                                // else branch handles the offline case from BLE alone.
                                if(NetHelper.IsHaveInternet(_mActivity)) {
                                    DeviceStatusBean deviceStatusBean = new DeviceStatusBean(deviceEntity.getDeviceId(), MqttConfigure.deviceName);
                                    if(mqttCommunication.getMqttStatus()){
                                        // Counter trace: a status reply sets the count to 0, and
                                        // later rounds read 0, 1, 2, 3 and store 1, 2, 3, 4. The
                                        // round that reads 4 writes 1 to the device's preference
                                        // key and, if BLE is also down, sets Wi-Fi status 1 and
                                        // posts a redraw. The count keeps rising until the next
                                        // reply. A read of 0 stores 1 twice and ends at 1.
                                        if(mqttTimeMap!=null && mqttTimeMap.containsKey(address)){
                                            int count = mqttTimeMap.get(address);
                                            Log.d(TAG , address+"count: "+count);
                                            if(count >= 4){
                                                mySharedPreferences.setIntValue(address,1);
                                                if (mClient.getConnectStatus(address) == 0) {
                                                    deviceEntity.setDeviceBleStatus(false);
                                                    deviceEntity.setDeviceWifiStatus(1);
                                                    deviceList.set(i, deviceEntity);
                                                    HandlerUtil.sendMessage(Constants.BLE_OR_INTERNET_DISCONNECTED, deviceList, mHandler);
                                                }
                                                Log.d(TAG , address+"MQTT未响应");
                                            }
                                            if(count == 0){
                                                mqttTimeMap.put(address,1);
                                            }
                                                mqttTimeMap.put(address, ++count);
                                        }else{
                                            // A device without a count starts at 1 and is flagged
                                            // as not answering until its first status reply resets
                                            // both the count and the preference value to 0.
                                            Log.d(TAG , "新添加设备" + address);
                                            mqttTimeMap.put(address,1);
                                            mySharedPreferences.setIntValue(address,1);
                                        }
                                        // The success callback does nothing. This page takes MQTT
                                        // status only from the which 20 message handled in
                                        // getMqttNotice, which is also where the count is reset.
                                        mqttCommunication.getDeviceStatus(deviceStatusBean, new MqttDeviceResponse() {
                                            @Override
                                            public void onSuccess(int code, String data) {
                                            }

                                            @Override
                                            public void onFailed(int code, String msg) {
                                                // Any failed send flags the device as not answering
                                                // over MQTT. Wi-Fi status 1 is set on the entry only
                                                // when BLE is also down, and no redraw is posted
                                                // from here.
                                                mySharedPreferences.setIntValue(address,1);
                                                if (mClient.getConnectStatus(address) == 0) {
                                                    deviceEntity.setDeviceWifiStatus(1);
                                                }

                                                if(code == Constants.MQTT_NOT_CONNECT){
                                                    Log.i(TAG,"Mqtt未连接："+address);
                                                }

                                                if(code == Constants.MQTT_SEND_MESSAGE_FAILURE){
                                                    Log.i(TAG,"Mqtt发送请求失败："+address);
                                                    // The message is trimmed before it is compared, so
                                                    // surrounding whitespace still matches 4201 and sets
                                                    // isOver for the next round.
                                                    if("4201".equals(msg.trim())){
                                                        Log.w(TAG,"正在推送的任务过多!");
                                                        isOver=true;
                                                    }
                                                }
                                            }
                                        });
                                    }else if(mqttCommunication.getMqttStatus()){
                                        mqttCommunication=MQTTCommunication.getInstance(_mActivity);
                                        mqttCommunication.deleteDeviceNotice(TAG);
                                        getMqttNotice(mqttCommunication);
                                    }
                                }else {
                                    // Offline: a device without BLE gets Wi-Fi status 1 and the
                                    // full list is posted for a redraw. A BLE-connected device
                                    // gets its preference value set to 1, which
                                    // refreshDeviceStatus later copies into its Wi-Fi status.
                                    if (mClient.getConnectStatus(address) == 0) {
                                        deviceEntity.setDeviceBleStatus(false);
                                        deviceEntity.setDeviceWifiStatus(1);
                                        deviceList.set(i, deviceEntity);
                                        HandlerUtil.sendMessage(Constants.BLE_OR_INTERNET_DISCONNECTED, deviceList, mHandler);
                                    }else{
                                        mySharedPreferences.setIntValue(address,1);
                                    }
                                }
                                // 300 ms pause between devices. An interrupt from shutdownNow
                                // surfaces here as InterruptedException and ends the round.
                                Thread.sleep(300);
                            }
                        }
                        if (noBleList.size() > 0) {
                            Log.i(TAG, "未连接设备数量：" + noBleList.size() );
                            // needSearchSize is six minus the number of connected devices. With 4
                            // devices and 2 unconnected, 6 - (4 - 2) = 4, so a BLE search for up
                            // to 4 of them starts if Bluetooth is on. With 9 devices and 2
                            // unconnected, 6 - 7 = -1, so one connected device is disconnected and
                            // no search starts.
                            int needSearchSize = 6 - (deviceList.size() - noBleList.size());
                            if (needSearchSize > 0 && mClient.isBluetoothOpened()) {
                                MyApplication.bleSearchDevice(mClient, noBleList, mHandler, _mActivity,needSearchSize);
                            }
                            if(needSearchSize < 0){
                                //断开多余的设备
                                List<String> bleList = new ArrayList<>(deviceIdList);
                                bleList.removeAll(noBleList);
                                for(int x = 0; x < Math.abs(needSearchSize);x++){
                                    MyApplication.dissconntDevice(mClient,bleList.get(x));
                                }
                            }
                        }
                    } catch (Throwable e) {
                        // Checked first, because the restart below would otherwise bring back a
                        // poll that destoryTimerQuery stopped when the page was left.
                        if (e instanceof InterruptedException) {
                            return; // stopped by destoryTimerQuery: the page is gone, the poll ends
                        }
                        Log.i(TAG, "轮询出错：" + e.toString());
                        // Any other error ends this executor, re-registers the TAG listener on the
                        // MQTT singleton and calls connectBle, which starts a new poll only if the
                        // fragment is still resumed.
                        executorService.shutdownNow();
                        executorService=null;
                        //从新连接MQTT
                        mqttCommunication = MQTTCommunication.getInstance(_mActivity);
                        mqttCommunication.deleteDeviceNotice(TAG);
                        getMqttNotice(mqttCommunication);
                        connectBle();
                    }
                }
            },queryStatusDelay,queryStatusPer, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Registers one listener under TAG; every caller in this class deletes the TAG listener first,
     * so a listener from this page is never registered twice. Only which 20, a status reply, and
     * which 60, a status the device pushes, change state here. The other codes are only cast to
     * their result types.
     */
    private void getMqttNotice(MQTTCommunication mqttCommunication) {
        Log.i(TAG,"开启下行数据监听");
        mqttCommunication.getDeviceNotice(new MqttCallBack() {
            @Override
            public void onResponse(int which, Object result) {
                // The which values are compared in order; results for codes not listed fall
                // through without effect.
                if(which == 10){
                    //获取设备信息返回
                    DeviceInfoResulte infoResulte = (DeviceInfoResulte) result;
                }else if(which == 20){
                    //查询设备状态返回
                    DeviceStatusResult statusResult = (DeviceStatusResult) result;
                    Log.d(TAG, statusResult.getSource() + " which: "+which);
                    if(deviceList !=null && deviceList.size() > 0 ){
                        for(int i = 0; i < deviceList.size();i++) {
                            DeviceEntity deviceEntity = deviceList.get(i);
                            if(deviceEntity == null){
                                Log.i(TAG, "当前设备不存在");
                                return;
                            }
                            // A reply for a listed device resets its counter and its preference
                            // value to 0, marking it as answering over MQTT. Its switch state is
                            // applied only when BLE is down, since a BLE link already delivers
                            // switch state through the poll's BLE reads.
                            if(deviceEntity.getDeviceId().equals(statusResult.getSource())) {
                                Log.d(TAG , deviceEntity.getDeviceId() + " Count:" + mqttTimeMap.get(statusResult.getSource()));
                                mqttTimeMap.put(deviceEntity.getDeviceId(),0);
                                Log.d(TAG , deviceEntity.getDeviceId() + " mqttCount:" + mqttTimeMap.get(statusResult.getSource()));
                                Log.d(TAG , deviceEntity.getDeviceId() + " MQTT已响应");
                                mySharedPreferences.setIntValue(deviceEntity.getDeviceId(),0);
                                //判断设备蓝牙是否已连接
                                int connectStatus = mClient.getConnectStatus(deviceEntity.getDeviceId());
                                if (connectStatus == 0) {
                                    refreshDeviceStatus(statusResult);
                                }
                            }
                        }
                    }
                }else if(which == 30){
                    //查询电量返回
                    DevicePowerResult powerResult = (DevicePowerResult) result;
                }else if(which == 40){
                    //获取设备任务返回
                    DeviceTaskInfoResult taskInfoResult = (DeviceTaskInfoResult) result;
                }else if(which == 41){
                    //设置设备任务返回
                    DeviceTaskSetResult taskSetResult = (DeviceTaskSetResult) result;
                }else if(which == 50){
                    //获取设备自动重启返回
                    DeviceRestartInfoResult restartInfoResult = (DeviceRestartInfoResult) result;
                }else if(which == 60){
                    //设备状态主动上报
                    DeviceNotice deviceNotice = (DeviceNotice) result;
                    // Pushed notices are applied whatever the BLE state, unlike the status replies
                    // above.
                    refreshDeviceStatusPassive(deviceNotice);
                }else if(which == 70){
                    //固件升级版本返回
                    DeviceFirmwareResult firmwareResult = (DeviceFirmwareResult) result;
                }else if(which == 80){
                    //获取设备断网/重连后设置返回
                    DeviceDisconnectSettingResult disconnectSettingResult = (DeviceDisconnectSettingResult) result;
                }
            }
        }, TAG);
    }

    /**
     * Before saving, an unknown status x is replaced by the statusMap value when one exists. The
     * saved list is what handleItem indexes, so saved order and grid order stay the same. With
     * which 0 the adapter gets all data at once, with which 1 each entry is pushed by position,
     * and the first call creates the adapter and a two-column grid instead.
     */
    private void refreshListView(int which) {
        //用缓存的开关状态替换未知状态后保存设备列表
        for(int i = 0;i < deviceList.size(); i++) {
            //以前电源已断开,本次为0,显示0
            //以前电源已断开,本次为x,显示0
            //以前电源已开,本次为x,显示1
            if ("x".equals( deviceList.get(i).getDeviceStatus()) && statusMap.containsKey(deviceList.get(i).getDeviceId())){
                // Only entries reading x are touched; a real value read this time always wins over
                // the cached one.
                deviceList.get(i).setDeviceStatus(statusMap.get(deviceList.get(i).getDeviceId()));
            }
        }
        // Saved on every redraw, including those posted by the poll, so the cached list follows
        // the latest shown state.
        mySharedPreferences.setDeviceEntityList("deviceEntityList",deviceList);
        // A null adapter, including one cleared by onSupportVisible after a device is added, is
        // built from scratch and the which argument is not used for that call.
        if (recyclerAdapter == null) {
            recyclerAdapter = new RecyclerAdapter(_mActivity, deviceList,mHandler);
            recyclerAdapter.setOnItemClickListener(MyItemClickListener);
            // setHasStableIds has to be called before the adapter is attached to the RecyclerView,
            // and the order of these calls keeps that.
            recyclerAdapter.setHasStableIds(true);
            GridLayoutManager manager = new GridLayoutManager(_mActivity, 2);
            recycler_device.setLayoutManager(manager);
            recycler_device.setHasFixedSize(true);
            recycler_device.setAdapter(recyclerAdapter);
        } else {
            if(which == 0){
                recyclerAdapter.updateAllData(deviceList);
            }
            if(1==which){
                for(int i = 0;i < deviceList.size(); i++) {
                    recyclerAdapter.updateItemData(deviceList.get(i),i);
                }

            }
        }
    }

    /**
     * Handles a status reply. It finds the entry whose id matches the reply source, copies the
     * MQTT preference value into its Wi-Fi status, and takes the power status from the first
     * param. Each match updates statusMap and MyApplication's current device and then redraws.
     */
    private void refreshDeviceStatus(DeviceStatusResult statusResult) {
        List<DeviceStatusResult.ParamsBean> params = statusResult.getParams();
        if (params != null && params.size() > 0) {
            for (int i = 0; i < deviceList.size(); i++) {
                if (deviceList.get(i).getDeviceId().equals(statusResult.getSource())) {
                    int mqttIntValue = mySharedPreferences.getIntValue(deviceList.get(i).getDeviceId());
                    deviceList.get(i).setDeviceWifiStatus(mqttIntValue);
                    String powerStatus = statusResult.getParams().get(0).getPowerStatus();
                    // For the stored device types 0213 and 0515, any value except x is copied as
                    // it is. For other types Off or 0 becomes 0, On or 1 becomes 1, and anything
                    // else leaves the status unchanged while still updating the Wi-Fi status and
                    // redrawing.
                    if ("0213".equals(mySharedPreferences.getStringValue(deviceList.get(i).getDeviceId() + "deviceType"))) {
                        if (!"x".equals(powerStatus)) {
                            deviceList.get(i).setDeviceStatus(powerStatus);
                            statusMap.put(statusResult.getSource(),powerStatus);
                            MyApplication.setDeviceEntity(deviceList.get(i));
                            deviceList.set(i, deviceList.get(i));
                        }
                    } else if("0515".equals(mySharedPreferences.getStringValue(deviceList.get(i).getDeviceId() + "deviceType"))){
                        if(!"x".equals(powerStatus)){
                            deviceList.get(i).setDeviceStatus(powerStatus);
                            statusMap.put(statusResult.getSource(),powerStatus);
                            MyApplication.setDeviceEntity(deviceList.get(i));
                            deviceList.set(i, deviceList.get(i));
                        }
                    }else {
                        if (powerStatus.equals("Off") || powerStatus.equals("0")) {
                            deviceList.get(i).setDeviceStatus("0");
                            statusMap.put(statusResult.getSource(),"0");
                            MyApplication.setDeviceEntity(deviceList.get(i));
                            deviceList.set(i, deviceList.get(i));
                        } else if (powerStatus.equals("On") || powerStatus.equals("1")) {
                            deviceList.get(i).setDeviceStatus("1");
                            statusMap.put(statusResult.getSource(),"1");
                            MyApplication.setDeviceEntity(deviceList.get(i));
                            deviceList.set(i, deviceList.get(i));
                        }
                    }
                    refreshListView(1);
                }
            }
        } else {
            // A reply with no params closes the dialog and spinner and shows the empty panel,
            // however many devices are currently listed.
            DialogUtil.closeDialog(loadingDialog);
            mRefreshLayout.setRefreshing(false);
            //显示无设备
            showNoDeviceList();
        }

    }

    /**
     * Same matching and redraw as refreshDeviceStatus for a pushed notice. The difference is that
     * for types 0213 and 0515 the value is copied even when it is x, and refreshListView then
     * swaps the x for the cached state if one exists.
     */
    private void refreshDeviceStatusPassive(DeviceNotice statusResult) {
        List<DeviceNotice.ParamsBean> params = statusResult.getParams();
        if (params != null && params.size() > 0) {
            for (int i = 0; i < deviceList.size(); i++) {
                if (deviceList.get(i).getDeviceId().equals(statusResult.getSource())) {
                    int mqttIntValue = mySharedPreferences.getIntValue(deviceList.get(i).getDeviceId());
                    deviceList.get(i).setDeviceWifiStatus(mqttIntValue);
                    String powerStatus = statusResult.getParams().get(0).getPowerStatus();
                    // Type is read from the preference key device id plus deviceType, written when
                    // the device list reply is parsed.
                    if ("0213".equals(mySharedPreferences.getStringValue(deviceList.get(i).getDeviceId() + "deviceType"))) {
                        deviceList.get(i).setDeviceStatus(powerStatus);
                        statusMap.put(statusResult.getSource(),powerStatus);
                        MyApplication.setDeviceEntity(deviceList.get(i));
                        deviceList.set(i, deviceList.get(i));
                    } else if ("0515"
                            .equals(mySharedPreferences.getStringValue(deviceList.get(i).getDeviceId() + "deviceType"))) {
                        deviceList.get(i).setDeviceStatus(powerStatus);
                        statusMap.put(statusResult.getSource(),powerStatus);
                        MyApplication.setDeviceEntity(deviceList.get(i));
                        deviceList.set(i, deviceList.get(i));
                    } else {
                        if (powerStatus.equals("Off") || powerStatus.equals("0")) {
                            deviceList.get(i).setDeviceStatus("0");
                            statusMap.put(statusResult.getSource(),"0");
                            MyApplication.setDeviceEntity(deviceList.get(i));
                            deviceList.set(i, deviceList.get(i));
                        } else if (powerStatus.equals("On") || powerStatus.equals("1")) {
                            deviceList.get(i).setDeviceStatus("1");
                            statusMap.put(statusResult.getSource(),"1");
                            MyApplication.setDeviceEntity(deviceList.get(i));
                            deviceList.set(i, deviceList.get(i));
                        }
                    }
                    refreshListView(1);
                }
            }
        } else {
            // As in refreshDeviceStatus, an empty params list switches the page to the empty
            // panel.
            DialogUtil.closeDialog(loadingDialog);
            mRefreshLayout.setRefreshing(false);
            //显示无设备
            showNoDeviceList();
        }
    }

    /**
     * Only taps on the ll_device_goto_control view open a device; long presses do nothing.
     */
    private RecyclerAdapter.OnItemClickListener MyItemClickListener = new RecyclerAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, RecyclerAdapter.ViewName viewName, int position) {
            // The position is passed to handleItem, which looks it up in the saved list, so it
            // must match the order refreshListView last saved.
            if (view.getId() == R.id.ll_device_goto_control) {
                handleItem(position);
            }
        }

        @Override
        public void onItemLongClick(View view, RecyclerAdapter.ViewName viewName, int position) {

        }
    };
    /**
     * Bound to the main looper, so messages posted from the poll thread, the BLE library and the
     * request classes all change lists and views on the UI thread. For send and read results
     * msg.arg1 names the action, and for BLE reads msg.getData holds the device mac.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Owned devices: each entry's secrets, auto power-off value and type go to
                // preferences keyed by device id, its fields are appended to the parallel lists,
                // and a DeviceEntity is built with the cached switch state if there is one. The
                // share query is sent afterwards, and the grid is drawn only when that reply
                // returns.
                case Constants.GET_DEVICE_REQUEST_SUCCESS:
                    // 获取设备
                    LogUtil.i(TAG, "获取设备返回的值-->>" + msg.obj);
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    try {
                        String success = jsonObject.getString("success");
                        if (success.equals("true")) {
                            JSONArray jsonResult = jsonObject.getJSONArray("result");
                            // Cleared here only, so after the share reply these hold owned and
                            // shared devices together for the global auto power-off setting.
                            autoPowerOffOpenList.clear();
                            autoPowerOffMap.clear();
                            if (jsonResult != null && jsonResult.length() > 0) {
                                for (int i = 0; i < jsonResult.length(); i++) {
                                    currentIndex = i;
                                    JSONObject jsonObjectDevice = (JSONObject) jsonResult.get(i);
                                    String deviceId = jsonObjectDevice.getString("device_id");
                                    deviceIdList.add(deviceId);
                                    String deviceSecret = jsonObjectDevice.getString("device_secret");
                                    mySharedPreferences.setStringValue(deviceId + "device_secret", deviceSecret);
                                    String deviceSecretUs = jsonObjectDevice.getString("device_secret_us");
                                    mySharedPreferences.setStringValue(deviceId + "device_secret_us", deviceSecretUs);
                                    deviceSecretList.add(deviceSecret);
                                    String name = jsonObjectDevice.getString("name");
                                    Log.i(TAG, "第" + i + "个设备的name为：" + name);
                                    deviceNameList.add(name);
                                    String autoRestart = jsonObjectDevice.getString("auto_restart");
                                    autoRestartList.add(autoRestart);
                                    String autoPowerOff = jsonObjectDevice.getString("auto_power_off");
                                    mySharedPreferences.setStringValue("DeviceAutoPowerOff "+deviceId, autoPowerOff);
                                    // 0 counts as off; any other value puts the device into the
                                    // open list and map.
                                    if(!"0".equals(autoPowerOff)){
                                        autoPowerOffOpenList.add(deviceId);
                                        autoPowerOffMap.put(deviceId, autoPowerOff);
                                    }
                                    autoPowerOffList.add(autoPowerOff);
                                    String place = jsonObjectDevice.getString("place");
                                    Log.i(TAG, "第" + i + "个设备的place为：" + place);
                                    String iotServer = jsonObjectDevice.getString("iot_server");
                                    Log.i(TAG, "第" + i + "个设备的iot_server为：" + iotServer);
                                    //设备类型不存在则存入本地,与本地不一致则上报本地类型
                                    String type = jsonObjectDevice.getString("type");
                                    Log.i(TAG, "第" + i + "个设备的type为：" + type);
                                    Log.i(TAG, "currentIOTServer为：" + mySharedPreferences.getStringValue("IOTServer "));
                                    // The global IOTServer entry is set only while it is empty, so
                                    // the first device in reply order with a matching value
                                    // decides it, and Aliyun is stored as 0000.
                                    if("".equals(mySharedPreferences.getStringValue("IOTServer "))){
                                        if("0000".equals(iotServer) || "0000".equals(iotServer)){
                                            mySharedPreferences.setStringValue("IOTServer ",iotServer);
                                        }else if("Aliyun".equals(iotServer)){
                                            mySharedPreferences.setStringValue("IOTServer ","0000");
                                        }
                                    }
                                    if ("".equals(mySharedPreferences.getStringValue(deviceId+"deviceType"))) {
                                        mySharedPreferences.setStringValue(deviceId+"deviceType", type);
                                    } else{
                                        String currentType = mySharedPreferences.getStringValue(deviceId + "deviceType");
                                        if(!type.equals(currentType)){
                                            // The reply comes back as
                                            // MODIFY_DEVICE_REQUEST_SUCCESS or FAILURE with arg1
                                            // MODIFY_DEVICE_TYPE, and both are only logged, so the
                                            // stored type stays as it is locally.
                                            MyApplication.updateDeviceType(deviceId, mySharedPreferences.getStringValue(deviceId+"deviceType"), mHandler);
                                        }
                                    }
                                    iotServierList.add(iotServer);
                                    String userId = jsonObjectDevice.getString("user_id");
                                    userIdList.add(userId);
                                    String deviceTime = jsonObjectDevice.getString("device_time");
                                    deviceTimeList.add(deviceTime);
                                    DeviceEntity deviceEntity = new DeviceEntity(deviceId, deviceSecret, name, autoRestart, autoPowerOff, iotServer, userId, deviceTime, place);
                                    // Every refresh builds new entities, so copying the cached
                                    // state here keeps the last known switch state on screen
                                    // instead of resetting it.
                                    if(statusMap.containsKey(deviceId)){
                                        deviceEntity.setDeviceStatus(statusMap.get(deviceId));
                                    }
                                    deviceList.add(deviceEntity);
                                }
                            }
                            //把设备列表存入本地缓存，供其他界面使用
                            mySharedPreferences.setDeviceEntityList("deviceEntityList", deviceList);
                            // Saved before the share query, so a later screen reading these keys
                            // sees the owned devices even if the share request fails.
                            mySharedPreferences.setStringlist("deviceIdList", deviceIdList);
                            mySharedPreferences.setStringlist("deviceSecretList", deviceSecretList);
                            mySharedPreferences.setStringlist("deviceNameList", deviceNameList);
                            mySharedPreferences.setStringlist("deviceAutoRestartList", autoRestartList);
                            mySharedPreferences.setStringlist("deviceAutoPowerOffList", autoPowerOffList);
                            mySharedPreferences.setStringlist("deviceIotServerList", iotServierList);
                            mySharedPreferences.setStringlist("deviceUserIdList", userIdList);
                            mySharedPreferences.setStringlist("deviceTimeList", deviceTimeList);
                            // The share request always follows, and its handlers finish the
                            // refresh. If it fails, only the dialog and spinner are stopped and a
                            // toast is shown; the grid is not redrawn and no poll is started.
                            DaoController.getDeviceShare("user_id", mySharedPreferences.getStringValue("loginUserId"), mHandler);
                        } else {
                            //关闭加载框
                            DialogUtil.closeDialog(loadingDialog);
                            // A reply with success other than true shows the server's
                            // error_message and the empty panel.
                            stopRefreshing();
                            //返回错误信息到客户端
                            String errorMessage = jsonObject.getString("error_message");
                            ToastUtil.shortToast(_mActivity, errorMessage);
                            //显示无设备
                            showNoDeviceList();
                        }
                    } catch (JSONException e) {
                        // A field missing from any entry ends the whole parse; the lists keep what
                        // was appended up to that entry, and the empty panel is shown.
                        e.printStackTrace();
                        //关闭加载框
                        DialogUtil.closeDialog(loadingDialog);
                        stopRefreshing();
                        ToastUtil.shortToast(_mActivity, getResources().getString(R.string.server_field_error));
                        //显示无设备
                        showNoDeviceList();
                    }
                    break;
                case Constants.GET_DEVICE_REQUEST_FAILURE:
                    // Falls back to the list saved by the last successful refresh. With saved
                    // devices the poll starts on it, and the dialog and spinner are left to their
                    // own timeouts. With none, the empty panel shows and any running poll is
                    // stopped.
                    needFresh = true;
                    deviceList = mySharedPreferences.getDeviceEntityList("deviceEntityList");
                    if (deviceList != null && deviceList.size() > 0) {
                        connectBle();
                    } else {
                        //关闭加载框
                        DialogUtil.closeDialog(loadingDialog);
                        //关闭刷新
                        stopRefreshing();
                        //显示无设备
                        showNoDeviceList();
                        //后续查询设备开关情况没有设备的时候不再轮询
                        destoryTimerQuery();
                    }
                    break;
                // Result of updateDeviceType sent from the device reply; it is only logged and the
                // list is not changed.
                case Constants.MODIFY_DEVICE_REQUEST_SUCCESS:
                    //更新设备类型回调
                    if(msg.arg1 == Constants.MODIFY_DEVICE_TYPE){
                        JSONObject typeJsonObj = (JSONObject) msg.obj;
                        Log.i(TAG, "更新设备类型：" + msg.obj);
                        try {
                            if (typeJsonObj.getString("success").equals("true")) {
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
                    //关闭加载框
                    DialogUtil.closeDialog(loadingDialog);
                    if(msg.arg1 == Constants.MODIFY_DEVICE_TYPE){
                        Log.i(TAG, "更新设备类型失败");
                    }
                    break;
                // Shared devices are appended after the owned ones to the same lists. Each is
                // flagged as shared, gets its share record id, and the owner's id is saved under
                // shareDeviceUserId plus the device id. Unlike owned devices, a type that differs
                // from the stored one is not sent back; the stored type is kept.
                case Constants.GET_DEVICE_SHARE_REQUEST_SUCCESS:
                    // 获取共享设备
                    Log.i(TAG, "获取共享设备返回的值-->>" + msg.obj);
                    JSONObject shareJsonObect = (JSONObject) msg.obj;
                    try {
                        String shareSuccess = shareJsonObect.getString("success");
                        if (shareSuccess.equals("true")) {
                            JSONArray shareJsonResult = shareJsonObect.getJSONArray("result");
                            if (shareJsonResult != null && shareJsonResult.length() > 0) {
                                for (int i = 0; i < shareJsonResult.length(); i++) {
                                    JSONObject jsonObjectDevice = (JSONObject) shareJsonResult.get(i);
                                    String deviceId = jsonObjectDevice.getString("device_id");
                                    deviceIdList.add(deviceId);
                                    String deviceSecret = jsonObjectDevice.getString("device_secret");
                                    mySharedPreferences.setStringValue(deviceId + "device_secret", deviceSecret);
                                    deviceSecretList.add(deviceSecret);
                                    String place = jsonObjectDevice.getString("place");
                                    Log.i(TAG, "第" + i + "个设备的place为：" + place);
                                    String deviceSecretUs = jsonObjectDevice.getString("device_secret_us");
                                    mySharedPreferences.setStringValue(deviceId + "device_secret_us", deviceSecretUs);
                                    String shareName = jsonObjectDevice.getString("name");
                                    Log.i(TAG, "第" + i + "个分享设备的name为：" + shareName);
                                    deviceNameList.add(shareName);
                                    String autoRestart = jsonObjectDevice.getString("auto_restart");
                                    Log.i(TAG, "第" + i + "个分享设备的断网自动重启为：" + autoRestart);
                                    autoRestartList.add(autoRestart);
                                    String autoPowerOff = jsonObjectDevice.getString("auto_power_off");
                                    mySharedPreferences.setStringValue("DeviceAutoPowerOff "+deviceId, autoPowerOff);
                                    if(!"0".equals(autoPowerOff)){
                                        autoPowerOffOpenList.add(deviceId);
                                        autoPowerOffMap.put(deviceId, autoPowerOff);
                                    }
                                    Log.i(TAG, "第" + i + "个分享设备的充电保护为：" + autoPowerOff);
                                    autoPowerOffList.add(autoPowerOff);
                                    String iotServer = jsonObjectDevice.getString("iot_server");
                                    Log.i(TAG, "第" + i + "个分享设备的iot_server为：" + iotServer);
                                    iotServierList.add(iotServer);
                                    String type = jsonObjectDevice.getString("type");
                                    Log.i(TAG, "第" + i + "个分享设备的type为：" + type);
                                    if("".equals(mySharedPreferences.getStringValue("IOTServer "))){
                                        if("0000".equals(iotServer) || "0000".equals(iotServer)){
                                            mySharedPreferences.setStringValue("IOTServer ",iotServer);
                                        }else if("Aliyun".equals(iotServer)){
                                            mySharedPreferences.setStringValue("IOTServer ","0000");
                                        }
                                    }

                                    if ("".equals(mySharedPreferences.getStringValue(deviceId+"deviceType"))) {

                                        mySharedPreferences.setStringValue(deviceId+"deviceType", type);
                                    }

                                    String userId = jsonObjectDevice.getString("user_id");
                                    String mainUser = jsonObjectDevice.getString("main_user");
                                    Log.i(TAG, "第" + i + "个分享设备的主用户Id为：" + mainUser);
                                    mySharedPreferences.setStringValue("shareDeviceUserId"+deviceId, mainUser);
                                    userIdList.add(userId);
                                    String deviceTime = jsonObjectDevice.getString("device_time");
                                    deviceTimeList.add(deviceTime);

                                    DeviceEntity deviceEntity = new DeviceEntity(deviceId, deviceSecret, shareName, autoRestart, autoPowerOff, iotServer, userId, deviceTime, place);
                                    // The share flag and the share record id travel with the
                                    // entity, so screens that read the saved list can tell shared
                                    // devices apart.
                                    deviceEntity.setShare(true);
                                    shareList.add(deviceId);
                                    String shareId = jsonObjectDevice.getString("id");
                                    deviceEntity.setId(shareId);
                                    shareIdMap.put(deviceId, shareId);
                                    if(statusMap.containsKey(deviceId)){
                                        deviceEntity.setDeviceStatus(statusMap.get(deviceId));
                                    }

                                    deviceList.add(deviceEntity);
                                }
                                //把设备列表存入本地缓存，供其他界面使用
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
                            // After both replies, the first device with auto power-off on sets the
                            // global DeviceAutoPowerOff value. With more than one such device a
                            // warning toast is shown, and with none the value is 0.
                            if(autoPowerOffOpenList.size() > 0){
                                mySharedPreferences.setStringValue("DeviceAutoPowerOff ",autoPowerOffMap.get(autoPowerOffOpenList.get(0)));
                                if(autoPowerOffOpenList.size() > 1){
                                    ToastUtil.shortToast(_mActivity, getResources().getString(R.string.main_device_auto_power_off_warn));
                                }
                            }else{
                                mySharedPreferences.setStringValue("DeviceAutoPowerOff ","0");
                            }
                            if (deviceList != null && deviceList.size() > 0) {
                                Log.e("deviceListSize", "allFragmentList: "+deviceList.size());
                                // A LinkedHashSet keeps first-seen order, so owned devices stay
                                // ahead of shared ones. Which entries count as duplicates depends
                                // on DeviceEntity's equals and hashCode.
                                LinkedHashSet<DeviceEntity> deviceEntityLinkedHashSet = new LinkedHashSet<>(deviceList);
                                //清空当前列表
                                deviceList.clear();
                                //添加所有
                                deviceList.addAll(deviceEntityLinkedHashSet);
                                //关闭加载框
                                DialogUtil.closeDialog(loadingDialog);
                                stopRefreshing();
                                //显示设备列表
                                showDeviceList();
                                // refreshListView(0) saves the deduplicated list, so handleItem
                                // positions match the grid from here on, and the poll then runs on
                                // the same list.
                                refreshListView(0);
                                //进行蓝牙连接
                                connectBle();
                            } else {
                                //关闭加载框
                                DialogUtil.closeDialog(loadingDialog);
                                //关闭刷新
                                stopRefreshing();
                                //清空IOT服务器
                                mySharedPreferences.setStringValue("IOTServer ","");
                                //显示无设备的界面
                                showNoDeviceList();
                                //后续查询设备开关情况没有设备的时候不再轮询
                                destoryTimerQuery();
                            }
                        }else { //不存在分享 成功==false 刷新
                                // A share reply with success other than true still shows and polls
                                // the owned devices when there are any; in that branch the dialog,
                                // spinner and adapter data are left as they were. With no devices,
                                // the server's error_message is shown and the page switches to the
                                // empty panel.
                                if (deviceList != null && deviceList.size() > 0) {
                                    LinkedHashSet<DeviceEntity> deviceEntityLinkedHashSet = new LinkedHashSet<>(deviceList);
                                    //清空当前列表
                                    deviceList.clear();
                                    //添加所有
                                    deviceList.addAll(deviceEntityLinkedHashSet);
                                    //设置设备列表
                                    showDeviceList();
                                    //进行蓝牙连接
                                    connectBle();
                            }else{
                                    //关闭加载框
                                    DialogUtil.closeDialog(loadingDialog);
                                    //关闭刷新
                                    stopRefreshing();
                                    String errorMessage = shareJsonObect.getString("error_message");
                                    ToastUtil.shortToast(_mActivity, errorMessage);
                                    //清空IOT服务器
                                mySharedPreferences.setStringValue("IOTServer ","");
                                    //显示无设备的界面
                                    showNoDeviceList();
                                //后续查询设备开关情况没有设备的时候不再轮询
                                destoryTimerQuery();
                            }
                        }
                    } catch (JSONException e) {
                        // A parse error here only shows a toast; the list, dialog and spinner keep
                        // their current state.
                        e.printStackTrace();
                        ToastUtil.shortToast(_mActivity, getResources().getString(R.string.server_field_error));
                    }
                    break;
                // The owned devices parsed earlier stay in deviceList and the lists saved before
                // the share query stay in preferences.
                case Constants.GET_DEVICE_SHARE_REQUEST_FAILURE:
                    //关闭加载框
                    DialogUtil.closeDialog(loadingDialog);
                    stopRefreshing();
                    ToastUtil.shortToast(_mActivity, _mActivity.getResources().getString(R.string.internet_error_text));
                    break;
                case Constants.GET_PUSH_MESSAGE_REQUEST:
                    boolean hasNew=mySharedPreferences.getBooleanValue("hasNew");
                    break;
                // Reply to updateRegion, sent once on the first start; both outcomes are only
                // logged.
                case Constants.PERSONAL_REQUEST_SUCCESS:
                    //修改地区回调
                    JSONObject jsonObj = (JSONObject) msg.obj;
                    try {
                        String success = jsonObj.getString("success");
                        if (success.equals("true")) {
                            Log.i(TAG, "修改region成功");
                        } else {
                            //返回错误信息到客户端
                            String errorMessage = jsonObj.getString("error_message");
                            Log.i(TAG, "修改region失败: " + errorMessage);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case Constants.PERSONAL_REQUEST_FAILURE:
                    //修改地区失败
                    Log.i(TAG, "修改region失败");
                    break;
                // Only the switch-setting action is recognised, and it is only logged; the new
                // state shows up through the next poll round.
                case Constants.SEND_DATA_SUCCESS:
                    //设置设备开关回调
                    int sentAction = msg.arg1;
                    if(sentAction == Constants.SEND_DATA_ACTION_SET_DEVICE_STATUS){
                        Log.i(TAG,"设置开关成功，刷新页面");
                    }
                    break;
                // Any failed BLE send closes the dialog and the spinner, whichever action failed.
                case Constants.SEND_DATA_FAILED:
                    //获取wifi回调
                    int failedSendAction = msg.arg1;
                    DialogUtil.closeDialog(loadingDialog);
                    stopRefreshing();
                    if(failedSendAction == Constants.SEND_DATA_ACTION_WIFI_STATUS){
                        Log.i(TAG,"获取wifi状态失败！");
                    }else if(failedSendAction == Constants.SEND_DATA_ACTION_SET_DEVICE_STATUS){
                        Log.i(TAG,"设置设备开关失败");
                    }
                    break;
                case Constants.READ_DATA_SUCCESS:
                    //读取wifi状态成功
                    int readAction = msg.arg1;
                    // Wi-Fi read decoding: a multi-byte value whose first byte formats as 02 uses
                    // the newer layout, where exactly 5 bytes give status 1 and more than 5 give 0
                    // with an SSID. Values of 2 to 4 bytes, or with another first byte, stay at
                    // -1. A single byte is decoded by BleActionController.wifiStatusInt.
                    if(readAction == Constants.READ_DATA_ACTION_WIFI_STATUS) {
                        byte[] value = (byte[]) msg.obj;
                        String mac = msg.getData().getString("mac");
                        int wifiStatus=-1;
                        if(value.length>1){
                            // Formats the first byte as two lowercase hex digits, padding values
                            // below 0x10 with a zero, so 0x02 gives 02 and 0x1a gives 1a.
                            String hex = ((value[0] & 0xFF) < 0x10 ? "0" : "") + Integer.toHexString(value[0] & 0xFF);
                            if("02".equals(hex)){
                                //新协议
                                String hexString = ByteUtils.toHexString(value);
                                Log.i(TAG,mac+"新版协议wifi状态的完整数据为："+hexString);
                                if(value.length==5){
                                    //只有wifi状态
                                    wifiStatus=1;
                                }
                                if(value.length>5){
                                    //有ssid
                                    wifiStatus=0;
                                }
                            }
                        }else{
                            wifiStatus = BleActionController.wifiStatusInt(value);
                        }
                        String ssid = BleActionController.wifiStatusSsid(value);
                        // The third character of the stored type decides whether the first four
                        // characters of the SSID are dropped, so the stored type needs at least
                        // three characters.
                        if ("1".equals(mySharedPreferences.getStringValue(mac + "deviceType").substring(2, 3))) {
                            ssid = ssid.substring(4);
                        }
                        // Only status 0 stores an SSID under the mac plus wifi key; every other
                        // status, including -1, clears it.
                        if(wifiStatus == 0){
                            //新协议需要判断是否有SSID
                            mySharedPreferences.setStringValue(mac + "wifi", ssid);
                        }else{
                            mySharedPreferences.setStringValue(mac + "wifi", "");
                        }
                        Log.i(TAG,mac + "wifi状态-->" + wifiStatus + ",当前wifi名-->" + ssid);
                        // A device answering over MQTT, stored value 0, is shown with Wi-Fi status
                        // 0 whatever the BLE read said. This runs after the SSID was saved, so it
                        // changes only the shown status, not the stored SSID.
                        if(mySharedPreferences.getIntValue(mac) == 0){
                            wifiStatus = 0;
                        }
                        // -1 means the read could not be decoded. Because the counter is shared,
                        // the fourth failure in a row from any devices marks the device that sent
                        // it with status 1, while the earlier failures leave statuses unchanged.
                        if(wifiStatus == -1){
                            //wifi状态读取失败
                            wifiCount++;
                            if(wifiCount > 3){
                                for(int i = 0;i < deviceList.size();i++){
                                    if(deviceList.get(i).getDeviceId().equals(mac)){
                                        deviceList.get(i).setDeviceWifiStatus(1);
                                        deviceList.set(i, deviceList.get(i));
                                        refreshListView(1);
                                        break;
                                    }
                                }
                            }
                        }else{
                            // A decoded read resets the shared failure count and writes the status
                            // to the matching entry; break stops at the first entry with that mac.
                            wifiCount=0;
                            for (int i = 0; i < deviceList.size(); i++) {
                                if (deviceList.get(i).getDeviceId().equals(mac)) {
                                    deviceList.get(i).setDeviceWifiStatus(wifiStatus);
                                    deviceList.set(i, deviceList.get(i));
                                    refreshListView(1);
                                    break;
                                }
                            }
                        }
                    }else if(readAction == Constants.READ_DATA_ACTION_QUERY){
                        //读取设备状态成功
                        byte[] value = (byte[]) msg.obj;
                        // Switch-state decoding: a multi-byte value whose first byte formats as 03
                        // drops its first four bytes and turns the rest into a hex string. A
                        // 6-byte reply therefore keeps bytes 4 and 5. Other multi-byte values give
                        // x, and a single byte gives its unsigned decimal value, so 0x01 becomes 1
                        // and 0xFF becomes 255.
                        String mac = msg.getData().getString("mac");
                        if (value != null && value.length > 0) {
                            String DeviceStatus;
                            if(value.length>1){
                                String hex = ((value[0] & 0xFF) < 0x10 ? "0" : "") + Integer.toHexString(value[0] & 0xFF);
                                if("03".equals(hex)){
                                    //新协议
                                    String hexString = ByteUtils.toHexString(value);
                                    Log.i(TAG,mac+"新版协议开关状态的完整数据为："+hexString);
                                    byte[] data = new byte[value.length-4];
                                    System.arraycopy(value, 4, data, 0, value.length-4);
                                    DeviceStatus = ByteUtils.toHexStringValue(data);
                                }else{
                                    DeviceStatus="x";
                                }
                            }else{
                                DeviceStatus = String.valueOf(value[0] & 0xFF);
                            }
                            Log.i(TAG,mac+"开关状态-->" + DeviceStatus);
                            //更新设备状态
                            if(!"x".equals(DeviceStatus) && !"".equals(DeviceStatus)){
                                // x and empty results are skipped, so a failed or empty read never
                                // replaces the last known state; a usable value also goes into
                                // statusMap for later refreshes.
                                for (int i = 0; i < deviceList.size(); i++) {
                                    if (deviceList.get(i).getDeviceId().equals(mac)) {
                                        statusMap.put(mac,DeviceStatus);
                                        deviceList.get(i).setDeviceStatus(DeviceStatus);
                                        deviceList.set(i, deviceList.get(i));
                                        refreshListView(1);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    break;
                // A failed BLE read only stops the spinner and logs the action; the device's shown
                // state stays as it was.
                case Constants.READ_DATA_FAILED:
                    //获取状态失败回调
                    stopRefreshing();
                    int failedReadAction = msg.arg1;
                    if(failedReadAction == Constants.READ_DATA_ACTION_QUERY){
                        Log.i(TAG,"查询设备信息失败-->");
                    }else if(failedReadAction == Constants.READ_DATA_ACTION_WIFI_STATUS){
                        Log.i(TAG,"读取wifi状态失败-->");
                    }
                    break;
                // Runs the same update as a which 20 listener reply, but without the counter reset
                // or the BLE check; refreshDeviceStatus still matches the device by source.
                case Constants.MQTT_GET_NOTICE_DEVICE_STATUS:
                    //刷新状态回调
                    DeviceStatusResult statusResult = (DeviceStatusResult) msg.obj;
                    refreshDeviceStatus(statusResult);
                    break;
                // Posted by the poll thread so the adapter is only touched on the main thread; the
                // message object is not read.
                case Constants.BLE_OR_INTERNET_DISCONNECTED:
                    refreshListView(1);
                    break;
                // Only shows a toast; device entries are not changed here.
                case Constants.DEVICE_BLE_DISCONNECTED:
                    //提示设备蓝牙断开
                    ToastUtil.shortToast(_mActivity, _mActivity.getResources().getString(R.string.device_ble_disconnected));
                    break;
            }
        }
    };

    /**
     * Needs a network. It reads the device at the tapped position from the list refreshListView
     * saved, stores it as MyApplication's current device and opens DeviceStatusActivity. An empty
     * saved list opens nothing.
     */
    private void handleItem(int position) {
        if(NetHelper.IsHaveInternet(_mActivity)){
            // The saved list is used instead of deviceList, so the entry matches what was last
            // drawn even while a refresh is rebuilding deviceList.
            List<DeviceEntity> deviceEntityList = mySharedPreferences.getDeviceEntityList("deviceEntityList");
            if(deviceEntityList!=null&&deviceEntityList.size()>0) {
                DeviceEntity deviceEntity = deviceEntityList.get(position);
                MyApplication.setDeviceEntity(deviceEntity);
                Log.i(TAG,"MQTTStatus: "+mySharedPreferences.getIntValue(deviceEntity.getDeviceId()));
                Intent intent = new Intent();
                intent.setClass(_mActivity, DeviceStatusActivity.class);
                startActivity(intent);
            }
        }else{
            ToastUtil.shortToast(_mActivity, _mActivity.getResources().getString(R.string.no_internet));
        }

    }

    /**
     * Receives tab selection events from the activity-scoped bus registered in onCreateView; every
     * position leaves the page unchanged.
     */
    @Subscribe
    public void onTabSelectedEvent(TabSelectedEvent event) {
        switch (event.position) {
            case 0:
                break;
            default:
                break;
        }
    }

    /**
     * Sends a signed UpdateUser request with a region taken from the default time zone. The reply
     * arrives on mHandler as PERSONAL_REQUEST_SUCCESS or PERSONAL_REQUEST_FAILURE and is only
     * logged.
     */
    private void updateRegion() {
        String datetime  = EncryptUtil.getDatetime();
        String signatureNonce  = EncryptUtil.getSignatureNonce();
        String userId = mySharedPreferences.getStringValue("loginUserId");
        Map<String, Object> map = new HashMap<>();
        map.put("datetime", datetime);
        map.put("signature_nonce", signatureNonce);
        map.put("action", "UpdateUser");
        map.put("user_id", userId);
        TimeZone tz = TimeZone .getDefault();
        String timeZoneStr = tz.getDisplayName(false, TimeZone.SHORT);
        String timeZoneId = tz.getID();
        String region = "us-west-1";
        // Both checks must match for cn-shanghai: a zone with id Asia/Hong_Kong, also at
        // GMT+08:00, still gets us-west-1, as does Asia/Shanghai if its short display name is not
        // GMT+08:00.
        if("GMT+08:00".equals(timeZoneStr)&&"Asia/Shanghai".equals(timeZoneId)){
            region = "cn-shanghai";
        }
        map.put("region", region);
        String signStr = EncryptUtil.getSignature(map);
        PersonalDaoImpl personalDaoImpl = new PersonalDaoImpl();
        personalDaoImpl.postPersonal(Paths.appUrl,signStr,datetime,signatureNonce,"UpdateUser",userId,"region",region,mHandler);
    }

    /**
     * Runs each time the page is shown. It installs mHandler on MyApplication, replaces this
     * page's MQTT listener, and after the first app start either refreshes from the server or,
     * offline, shows the saved list and starts the poll. The region is sent once, while
     * isFirstStart is true.
     */
    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        if(mySharedPreferences==null){
            mySharedPreferences = MySharedPreferences.getInstance(_mActivity);
        }

        // The flag is cleared after use, so only the first visit after a device is added drops the
        // adapter, and the next refreshListView rebuilds it.
        if(mySharedPreferences.getBooleanValue("isAddNewDevice ")){
            recyclerAdapter=null;
            mySharedPreferences.setBooleanValue("isAddNewDevice ",false);
        }

        MyApplication.setHandler(mHandler);
        // Deleting before registering keeps a single TAG listener even when the page is shown many
        // times.
        mqttCommunication = MQTTCommunication.getInstance(_mActivity);
        mqttCommunication.deleteDeviceNotice(TAG);
        getMqttNotice(mqttCommunication);

        //非第一次进入
        if(!mySharedPreferences.getBoolean("isAppFirstStart",true)){
            //关闭加载框
            if(loadingDialog!=null){
                loadingDialog.dismiss();
            }
            // The existing loading dialog is dismissed first, so onRefresh can create a new one
            // without two being open.
            boolean haveInternet = NetHelper.IsHaveInternet(_mActivity);
            if(haveInternet){
                if(!mRefreshLayout.isRefreshing()){
                    onRefresh();
                }
            }else{
                stopRefreshing();
                ToastUtil.shortToast(_mActivity,_mActivity.getResources().getString(R.string.no_internet));
                // Offline, the saved list replaces deviceList, and its size decides between
                // showing it with a poll and asking the parent ListFragment to show the add-device
                // cover.
                deviceList = new ArrayList<>();
                deviceList =mySharedPreferences.getDeviceEntityList("deviceEntityList");
                if(deviceList.size()>0){
                    showDeviceList();
                    refreshListView(0);
                    connectBle();
                }else{
                    //显示添加设备引导页
                    ((ListFragment) getParentFragment()).changeCover(true);
                }
            }
        }
        //第一次启动时上报region
        boolean isFirstStart = mySharedPreferences.getBooleanValue("isFirstStart");
        // Sent once: the flag is stored as false right after the request is queued, whatever its
        // result.
        if(isFirstStart){
            updateRegion();
            mySharedPreferences.setBooleanValue("isFirstStart",false);
        }
    }

    /**
     * Removes the TAG listener, stops the poll and closes the dialog, so nothing from this page
     * keeps running behind another screen. onSupportVisible registers the listener again, and a
     * refresh or a saved-list load restarts the poll.
     */
    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();
        mqttCommunication.deleteDeviceNotice(TAG);
        destoryTimerQuery();
        if(loadingDialog!=null){
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The kept rootView is detached from its parent so onCreateView can add it to a new
        // container.
        if(rootView!=null){
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        EventBusActivityScope.getDefault(_mActivity).unregister(this);
    }
}

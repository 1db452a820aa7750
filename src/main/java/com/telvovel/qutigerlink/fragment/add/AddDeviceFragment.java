/*
 * Drives the add-device screen, where a device is found by a BLE scan or by a scanned QR code,
 * connected over Bluetooth, registered with the server, and then given its server settings before
 * Wi-Fi set-up starts. A BLE scan fills searchResultList; tapping a row confirms, connects and
 * posts the registration. A QR result either connects the same way or, for a five-field share
 * code, registers a shared device without any Bluetooth step. All server and BLE-write replies
 * come back through mHandler. mHandler runs a fixed order: write the server host, then the secret,
 * then the product key, then open DeviceWifiActivity. deviceAddress, deviceName, deviceSecret and
 * iotServerType are fields because that chain reads them long after the tap or scan that set them.
 */
package com.telvovel.qutigerlink.fragment.add;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleMtuResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;
import com.inuker.bluetooth.library.utils.ByteUtils;
import com.telvovel.qutigerlink.R;
import com.telvovel.qutigerlink.activity.DeviceScanActivity;
import com.telvovel.qutigerlink.activity.DeviceWifiActivity;
import com.telvovel.qutigerlink.adapter.DeviceSearchAdapter;
import com.telvovel.qutigerlink.api.Paths;
import com.telvovel.qutigerlink.application.MyApplication;
import com.telvovel.qutigerlink.bluetoothkit.BleActionController;
import com.telvovel.qutigerlink.bluetoothkit.BlePermissionUtil;
import com.telvovel.qutigerlink.bluetoothkit.ClientManager;
import com.telvovel.qutigerlink.constant.Constants;
import com.telvovel.qutigerlink.controller.DaoController;
import com.telvovel.qutigerlink.daoimpl.ModifyDeviceDaoImpl;
import com.telvovel.qutigerlink.db.MySharedPreferences;
import com.telvovel.qutigerlink.entity.DeviceEntity;
import com.telvovel.qutigerlink.event.TabSelectedEvent;
import com.telvovel.qutigerlink.utils.DialogUtil;
import com.telvovel.qutigerlink.utils.EncryptUtil;
import com.telvovel.qutigerlink.utils.TimeUtil;
import com.telvovel.qutigerlink.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import me.yokeyword.eventbusactivityscope.EventBusActivityScope;
import me.yokeyword.fragmentation.SupportFragment;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加设备的fragment
 * 该类主要实现了点击ble搜索设备和二维码扫描按钮添加设备，返回按钮的点击事件
 * 首先handleBleSearch()中判断权限等条件是否满足，如果满足就进行设备搜索bleSearchDevice()
 * 搜索到设备展现后，点击就可以连接设备了，连接成功后向服务器注册设备
 * 注册成功后向设备发送iotServer，然后需要向设备发送ALISECRET和PRODUCTKEY，并修改设备名称
 * 完成后跳转到设备入网页面
 * error———并且断开设备的蓝牙连接
 * 网络错误  断开设备的蓝牙连接
 */
public class AddDeviceFragment extends SupportFragment implements View.OnClickListener {

    /**
     * Log tag used by every log line in this fragment and its callbacks.
     */
    private final String TAG = AddDeviceFragment.class.getSimpleName();
    private TextView bleSearchTV;
    private ImageView QRCodeScanIV;
    private LinearLayout backLL;
    private ListView deviceSearchLV;
    /**
     * Activity request code for the QR scanner; onActivityResult only parses results that carry
     * this code. The camera permission request also uses 1, but that is a separate code space
     * handled by doNext.
     */
    private int REQUEST_CODE = 1;
    private Dialog loadingDialog;
    // 搜索到有效设备列表
    private List<SearchResult> searchResultList;
    /**
     * Shared Bluetooth client from ClientManager; it is used for scanning, connecting, MTU
     * requests, disconnects and, through BleActionController, the set-up writes.
     */
    private BluetoothClient mClient;
    private DeviceSearchAdapter deviceSearchAdapter;

    /**
     * MAC address of the device being added, set by a list tap or a QR scan and then read by the
     * registration, rename, BLE writes and gotoInternetActivity.
     */
    private String deviceAddress;
    private String iotServer;
    /**
     * Defaults to "0" but is replaced in onCreate by the "placeId" argument, so build the fragment
     * through newInstance.
     */
    private String placeId = "0";
    private String deviceType;
    private String deviceName;
    private String deviceSecret;
    private MySharedPreferences mySharedPreferences;
    /**
     * Counts success reports for the secret write; the product key step starts on the third one.
     * It is reset before each secret send.
     */
    private int sendTimeALISECRET = 0;
    /**
     * Counts success reports for the server-host write; the third one triggers the secret write.
     * It is reset right before each host send, so a count left from an earlier device cannot carry
     * over.
     */
    private int sendTimeIOTSERVER = 0;
    /**
     * 0-国内，1-国外
     */
    private int iotServerType;

    /**
     * Only factory that puts "placeId" into the arguments, which onCreate reads back.
     */
    public static AddDeviceFragment newInstance(String placeId) {
        Bundle args = new Bundle();
        args.putString("placeId", placeId);
        AddDeviceFragment fragment = new AddDeviceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // Reads the place id written by newInstance; every later registration and the refresh set
        // use it.
        placeId = bundle.getString("placeId");
        Log.i(TAG, "placeId: " + placeId);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Sets a white status bar. From Android 6.0 on, the light-status-bar flag below keeps the
        // icons readable on it.
        _mActivity.getWindow().setStatusBarColor(Color.WHITE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            _mActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        View view = inflater.inflate(R.layout.fragment_add_device, container, false);

        // initView must run before initData. It binds the list and buttons that the search and
        // click code use, and registers this fragment on the activity-scoped EventBus.
        initView(view);
        initData();

        return view;
    }

    /**
     * Looks up the three clickable views and the result list, and routes every click to onClick.
     */
    private void initView(View view) {
        bleSearchTV = view.findViewById(R.id.tv_device_add_search);
        QRCodeScanIV = view.findViewById(R.id.iv_device_add_scan);
        backLL = view.findViewById(R.id.ll_back);
        deviceSearchLV = view.findViewById(R.id.lv_device_add);

        bleSearchTV.setOnClickListener(this);
        QRCodeScanIV.setOnClickListener(this);
        backLL.setOnClickListener(this);

        // 注册eventbus
        EventBusActivityScope.getDefault(_mActivity).register(this);
    }

    /**
     * Fetches the shared client and preferences and creates the empty result list; bleSearchDevice
     * and the handlers assume all three exist.
     */
    private void initData() {

        mClient = ClientManager.getClient();
        mySharedPreferences = MySharedPreferences.getInstance(_mActivity);
        searchResultList = new ArrayList<>();

        /**
         * 在Android 6.0之后，需要进行运行时权限的请求和验证
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ActivityCompat.checkSelfPermission(_mActivity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            // Asks for coarse location through the activity with request code 12. doNext only
            // reacts to code 1, so this grant has no follow-up in this fragment.
            ActivityCompat.requestPermissions(_mActivity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 12);
            ActivityCompat.shouldShowRequestPermissionRationale(_mActivity, Manifest.permission.READ_CONTACTS);
        }
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
    }

    /**
     * 跳转到设备入网页面
     */
    private void gotoInternetActivity() {
        DeviceEntity deviceEntity;
        // The type string was saved under address plus "deviceType" when the connection succeeded,
        // and it picks the string argument given to DeviceEntity; any type other than the two
        // listed gets "0".
        if ("0213".equals(mySharedPreferences.getStringValue(deviceAddress + "deviceType"))) {
            deviceEntity = new DeviceEntity(deviceAddress, null, null, null, null, null, null, null, false, 1, "000", placeId);
        } else if ("0515".equals(mySharedPreferences.getStringValue(deviceAddress + "deviceType"))) {
            deviceEntity = new DeviceEntity(deviceAddress, null, null, null, null, null, null, null, false, 1, "00000", placeId);
        } else {
            deviceEntity = new DeviceEntity(deviceAddress, null, null, null, null, null, null, null, false, 1, "0", placeId);
        }

        // SharedPreferences里存的是连接成功的设备
        mySharedPreferences.setIntValue(deviceAddress, 1);
        Set<String> needRefreshPlaceIds = MyApplication.getNeedRefeshPlaceId();
        needRefreshPlaceIds.add(placeId);
        MyApplication.setNeedRefeshPlaceId(needRefreshPlaceIds);

        // The entity goes to DeviceWifiActivity through MyApplication, not through the Intent, so
        // set it before starting the activity.
        MyApplication.setDeviceEntity(deviceEntity);
        Intent intent = new Intent();
        intent.setClass(_mActivity, DeviceWifiActivity.class);
        startActivity(intent);
    }

    /**
     * 处理Ble搜索的事件
     */
    private void handleBleSearch() {

        // 判断权限是否都具备
        if (!BlePermissionUtil.judgeBlePermission(_mActivity, mClient))
            return;

        // 搜索设备
        bleSearchDevice();
    }

    /**
     * 处理二维码扫描的事件
     */
    private void handleQRCodeScan() {

        // 判断权限是否都具备
        if (!BlePermissionUtil.judgeBlePermission(_mActivity, mClient))
            return;

        /**
         * 在Android 6.0之后，需要进行运行时权限的请求和验证
         */
        if (ContextCompat.checkSelfPermission(_mActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Requested through the fragment with code 1, so the answer arrives in
            // onRequestPermissionsResult and doNext opens the scanner once it is granted.
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
        } else {
            Intent intent = new Intent(_mActivity, DeviceScanActivity.class);
            startActivityForResult(intent, REQUEST_CODE);
        }
    }

    /**
     * 搜索BLE设备
     */
    private void bleSearchDevice() {

        // Only advertisements whose name contains this text are considered.
        final String filter = "QutigerLink";
        /**
         * 清空数据和之前搜索到的结果
         */
        searchResultList.clear();

        if (deviceSearchAdapter != null) {

            // Setting the same adapter again after clearing the backing list makes the ListView
            // redraw empty while the new scan runs.
            deviceSearchLV.setAdapter(deviceSearchAdapter);
        }

        // This loading dialog is closed in onSearchStopped or onSearchCanceled.
        loadingDialog = DialogUtil.createLoadingDialog(_mActivity, getResources().getString(R.string.searching_dialog_text));

        // A single 3000 ms BLE-only scan. onSearchStopped fires when it ends, and the list is
        // built only then, not per device.
        SearchRequest request = new SearchRequest.Builder()
                .searchBluetoothLeDevice(3000) // 先扫BLE设备3s
                .build();

        mClient.search(request, new SearchResponse() {
            @Override
            public void onSearchStarted() {

                Log.i(TAG, "SearchStarted");
            }

            @Override
            public void onDeviceFounded(SearchResult device) {

                // 设备名称
                String deviceName = device.getName();
                // 设备地址
                String deviceAddr = device.getAddress();
                String deviceType = null;
                String iotServer = null;

                /**
                 * 判断QutigerLink是否在设备名称里
                 */
                if (deviceName.contains(filter)) {
                    // 判断广播包 可以看到广播包里面的制造商数据包
                    if (!ByteUtils.isEmpty(device.scanRecord)) {
                        // Cuts two 4-character fields out of the text form of the scan record:
                        // characters 34 to 37 as the type and 30 to 33 as the server code. At two
                        // characters per byte these are bytes 17–18 and 15–16, so the text must be
                        // at least 38 characters long.
                        deviceType = ByteUtils.byteToString(ByteUtils.trimLast(device.scanRecord)).substring(34, 38);
                        iotServer = ByteUtils.byteToString(ByteUtils.trimLast(device.scanRecord)).substring(30, 34);
                    }
                    Log.i(TAG, "DeviceFounded-->>" + device.getName() + "---" + device.getAddress() + "\n---" + iotServer + "---" + deviceType);

                    // Deduplicates by MAC address. A device whose scan record was empty keeps null
                    // fields and is never added, so every listed entry has both codes.
                    if (searchResultList != null && searchResultList.size() > 0) {

                        ArrayList<String> macAddrList = new ArrayList<>();
                        for (SearchResult item : searchResultList) {

                            macAddrList.add(item.getAddress());
                        }
                        // 如果之前没有这个BLE设备，就添加进去
                        if (!macAddrList.contains(deviceAddr) && deviceType != null && iotServer != null) {

                            searchResultList.add(device);
                        }
                    } else {
                        // 在searchResultList为空，这个判断条件就会为真
                        if (deviceType != null && iotServer!= null) {

                            searchResultList.add(device);
                        }
                    }
                }
            }

            @Override
            public void onSearchStopped() {

                Log.i(TAG, "SearchStopped");

                /**
                 * 关闭进度条
                 */
                DialogUtil.closeDialog(loadingDialog);

                if (searchResultList != null && searchResultList.size() > 0) {

                    // A fresh adapter over the same list is made after each scan; taps index
                    // straight into searchResultList by position.
                    deviceSearchAdapter = new DeviceSearchAdapter(_mActivity, searchResultList);

                    deviceSearchLV.setAdapter(deviceSearchAdapter);

                    /**
                     * 点击后确认是否连接该设备
                     * */
                    deviceSearchLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            deviceAddress = searchResultList.get(position).getAddress();
                            // Builds the name suffix from the MAC address. "AA:BB:CC:DD:EE:FF"
                            // becomes "AABBCCDDEEFF", and characters 8–11 give "EEFF", so the name
                            // is the advertised name plus "EEFF".
                            String cutMacAddress = searchResultList.get(position).getAddress().replace(":", "").substring(8, 12);
                            deviceName = searchResultList.get(position).getName() + cutMacAddress;
                            String deviceType = null;
                            String iotServer = null;
                            // Re-parses the tapped record with the same offsets as
                            // onDeviceFounded, because only the SearchResult was kept.
                            if (!ByteUtils.isEmpty(searchResultList.get(position).scanRecord)) {
                                deviceType = ByteUtils.byteToString(ByteUtils.trimLast(searchResultList.get(position).scanRecord)).substring(34, 38);
                                iotServer = ByteUtils.byteToString(ByteUtils.trimLast(searchResultList.get(position).scanRecord)).substring(30, 34);
                            }
                            // The parsed server code goes only to preferences here. The
                            // registration in this path sends the fixed label assigned on connect
                            // instead.
                            mySharedPreferences.setStringValue("IOTServer ", iotServer);

                            // The handler is passed along so the registration reply reaches
                            // mHandler.
                            showBeSureDialog(mClient, deviceAddress, deviceType, mHandler);
                        }
                    });
                } else {

                    ToastUtil.shortToast(_mActivity, _mActivity.getResources().getString(R.string.device_add_search_nodevice));
                }
            }

            @Override
            public void onSearchCanceled() {

                Log.i(TAG, "SearchCanceled");
                mClient.stopSearch();
                DialogUtil.closeDialog(loadingDialog);
            }

        });
    }

    /**
     * 连接前选择是否连接该搜索到的蓝牙设备
     */
    private void showBeSureDialog(final BluetoothClient mClient, final String mAddress, final String deviceType, final Handler mHandler) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(_mActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle(getResources().getString(R.string.device_add_connect_besure));
        builder.setPositiveButton(getResources().getString(R.string.btn_sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                // Stays open through the connection, registration and BLE writes until mHandler
                // closes it on success or failure.
                loadingDialog = DialogUtil.createLoadingDialog(_mActivity, _mActivity.getResources().getString(R.string.connecting_dialog_text));

                //连接设备Mac地址
                BleConnectResponse bleConnectResponse = new BleConnectResponse() {
                    @Override
                    public void onResponse(int code, BleGattProfile data) {

                        if (code == 0) {
                            Log.i(TAG, "连接设备Mac地址成功!");
                            // Overwrites the iotServer field with a fixed label that is sent as
                            // the registration's server value.
                            iotServer = "Aliyun";

                            // gotoInternetActivity reads this key later to choose the DeviceEntity
                            // variant.
                            mySharedPreferences.setStringValue(mAddress + "deviceType", deviceType);

                            String loginUserId = mySharedPreferences.getStringValue("loginUserId");

                            // The MTU result is only logged. The registration below is posted
                            // right away without waiting for it, so the two run side by side.
                            int maxMtu = 512;
                            mClient.requestMtu(mAddress, maxMtu, new BleMtuResponse() {
                                @Override
                                public void onResponse(int i, Integer rMtu) {
                                    if (i == 0) {
                                        //MTU设置成功
                                        Log.i(TAG, "request mtu success,mtu = " + rMtu);

                                    } else {
                                        //MTU设置失败
                                        Log.i(TAG, "request mtu failed");
                                    }
                                }
                            });


                            // The reply arrives as REGIST_DEVICE_REQUEST_SUCCESS or FAILURE in
                            // mHandler, which continues the set-up chain.
                            DaoController.postRegistDevice(mAddress, iotServer, loginUserId, placeId, mHandler);


                        } else if (code == -1) {
                            // Connection failed with code -1: the stored server value is blanked,
                            // the user is told, and the loading dialog is closed.
                            Log.i(TAG, "连接失败地址为：" + mAddress);
                            /**
                             * 只要连接不上，SharedPreferences存储IOTServer存空串
                             */
                            mySharedPreferences.setStringValue("IOTServer ", "");

                            ToastUtil.shortToast(_mActivity, getResources().getString(R.string.device_connect_failed));
                            DialogUtil.closeDialog(loadingDialog);
                        }
                    }
                };

                /** 连接设备Mac地址 */
                mClient.connect(mAddress, MyApplication.getConnectOptions(), bleConnectResponse);
                // The confirm dialog is dismissed at once; connect is asynchronous and its outcome
                // is handled in bleConnectResponse.
                dialogInterface.dismiss();
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                dialogInterface.dismiss();
            }
        });

        // The back key can cancel the dialog but a touch outside cannot, so a stray tap never
        // dismisses it without a choice.
        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 处理回调结果
     */
    private void doNext(int requestCode, int[] grantResults) {
        if (requestCode == 1) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission Granted
                Intent intent = new Intent(_mActivity, DeviceScanActivity.class);
                startActivityForResult(intent, REQUEST_CODE);
            } else {
                // Permission Denied
                ToastUtil.shortToast(_mActivity, getResources().getString(R.string.main_camera_need_permission));
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        doNext(requestCode, grantResults);
    }

    /**
     * 获取到二维码结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 最终处理扫描二维码结果的地方
        if ((requestCode == REQUEST_CODE) && (data != null)) {
            Bundle bundle = data.getExtras();
            if (bundle == null)
                return;

            //返回扫描结果
            if (bundle.getInt("result_type") == 1) {

                String deviceInfo = bundle.getString("result_string");
                String[] deviceInfoArray = null;
                //解析获取二维码返回的mac地址，作为deviceId
                Log.i(TAG, "解析结果为：" + deviceInfo);

                // Three layouts are accepted. "mac,xxxx,yyyy" with two 4-character fields is a
                // device to add, a five-field code is a share, and anything else is rejected.
                deviceInfoArray = deviceInfo.split(",");
                String loginUserId = mySharedPreferences.getStringValue("loginUserId");
                // The two 4-character fields match the two 4-character slices taken from a BLE
                // scan record.
                if (deviceInfoArray.length == 3 && deviceInfoArray[1].length() == 4 && deviceInfoArray[2].length() == 4) {
                    deviceAddress = deviceInfoArray[0];
                    // Same naming rule as the BLE list, but the prefix is fixed:
                    // "AA:BB:CC:DD:EE:FF" gives "QutigerLinkEEFF".
                    deviceName = "QutigerLink" + deviceAddress.replace(":", "").substring(8, 12);
                    // Unlike the BLE path, the 4-character server code from the QR text is kept
                    // and is what the registration sends.
                    iotServer = deviceInfoArray[1];
                    deviceType = deviceInfoArray[2];

                    loadingDialog = DialogUtil.createLoadingDialog(_mActivity, _mActivity.getResources().getString(R.string.connecting_dialog_text));

                    //连接设备Mac地址
                    BleConnectResponse bleConnectResponse = new BleConnectResponse() {
                        @Override
                        public void onResponse(int code, BleGattProfile data) {

                            if (code == 0) {
                                Log.i(TAG, "连接设备Mac地址成功!");
                                // The callback reads the deviceAddress and deviceType fields when
                                // it runs, not when the scan was parsed.
                                mySharedPreferences.setStringValue(deviceAddress + "deviceType", deviceType);
                                int maxMtu = 512;
                                //更改MTU
                                mClient.requestMtu(deviceAddress, maxMtu, new BleMtuResponse() {
                                    @Override
                                    public void onResponse(int i, Integer rMtu) {

                                        if (i == 0) {
                                            //MTU设置成功
                                            Log.i(TAG, "request mtu success,mtu = " + rMtu);
                                        } else {
                                            //MTU设置失败
                                            Log.i(TAG, "request mtu failed");
                                        }
                                    }
                                });
                                // Same registration as the BLE path, so mHandler continues with
                                // the same host, secret and product key chain.
                                DaoController.postRegistDevice(deviceAddress, iotServer, loginUserId, placeId, mHandler);

                            } else if (code == -1) {
                                Log.i(TAG, "连接失败地址为：" + deviceAddress);
                                /**
                                 * 只要连接不上，SharedPreferences存储IOTServer存空串
                                 */
                                mySharedPreferences.setStringValue("IOTServer ", "");

                                ToastUtil.shortToast(_mActivity, getResources().getString(R.string.device_connect_failed));
                                DialogUtil.closeDialog(loadingDialog);
                            }
                        }
                    };
                    /** 连接Mac地址 */
                    mClient.connect(deviceAddress, MyApplication.getConnectOptions(), bleConnectResponse);

                } else if (deviceInfoArray.length == 5) {

                    // The first share field is the time the code was created, in "yyyy-MM-dd
                    // HH:mm:ss" form.
                    long startTimeMS = TimeUtil.getStringToDate(deviceInfoArray[0], "yyyy-MM-dd HH:mm:ss");//注意：月份是MM
                    long currentTimeMS = System.currentTimeMillis();

                    long difMS = currentTimeMS - startTimeMS;
                    Log.i(TAG, "分享时间隔的毫秒：" + difMS);

                    // Share codes expire after 20 minutes, which is 1,200,000 ms. A code made at
                    // 10:00:00 and scanned at 10:21:00 gives 1,260,000 ms and is rejected.
                    if (difMS > 20 * 60 * 1000) {
                        ToastUtil.shortToast(_mActivity, getResources().getString(R.string.share_qrcode_timeout));
                        return;
                    }

                    // Share fields are used by index as creation time, device id, server code and
                    // type; index 2 is not read here.
                    String deviceId = deviceInfoArray[1];
                    String iotServer = deviceInfoArray[3];
                    String deviceType = deviceInfoArray[4];
                    Log.i(TAG, "分享时的deviceId" + deviceId);
                    Log.i(TAG, "分享时的userId" + loginUserId);
                    Log.i(TAG, "分享时的deviceType" + deviceType);
                    Log.i(TAG, "分享时的iotServer" + iotServer);

                    List<String> deviceIdList = mySharedPreferences.getStringlist("deviceIdList");

                    // A device id already in the saved deviceIdList is refused before any request
                    // is sent.
                    if (deviceIdList != null && deviceIdList.size() > 0) {

                        for (String item : deviceIdList) {
                            if (deviceId.equals(item)) {
                                ToastUtil.shortToast(_mActivity, getResources().getString(R.string.main_add_device_code_exist));
                                return;
                            }
                        }
                    }

                    if (iotServer != null && !iotServer.isEmpty() && deviceType != null && !deviceType.isEmpty()) {

                        loadingDialog = DialogUtil.createLoadingDialog(_mActivity);

                        // The type is saved under the device id before the request, following the
                        // same key pattern as the Bluetooth paths.
                        mySharedPreferences.setStringValue(deviceId + "deviceType", deviceType);
                        // Share registration needs no Bluetooth connection; its reply arrives as
                        // REGIST_DEVICE_SHARE_* in mHandler.
                        DaoController.registDeviceShare(deviceId, loginUserId, mHandler);
                    } else {
                        ToastUtil.shortToast(_mActivity, getResources().getString(R.string.main_add_device_type_error));
                    }
                } else {
                    ToastUtil.shortToast(_mActivity, getResources().getString(R.string.main_add_device_type_error));
                }
            } else if (bundle.getInt("result_type") == 2) {
                ToastUtil.shortToast(_mActivity, getResources().getString(R.string.main_add_device_code_error));
            }
        }
    }

    /**
     * 清空搜索列表
     */
    private void clearResultList() {

        if (searchResultList != null) {

            searchResultList.clear();
            if (deviceSearchAdapter != null) {

                deviceSearchLV.setAdapter(deviceSearchAdapter);
            }
        }
    }

    /**
     * Asks the server to set the device's name to deviceName. datetime, signature nonce, action,
     * device id and name go into the map that EncryptUtil signs, and the same values are sent
     * alongside the signature. The reply goes to mHandler under MODIFY_DEVICE_NAME.
     */
    public void renameDevice() {

        String datetime = EncryptUtil.getDatetime();
        String signatureNonce = EncryptUtil.getSignatureNonce();
        // deviceName was built from the MAC suffix by the list tap or the QR parse, so this must
        // run after one of them.
        String name = deviceName;
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("datetime", datetime);
        paramsMap.put("signature_nonce", signatureNonce);
        paramsMap.put("action", "UpdateDevice");
        paramsMap.put("device_id", deviceAddress);
        paramsMap.put("name", name);

        String signature = EncryptUtil.getSignature(paramsMap);

        ModifyDeviceDaoImpl modifyDeviceDaoImpl = new ModifyDeviceDaoImpl();
        modifyDeviceDaoImpl.postModifyDevice(Paths.appUrl, signature, datetime, signatureNonce, "UpdateDevice",
                Constants.MODIFY_DEVICE_NAME, deviceAddress, "name", name, mHandler);
    }

    @Subscribe
    public void onTabSelectedEvent(TabSelectedEvent event) {

        switch (event.position) {

            case 0:
                break;
        }
    }

    @Override
    public void onClick(View view) {

        // The three clickable views set up in initView are dispatched here.
        switch (view.getId()) {
            case R.id.tv_device_add_search:
                handleBleSearch();
                break;

            case R.id.iv_device_add_scan:
                handleQRCodeScan();
                break;

            case R.id.ll_back:

                // Leaves the screen the same way the system back key would.
                _mActivity.onBackPressed();
                break;
        }
    }

    /**
     * Created by the no-argument constructor while the fragment is built, so it posts to the
     * thread that built the fragment. Every server reply and BLE write result in this screen
     * funnels through its switch.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            String result;
            JSONObject responseObj;
            switch (msg.what) {

                case Constants.REGIST_DEVICE_REQUEST_SUCCESS:

                    Log.i(TAG, "注册设备返回的值-->>" + msg.obj);

                    responseObj = (JSONObject) msg.obj;
                    try {

                        // The server reports success as the string "true", and the first element
                        // of "result" carries the secrets.
                        if (responseObj.getString("success").equals("true")) {

                            JSONObject resultObj = (JSONObject) responseObj.getJSONArray("result").get(0);

                            String iotServerHost;

                            //获取当前时区
                            java.util.TimeZone timeZone = java.util.TimeZone.getDefault();
                            String zoneName = timeZone.getDisplayName(false, TimeZone.SHORT);
                            String zoneId = timeZone.getID();
                            Log.i(TAG, "TimeZone: " + zoneName + " ,id: " + zoneId);
                            // 判断是否为国内时区
                            if ("GMT+08:00".equals(zoneName) && "Asia/Shanghai".equals(zoneId)) {
                                // 用国内阿里云服务器
                                iotServerHost = "iot-as-mqtt.cn-shanghai.aliyuncs.com";
                                // iotServerType picks the secret key name below, and setProductKey
                                // receives it later.
                                iotServerType = 0;

                                deviceSecret = resultObj.getString("device_secret");
                                Log.i(TAG, "deviceSecret已获取");
                            } else {
                                // 用国外阿里云服务器
                                iotServerType = 1;
                                iotServerHost = "iot-as-mqtt.us-west-1.aliyuncs.com";

                                deviceSecret = resultObj.getString("device_secret_us");
                                Log.i(TAG, "deviceSecret已获取");
                            }
                            // Wi-Fi set-up re-sends the secret from prefs, which the home list writes only later
                            mySharedPreferences.setStringValue(deviceAddress + (iotServerType == 0 ? "device_secret" : "device_secret_us"), deviceSecret);

                            // Starts the BLE chain with the host write and, at the same moment,
                            // sends the rename request to the server; neither waits for the other.
                            sendTimeIOTSERVER = 0;
                            BleActionController.setDeviceIotServer(mClient,deviceAddress, iotServerHost, mHandler);
                            renameDevice();
                        } else {

                            // Registration was refused: the connection is dropped and the dialog
                            // closed, because the set-up chain will not continue.
                            mClient.disconnect(deviceAddress);

                            DialogUtil.closeDialog(loadingDialog);

                            result = responseObj.getString("error_message");

                            /**
                             * 只要注册设备失败，SharedPreferences存储IOTServer存空串
                             */
                            if (mySharedPreferences.getDeviceEntityList("deviceEntityList") == null || mySharedPreferences.getDeviceEntityList("deviceEntityList").size() == 0) {
                                mySharedPreferences.setStringValue("IOTServer ", "");
                            }


                            // One known server message is replaced by a localized toast; any other
                            // error text is shown as received.
                            if (result.equals("设备已经绑定")) {

                                ToastUtil.shortToast(_mActivity, getResources().getString(R.string.device_add_binded_toast));

                            } else {
                                ToastUtil.shortToast(_mActivity, result);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A reply without the expected fields ends the attempt like a refusal, but
                        // with no toast.
                        mClient.disconnect(deviceAddress);
                        DialogUtil.closeDialog(loadingDialog);
                    }

                    break;

                case Constants.REGIST_DEVICE_REQUEST_FAILURE:

                    // Network failure on registration: disconnect, close the dialog, and show the
                    // generic network error.
                    mClient.disconnect(deviceAddress);
                    DialogUtil.closeDialog(loadingDialog);
                    ToastUtil.shortToast(_mActivity, _mActivity.getResources().getString(R.string.internet_error_text));
                    break;

                case Constants.REGIST_DEVICE_SHARE_REQUEST_SUCCESS:

                    Log.i(TAG, "分享设备：" + msg.obj);
                    JSONObject responseObj_bind = (JSONObject) msg.obj;

                    try {

                        if (responseObj_bind.getString("success").equals("true")) {

                            DialogUtil.closeDialog(loadingDialog);

                            ToastUtil.shortToast(_mActivity, _mActivity.getResources().getString(R.string.share_device_success));
                            // After a successful share the screen closes, since no Wi-Fi set-up is
                            // needed.
                            _mActivity.onBackPressed();
                        } else {
                            DialogUtil.closeDialog(loadingDialog);
                            ToastUtil.shortToast(_mActivity, _mActivity.getResources().getString(R.string.share_device_failed));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        DialogUtil.closeDialog(loadingDialog);
                        ToastUtil.shortToast(_mActivity, _mActivity.getResources().getString(R.string.share_device_failed));
                    }
                    break;

                case Constants.REGIST_DEVICE_SHARE_REQUEST_FAILURE:
                    DialogUtil.closeDialog(loadingDialog);
                    ToastUtil.shortToast(_mActivity, _mActivity.getResources().getString(R.string.internet_error_text));
                    break;

                case Constants.SEND_DATA_SUCCESS:
                    // arg1 tells which write reported success, so one case serves all three steps.
                    int flagCode = msg.arg1;
                    if (flagCode == Constants.SEND_DATA_ACTION_IOTSERVER) {
                        Log.i(TAG, "设置设备IOTSERVER成功");

                        sendTimeIOTSERVER += 1;
                        // 第3次收到IOTSERVER成功后再发送ALISECRET
                        if (sendTimeIOTSERVER == 3) {
                            sendTimeALISECRET = 0;
                            BleActionController.setDeviceSecret(mClient,deviceAddress, deviceSecret, mHandler);
                        }
                    }

                    if (flagCode == Constants.SEND_DATA_ACTION_ALISECRET) {
                        Log.i(TAG, "设置设备ALISECRET成功");
                        sendTimeALISECRET += 1;
                        // 第3次收到ALISECRET成功后再发送PRODUCTKEY
                        if (sendTimeALISECRET == 3) {
                            // The product key write is started, but the dialog closes and
                            // navigation happens at once, without waiting for its success report.
                            BleActionController.setProductKey(mClient,deviceAddress, mHandler, iotServerType);

                            DialogUtil.closeDialog(loadingDialog);
                            // The key contains a trailing space, and any reader of this flag must
                            // use the same spelling.
                            mySharedPreferences.setBooleanValue("isAddNewDevice ", true);
                            gotoInternetActivity();
                        }
                    }
                    // Product key success is only logged; navigation already happened on the third
                    // secret success.
                    if (flagCode == Constants.SEND_DATA_ACTION_PRODUCTKEY) {
                        Log.i(TAG, "设置设备PRODUCTKEY成功");

                    }

                    break;


                case Constants.SEND_DATA_FAILED:
                    int flagCodeError = msg.arg1;
                    // Any write failure closes the loading dialog, which stops the chain. The
                    // connection is not dropped here, and only secret and product key failures are
                    // logged.
                    DialogUtil.closeDialog(loadingDialog);
                    if (flagCodeError == Constants.SEND_DATA_ACTION_ALISECRET || flagCodeError == Constants.SEND_DATA_ACTION_PRODUCTKEY) {
                        Log.i(TAG, "设置设备信息失败！");
                    }

                    break;
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 解注册eventbus
        EventBusActivityScope.getDefault(_mActivity).unregister(this);
    }


    @Override
    public void onSupportVisible() {
        super.onSupportVisible();

    }

    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();

        // Clears results and closes any open loading dialog whenever the fragment is hidden, for
        // example when DeviceWifiActivity opens on top.
        clearResultList();

        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
}

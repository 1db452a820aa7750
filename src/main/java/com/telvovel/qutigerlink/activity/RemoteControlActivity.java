/*
 * Lets the user bind a BLE remote to the current device, or unbind it, and shows which remote is
 * bound now. A pull-to-refresh scan lists nearby devices whose name contains "QTKey". Picking one
 * writes its address to the device through BleActionController.setDeviceRemoter, and the
 * disconnect path writes "00:00:00:00:00:00" instead. After each write, a read-back is posted 3 s
 * later and a timeout 20 s later. The reply reaches mHandler, which stores the address under the
 * device id plus "remoteAddress" and checks it against the isConnect flag. The fields isConnect,
 * loadingDialog, dHandler and dRunnable carry state between the dialogs, the handler and onPause.
 */
package com.telvovel.qutigerlink.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.telvovel.qutigerlink.R;
import com.telvovel.qutigerlink.adapter.DeviceSearchAdapter;
import com.telvovel.qutigerlink.application.MyApplication;
import com.telvovel.qutigerlink.bluetoothkit.BleActionController;
import com.telvovel.qutigerlink.bluetoothkit.ClientManager;
import com.telvovel.qutigerlink.constant.Constants;
import com.telvovel.qutigerlink.custom.CustomTitleBar;
import com.telvovel.qutigerlink.db.MySharedPreferences;
import com.telvovel.qutigerlink.entity.DeviceEntity;
import com.telvovel.qutigerlink.utils.ByteUtils;
import com.telvovel.qutigerlink.utils.DialogUtil;
import com.telvovel.qutigerlink.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class RemoteControlActivity extends Activity {

    private final String TAG = RemoteControlActivity.class.getSimpleName();
    private CustomTitleBar customTitleBar;
    private TextView TVcurrentRemote;
    private LinearLayout RLcurrentRemote;
    private ListView controlSearchLV;
    private RefreshLayout refreshLayout;
    private BluetoothClient mClient;
    private List<SearchResult> searchResultList;
    private Dialog loadingDialog;
    private DeviceSearchAdapter deviceSearchAdapter;
    private MySharedPreferences mySharedPreferences;
    private DeviceEntity deviceEntity;
    /**
     * dHandler and dRunnable are set together when a connect or disconnect is confirmed. dRunnable
     * is the 20 s timeout toast. Both are nulled by every path that cancels it, so a non-null pair
     * means a timeout is still pending.
     */
    private Handler dHandler;
    private Runnable dRunnable;

    /**
     * Only the left (back) button does anything; the right and middle clicks are deliberately
     * empty.
     */
    CustomTitleBar.TitleOnClickListener titleOnClickListener = new CustomTitleBar.TitleOnClickListener() {
        @Override
        public void onLeftClick() {         //返回按钮
            handleLeftBtn();
        }

        @Override
        public void onRightClick() {

        }

        @Override
        public void onMiddleClick() {

        }
    };

    //当前操作是否为连接遥控器（否则为断开）
    private boolean isConnect = false;

    /**
     * Receives the results of BleActionController writes and reads on the main thread, so the
     * dialog, views and toasts can be touched directly here. msg.arg1 tells which command the
     * result belongs to.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // A successful write only logs. The outcome is judged later, from the read-back
                // packet.
                case Constants.SEND_DATA_SUCCESS:         //下发数据成功
                    int bleHead = msg.arg1;
                    if (bleHead == Constants.SEND_DATA_ACTION_BLE_REMOTER) {
                        Log.i(TAG, "发送获取设备遥控器成功");
                    } else if (bleHead == Constants.SEND_DATA_ACTION_BLE_REMOTER_SET) {
                        Log.i(TAG, "设置设备蓝牙遥控器成功");
                    }
                    break;
                // A failed write is only logged. The loading dialog stays until the read-back
                // result or the 20 s timeout closes it.
                case Constants.SEND_DATA_FAILED:          //下发数据失败
                    int currentHead = msg.arg1;
                    if (currentHead == Constants.SEND_DATA_ACTION_BLE_REMOTER) {
                        Log.i(TAG, "发送获取设备遥控器失败");
                    }
                    break;
                // Closes the loading dialog up front, so every outcome below already has it
                // dismissed.
                case Constants.READ_DATA_SUCCESS:         //读取数据成功
                    DialogUtil.closeDialog(loadingDialog);
                    int readHead = msg.arg1;
                    if (readHead == Constants.READ_DATA_ACTION_BLE_REMOTER_GET) {        //接收到的是响应的包
                        // The packet type is the first byte as two lowercase hex digits. For
                        // example, 0x0E gives 14, which is below 0x10, so head becomes "0" and
                        // then "0e" after toHexString appends "e".
                        byte[] read_bytes = (byte[]) msg.obj;
                        String head = new String();
                        if (read_bytes.length > 1) {
                            head = (read_bytes[0] & 0xFF) < 0x10 ? "0" + head : head;
                            head += Integer.toHexString(read_bytes[0] & 0xFF);
                            Log.i(TAG, "数据类型为：" + head);
                            if ("0e".equals(head)) {
                                Log.i(TAG, "查询蓝牙遥控器读取包成功");
                                String allHex = ByteUtils.toHexString(read_bytes);
                                Log.i(TAG, "新版协议蓝牙遥控器的完整数据为：" + allHex);
                                // The address text starts at byte 4 and is decoded with the
                                // platform default charset. For example, a 21-byte packet gives a
                                // 17-byte payload, the length of a colon-separated six-octet
                                // address.
                                byte[] dataBytes = new byte[read_bytes.length - 4];
                                System.arraycopy(read_bytes, 4, dataBytes, 0, read_bytes.length - 4);
                                String remoteAddress = new String(dataBytes);
                                Log.i(TAG, "蓝牙遥控器的地址为：" + remoteAddress);
                                // The reported address is saved before any success check, so the
                                // stored value reflects the device even when the operation failed.
                                // initData and the current-remote click read this key later.
                                mySharedPreferences.setStringValue(deviceEntity.getDeviceId() + "remoteAddress", remoteAddress);
                                // isConnect was set by whichever dialog started the operation. A
                                // connect succeeds when any non-zero address comes back; a
                                // disconnect succeeds only when the all-zero address that it wrote
                                // comes back.
                                if (isConnect) {
                                    if (!"00:00:00:00:00:00".equals(remoteAddress)) {   //连接成功
                                        RLcurrentRemote.setVisibility(View.VISIBLE);
                                        TVcurrentRemote.setText(remoteAddress);
                                        DialogUtil.closeDialog(loadingDialog);
                                        ToastUtil.shortToast(RemoteControlActivity.this, getResources().getString(R.string.remoter_list_wifi_connect_success));
                                        // Cancels the pending 20 s timeout so its "timed out"
                                        // toast does not follow the success toast.
                                        if (dHandler != null && dRunnable != null) {
                                            dHandler.removeCallbacks(dRunnable);
                                            dRunnable = null;
                                            dHandler = null;
                                        }
                                        // Leaves the screen after a successful bind. After a
                                        // successful unbind the screen stays, showing the zero
                                        // address.
                                        finish();
                                    } else {
                                        DialogUtil.closeDialog(loadingDialog);
                                        ToastUtil.shortToast(RemoteControlActivity.this, getResources().getString(R.string.remoter_list_wifi_connect_failed));
                                    }
                                } else {        //断开
                                    if ("00:00:00:00:00:00".equals(remoteAddress)) {    //断开成功
                                        RLcurrentRemote.setVisibility(View.VISIBLE);
                                        TVcurrentRemote.setText(remoteAddress);
                                        DialogUtil.closeDialog(loadingDialog);
                                        ToastUtil.shortToast(RemoteControlActivity.this, getResources().getString(R.string.remoter_list_wifi_disconnect_success));
                                        if (dHandler != null && dRunnable != null) {
                                            dHandler.removeCallbacks(dRunnable);
                                            dRunnable = null;
                                            dHandler = null;
                                        }
                                    } else {
                                        DialogUtil.closeDialog(loadingDialog);
                                        ToastUtil.shortToast(RemoteControlActivity.this, getResources().getString(R.string.remoter_list_wifi_disconnect_failed));
                                    }
                                }
                            } else {
                                // A packet of the expected read type but with a different first
                                // byte is reported as a connect failure, even during a disconnect.
                                DialogUtil.closeDialog(loadingDialog);
                                ToastUtil.shortToast(RemoteControlActivity.this, getResources().getString(R.string.remoter_list_wifi_connect_failed));
                            }
                        } else {
                            DialogUtil.closeDialog(loadingDialog);
                            ToastUtil.shortToast(RemoteControlActivity.this, getResources().getString(R.string.remoter_list_wifi_connect_failed));
                        }
                    }
                    break;
                // A failed read also cancels the timeout, because the failure toast already ends
                // the operation for the user.
                case Constants.READ_DATA_FAILED:          //读取数据失败
                    DialogUtil.closeDialog(loadingDialog);
                    int currentReadHead = msg.arg1;
                    if (currentReadHead == Constants.READ_DATA_ACTION_BLE_REMOTER_GET) {
                        Log.i(TAG, "查询蓝牙遥控器读取包失败!");
                        DialogUtil.closeDialog(loadingDialog);
                        ToastUtil.shortToast(RemoteControlActivity.this, getResources().getString(R.string.remoter_list_wifi_connect_failed));
                        if (dHandler != null && dRunnable != null) {
                            dHandler.removeCallbacks(dRunnable);
                            dRunnable = null;
                            dHandler = null;
                        }
                    }
                    break;
                // Network and BLE-disconnect notices only toast; they do not touch the dialog or
                // the timeout.
                case Constants.INTERNET_DISCONNECTED:      //连接网络异常
                    ToastUtil.shortToast(RemoteControlActivity.this, getResources().getString(R.string.internet_error_text));
                    break;
                case Constants.DEVICE_BLE_DISCONNECTED:      //设备已经断开
                    ToastUtil.shortToast(RemoteControlActivity.this, getResources().getString(R.string.device_ble_disconnected));
                    break;
            }
        }

    };

    /**
     * initView must run before initData, which uses the views it looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_control);
        MyApplication.setStatusBar(RemoteControlActivity.this);
        initView();
        initData();
    }

    private void initView() {
        customTitleBar = (CustomTitleBar) findViewById(R.id.ctb_remoter);
        TVcurrentRemote = (TextView) findViewById(R.id.tv_remoter_current_control);
        RLcurrentRemote = (LinearLayout) findViewById(R.id.rl_remoter_current);
        controlSearchLV = (ListView) findViewById(R.id.lv_remoter_list);
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout_remoter);
        customTitleBar.setOnTitleClickListener(titleOnClickListener);
    }

    /**
     * Loads the shared client, preferences and current device, then shows the stored remote and
     * starts the first scan.
     */
    private void initData() {
        mClient = ClientManager.getClient();
        mySharedPreferences = MySharedPreferences.getInstance(this);
        deviceEntity = MyApplication.getDeviceEntity();
        searchResultList = new ArrayList<>();
        //验证获取权限
        if (Build.VERSION.SDK_INT >= 23) {
            int locationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
            if (locationPermission != PackageManager.PERMISSION_GRANTED) {
                //判断是否需要 向用户解释，为什么要申请该权限
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 12);
                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS);
            }
        }
        // The current-remote row is shown only when an address has been stored for this device id.
        if (!mySharedPreferences.getStringValue(deviceEntity.getDeviceId() + "remoteAddress").equals("")) {
            RLcurrentRemote.setVisibility(View.VISIBLE);
            TVcurrentRemote.setText(mySharedPreferences.getStringValue(deviceEntity.getDeviceId() + "remoteAddress"));
        } else {
            RLcurrentRemote.setVisibility(View.GONE);
        }
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Scans only while the client reports status 2 for the device. Otherwise the
                // refresh spinner is stopped at once, so it never hangs.
                if (mClient.getConnectStatus(deviceEntity.getDeviceId()) == 2) {
                    bleSearchDevice();
                } else {
                    refreshLayout.finishRefresh();
                }
            }
        });
        // Triggers onRefresh immediately, so the screen scans as soon as it opens.
        refreshLayout.autoRefresh();

        // Tapping the shown remote starts an unbind, unless the stored address is already the zero
        // address. It clears isConnect first so mHandler judges the reply as a disconnect.
        TVcurrentRemote.setOnClickListener((view) -> {
            String currentRemoteAddress = mySharedPreferences.getStringValue(deviceEntity.getDeviceId() + "remoteAddress");
            if (currentRemoteAddress.equals("00:00:00:00:00:00")) {
                ToastUtil.shortToast(RemoteControlActivity.this, getResources().getString(R.string.remoter_list_not_connect));
            } else {
                isConnect = false;
                showDisconnectDialog(mClient, "00:00:00:00:00:00", mHandler);
            }
        });
    }

    /**
     * Cancels only the 20 s timeout. A read-back already posted on dHandler can still fire and
     * deliver its result to mHandler.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (dHandler != null && dRunnable != null) {
            dHandler.removeCallbacks(dRunnable);
            dRunnable = null;
            dHandler = null;
        }
    }

    private void handleLeftBtn() {
        finish();
    }

    /**
     * Runs one 3 s BLE scan. Matches accumulate in searchResultList, and the list view, click
     * listener and loading dialog are updated when the scan stops or is canceled.
     */
    private void bleSearchDevice() {
        searchResultList.clear();
        // Re-setting the existing adapter makes the list view redraw from the list that was just
        // cleared, so old results vanish during the new scan.
        if (deviceSearchAdapter != null) {
            controlSearchLV.setAdapter(deviceSearchAdapter);
        }
        loadingDialog = DialogUtil.createLoadingDialog(RemoteControlActivity.this,
                getResources().getString(R.string.searching_dialog_text));
        SearchRequest request = new SearchRequest.Builder()
                .searchBluetoothLeDevice(3000)   // 扫描BLE设备3s
                .build();
        mClient.search(request, new SearchResponse() {
            @Override
            public void onSearchStarted() {
                Log.i(TAG, "SearchStarted");
            }

            @Override
            public void onDeviceFounded(SearchResult device) {
                String searchName = device.getName();
                String searchAdress = device.getAddress();
                // Keeps only devices whose name contains "QTKey". A device seen again is skipped
                // by comparing addresses, so each address appears once even though the scan
                // reports repeats.
                if (searchName.contains("QTKey")) {      //搜索指定名称的设备
                    Log.i(TAG, "DeviceFounded-->>" + device.getName() + "---" + device.getAddress());
                    if (searchResultList != null && searchResultList.size() > 0) {
                        List<String> mAddressList = new ArrayList<>();
                        for (SearchResult result : searchResultList) {
                            mAddressList.add(result.getAddress());
                        }
                        if (!mAddressList.contains(searchAdress)) {
                            searchResultList.add(device);
                        }
                    } else {
                        searchResultList.add(device);
                    }
                }
            }

            @Override
            public void onSearchStopped() {
                Log.i(TAG, "SearchStopped");
                DialogUtil.closeDialog(loadingDialog);
                refreshLayout.finishRefresh();
                // The adapter wraps searchResultList itself, so position in onItemClick indexes
                // that same list.
                if (searchResultList != null && searchResultList.size() > 0) {
                    deviceSearchAdapter = new DeviceSearchAdapter(RemoteControlActivity.this, searchResultList);
                    controlSearchLV.setAdapter(deviceSearchAdapter);
                    controlSearchLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            String mSearchAddress = searchResultList.get(position).getAddress();
                            Log.i(TAG, "蓝牙遥控器地址: " + mSearchAddress);
                            // Binding needs the same connect status 2 as scanning. The status is
                            // checked again at click time, because the link may have dropped since
                            // the scan.
                            if (mClient.getConnectStatus(deviceEntity.getDeviceId()) == 2) {
                                isConnect = true;
                                showConnectDialog(mClient, mSearchAddress, mHandler);
                            } else {
                                ToastUtil.shortToast(RemoteControlActivity.this, getResources().getString(R.string.device_update_time_zone_failure));
                            }
                        }
                    });
                } else {
                    // An empty scan only toasts. Any earlier adapter was already reset to the
                    // now-empty list when the scan began.
                    ToastUtil.shortToast(RemoteControlActivity.this, getResources().getString(R.string.device_add_search_nodevice));
                }
            }

            // A canceled scan stops the search and clears both the spinner and the loading dialog,
            // like a normal stop but without touching the list.
            @Override
            public void onSearchCanceled() {
                Log.i(TAG, "SearchCanceled");
                mClient.stopSearch();
                refreshLayout.finishRefresh();
                DialogUtil.closeDialog(loadingDialog);
            }
        });
    }

    //设置遥控器
    private void showConnectDialog(BluetoothClient mClient, String mSearchAddress, Handler mHandler) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle(getResources().getString(R.string.device_add_connect_besure));
        builder.setPositiveButton(getResources().getString(R.string.btn_sure), (dialog, which) -> {
            loadingDialog = DialogUtil.createLoadingDialog(RemoteControlActivity.this, getResources().getString(R.string.connecting_dialog_text));
            // Writes the chosen address first. The read-back 3 s later asks the device what it now
            // stores, and mHandler decides success from that reply.
            BleActionController.setDeviceRemoter(mClient, deviceEntity.getDeviceId(), mSearchAddress, mHandler);
            // A fresh Handler is created on each confirm and replaces any earlier dHandler
            // reference without cancelling its callbacks.
            dHandler = new Handler();
            Runnable readBackRunnable = () -> {
                BleActionController.getDeviceRemoter(mClient, deviceEntity.getDeviceId(), mHandler);
            };
            dHandler.postDelayed(readBackRunnable, 3000);
            dRunnable = () -> {
                DialogUtil.closeDialog(loadingDialog);
                ToastUtil.shortToast(RemoteControlActivity.this, getResources().getString(R.string.remoter_list_connect_outtime));
            };
            // If no success or read failure cancels it within 20 s, this closes the loading dialog
            // and shows the connect timeout toast.
            dHandler.postDelayed(dRunnable, 20000);
            dialog.dismiss();
        });

        builder.setNegativeButton(getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        // The dialog can be dismissed with back, but not by tapping outside it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    //解除设置遥控器
    private void showDisconnectDialog(BluetoothClient mClient, String mSearchAddress, Handler mHandler) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle(getResources().getString(R.string.remoter_disconnect_besure));
        builder.setPositiveButton(getResources().getString(R.string.btn_sure), (dialog, which) -> {
            loadingDialog = DialogUtil.createLoadingDialog(RemoteControlActivity.this, getResources().getString(R.string.disconnecting_dialog_text));
            BleActionController.setDeviceRemoter(mClient, deviceEntity.getDeviceId(), mSearchAddress, mHandler);
            dHandler = new Handler();
            Runnable readBackRunnable = () -> {
                BleActionController.getDeviceRemoter(mClient, deviceEntity.getDeviceId(), mHandler);
            };
            dHandler.postDelayed(readBackRunnable, 3000);
            dRunnable = () -> {
                DialogUtil.closeDialog(loadingDialog);
                ToastUtil.shortToast(RemoteControlActivity.this, getResources().getString(R.string.remoter_list_disconnect_outtime));
            };
            // Shows the disconnect timeout toast after 20 s, unless a success or read failure
            // cancels it first.
            dHandler.postDelayed(dRunnable, 20000);
            dialog.dismiss();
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
        dialog.show();
    }
}

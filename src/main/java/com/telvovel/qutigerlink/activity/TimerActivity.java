/*
 * Shows a device's scheduled tasks in a pull-to-refresh list and deletes one on long press, over
 * either MQTT or Bluetooth. Each time the screen resumes, it registers an MQTT downlink listener
 * under TAG, connects Bluetooth if needed, and starts a refresh that calls getTimerList. Replies
 * come back either through the MQTT listener (types 40 and 41) or as Bluetooth result messages in
 * mHandler. Both paths converge on getTimerFinish and deleteTimerFinish, which update timerList,
 * the adapter and the loading dialog. The list is also written to shared preferences under
 * "timerList", which the add button reads to enforce maxTimer.
 */
package com.telvovel.qutigerlink.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.linksdk.channel.core.persistent.mqtt.MqttConfigure;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.inuker.bluetooth.library.BluetoothClient;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.telvovel.qutigerlink.R;
import com.telvovel.qutigerlink.adapter.TimerAdapter;
import com.telvovel.qutigerlink.application.MyApplication;
import com.telvovel.qutigerlink.bean.DeviceInfoResulte;
import com.telvovel.qutigerlink.bean.DeviceNotice;
import com.telvovel.qutigerlink.bean.DevicePowerResult;
import com.telvovel.qutigerlink.bean.DeviceRestartInfoResult;
import com.telvovel.qutigerlink.bean.DeviceTaskInfo;
import com.telvovel.qutigerlink.bean.DeviceTaskInfoResult;
import com.telvovel.qutigerlink.bean.DeviceTaskSet;
import com.telvovel.qutigerlink.bean.DeviceTaskSetResult;
import com.telvovel.qutigerlink.bean.MQTTCommunication;
import com.telvovel.qutigerlink.bean.MqttCallBack;
import com.telvovel.qutigerlink.bean.MqttDeviceResponse;
import com.telvovel.qutigerlink.bluetoothkit.BleActionController;
import com.telvovel.qutigerlink.constant.Constants;
import com.telvovel.qutigerlink.custom.CustomTitleBar;
import com.telvovel.qutigerlink.db.MySharedPreferences;
import com.telvovel.qutigerlink.entity.DeviceEntity;
import com.telvovel.qutigerlink.entity.TimerEntity;
import com.telvovel.qutigerlink.utils.DialogUtil;
import com.telvovel.qutigerlink.utils.HandlerUtil;
import com.telvovel.qutigerlink.utils.NetHelper;
import com.telvovel.qutigerlink.utils.TimerListCompapator;
import com.telvovel.qutigerlink.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

public class TimerActivity extends Activity {
    /**
     * Used both as the log tag and as the key under which the MQTT notice listener is registered
     * and removed, so it must stay the same between onResume and onPause.
     */
    private final String TAG = TimerActivity.class.getSimpleName();

    private CustomTitleBar customTitleBar;
    private MQTTCommunication mqttCommunication;
    private BluetoothClient mClient;
    private Dialog loadingDialog;
    /**
     * Backs the list view and is replaced whole on every successful fetch; deleteTimerFinish
     * removes from it by currentPositon, so it must still match what is on screen when a delete
     * reply arrives.
     */
    private List<TimerEntity> timerList;
    // Set while the one query sent again for a short reply is out.
    private boolean timerListRetried;
    /**
     * Upper limit on stored timers; handleRightBtn refuses to open the add screen once the saved
     * list reaches this size.
     */
    private int maxTimer = 10;
    /**
     * Timeout in milliseconds handed to the loading dialog, matching the 30 * 1000 fallback given
     * to finishRefresh.
     */
    private int scanOutTime = 30000;
    /**
     * Row index chosen by the last long press; only one pending delete is tracked, so a second
     * long press before the reply would redirect the removal.
     */
    private int currentPositon;

    private ListView timerLV;
    private ImageView addIV;
    private RelativeLayout backRL;
    private MySharedPreferences mySharedPreferences;
    private TimerAdapter timerAdapter;
    private RefreshLayout refreshLayout_timer;
    private DeviceEntity deviceEntity;
    /**
     * Read from preferences under the key device id + "deviceType".
     */
    private String deviceType;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timer);
        MyApplication.setStatusBar(this);
        initView();
        initData();
    }

    private void initView() {
        timerLV = (ListView) findViewById(R.id.lv_timer);
        backRL = (RelativeLayout) findViewById(R.id.rl_timer_back);
        backRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleLeftBtn();
            }
        });
        addIV = (ImageView) findViewById(R.id.iv_timer_add_timer);
        addIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleRightBtn();
            }
        });
        refreshLayout_timer = (RefreshLayout) findViewById(R.id.refreshLayout_timer);
        refreshLayout_timer.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                if (loadingDialog == null) {
                    loadingDialog = DialogUtil.createLoadingDialogOT(TimerActivity.this, scanOutTime, getResources().getString(R.string.timer_list_scan_outtime));
                }
                // Sets the refresh header to close on its own after 30 seconds if no reply
                // arrives; every reply path in mHandler calls finishRefresh() earlier.
                refreshlayout.finishRefresh(30 * 1000);
                getTimerList();
            }
        });
    }

    /**
     * deviceEntity can be null here, so the device-type lookup is guarded; onResume reads the
     * device entity again.
     */
    private void initData() {
        mySharedPreferences = MySharedPreferences.getInstance(this);
        mClient = new BluetoothClient(this);
        deviceEntity = MyApplication.getDeviceEntity();
        if (deviceEntity != null) {
            deviceType = mySharedPreferences.getStringValue(deviceEntity.getDeviceId() + "deviceType");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mqttCommunication = MQTTCommunication.getInstance(this);
        mqttCommunication.deleteDeviceNotice(TAG);
        getMqttNotice(mqttCommunication);
        deviceEntity = MyApplication.getDeviceEntity();

        // A Bluetooth status of 0 starts a connection attempt; getTimerList and the delete path
        // use Bluetooth only when the status is 2.
        if (mClient.getConnectStatus(deviceEntity.getDeviceId()) == 0) {
            //连接
            String mac = deviceEntity.getDeviceId();
            MyApplication.connectDevice(mClient, mac);
        }

        // A fresh dialog is made before autoRefresh, so onRefresh finds it non-null and does not
        // create a second one.
        loadingDialog = DialogUtil.createLoadingDialogOT(this, scanOutTime, getResources().getString(R.string.timer_list_scan_outtime));
        refreshLayout_timer.autoRefresh();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mqttCommunication.deleteDeviceNotice(TAG);
    }


    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case Constants.TIMER_GET_LIST:
                    //获取到定时列表
                    Log.i(TAG, "获取到定时列表，开始刷新界面");

                    // The list is saved to preferences so handleRightBtn can count it. The
                    // listeners read the timerList field when clicked, so they see whatever list
                    // is current at that time.
                    timerList = (List<TimerEntity>) msg.obj;
                    mySharedPreferences.setTimerlist("timerList", timerList);
                    timerAdapter = new TimerAdapter(TimerActivity.this, timerList);
                    timerLV.setAdapter(timerAdapter);

                    timerLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            //定时列表点击事件
                            handleTimerItem(timerList.get(position));
                        }
                    });
                    // Returning true consumes the long press, so the normal item click that opens
                    // the edit screen does not also fire.
                    timerLV.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                        @Override
                        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                            currentPositon = position;
                            handleTimerDelete(MyApplication.getDeviceEntity(), timerList.get(position));
                            return true;
                        }
                    });

                    DialogUtil.closeDialog(loadingDialog);
                    loadingDialog = null;
                    refreshLayout_timer.finishRefresh();
                    break;
                case Constants.TIMER_NO_LIST:
                    //没有定时列表
                    timerList = (List<TimerEntity>) msg.obj;
                    mySharedPreferences.setTimerlist("timerList", timerList);
                    timerAdapter = new TimerAdapter(TimerActivity.this, timerList);
                    timerLV.setAdapter(timerAdapter);
                    DialogUtil.closeDialog(loadingDialog);
                    loadingDialog = null;
                    refreshLayout_timer.finishRefresh();
                    ToastUtil.shortToast(TimerActivity.this, getResources().getString(R.string.timer_no_list));
                    break;
                // Posted by deleteTimerFinish when the device reports that the delete did not
                // succeed.
                case Constants.TIMER_SET_FAILED:
                    //删除定时失败
                    DialogUtil.closeDialog(loadingDialog);
                    loadingDialog = null;
                    refreshLayout_timer.finishRefresh();
                    ToastUtil.shortToast(TimerActivity.this, getResources().getString(R.string.timer_delete_failed));
                    break;
                // arg1 tells a list reply from a delete reply; obj carries the raw bytes, which
                // are decoded with the platform default charset and then parsed as JSON.
                case Constants.READ_DATA_SUCCESS://读取蓝牙返回包成功
                    switch (msg.arg1) {
                        case Constants.READ_DATA_ACTION_TIMER_GET://读取蓝牙定时列表
                            Log.i(TAG, "查询定时读取包成功");
                            byte[] bytes = (byte[]) msg.obj;
                            if (bytes != null && bytes.length > 0) {
                                String resultStr = new String(bytes);
                                Log.i(TAG, "定时读取到的包为：" + resultStr);
                                if (resultStr != "") {
                                    try {
                                        DeviceTaskInfoResult mbean = new Gson().fromJson(resultStr, DeviceTaskInfoResult.class);
                                        getTimerFinish(mbean);
                                    } catch (JsonSyntaxException e) {
                                        e.printStackTrace();
                                        DialogUtil.closeDialog(loadingDialog);
                                        loadingDialog=null;
                                        refreshLayout_timer.finishRefresh();
                                        ToastUtil.shortToast(TimerActivity.this, getResources().getString(R.string.timer_get_failed));
                                    }
                                }
                            } else {
                                // An empty or null payload only closes the dialog and refresh
                                // header; no toast is shown.
                                DialogUtil.closeDialog(loadingDialog);
                                loadingDialog=null;
                                refreshLayout_timer.finishRefresh();
                                Log.i(TAG, "未读取到定时列表");
                            }
                            break;
                        case Constants.READ_DATA_ACTION_TIMER_SET://删除蓝牙定时任务
                            Log.i(TAG, "删除定时读取包成功");
                            byte[] deleteBytes = (byte[]) msg.obj;
                            if (deleteBytes != null && deleteBytes.length > 0) {
                                String resultStr = new String(deleteBytes);
                                Log.i(TAG, "删除定时读取包为:" + resultStr);
                                if (resultStr != "") {
                                    try {
                                        // The parsed delete reply goes through the same
                                        // deleteTimerFinish as the MQTT type 41 path.
                                        DeviceTaskSetResult mbean = new Gson().fromJson(resultStr, DeviceTaskSetResult.class);
                                        deleteTimerFinish(mbean);
                                    } catch (JsonSyntaxException e) {
                                        e.printStackTrace();
                                        DialogUtil.closeDialog(loadingDialog);
                                        loadingDialog=null;
                                        refreshLayout_timer.finishRefresh();
                                        ToastUtil.shortToast(TimerActivity.this, getResources().getString(R.string.timer_get_failed));
                                    }
                                }
                            } else {
                                DialogUtil.closeDialog(loadingDialog);
                                loadingDialog = null;
                                refreshLayout_timer.finishRefresh();
                                Log.i(TAG, "未读取到删除定时列表");
                            }
                            break;
                    }
                    break;
                // Only logged: a sent command is still waiting for its read result, so the dialog
                // stays open.
                case Constants.SEND_DATA_SUCCESS://下发蓝牙命令成功
                    if (msg.arg1 == Constants.SEND_DATA_ACTION_TIMER_GET) {
                        Log.i(TAG, "查询定时发送包成功");
                    }
                    if (msg.arg1 == Constants.SEND_DATA_ACTION_TIMER_SET) {
                        Log.i(TAG, "删除定时发送包成功");
                    }
                    break;
                case Constants.SEND_DATA_FAILED://下发蓝牙命令失败
                    if (msg.arg1 == Constants.SEND_DATA_ACTION_TIMER_GET) {
                        Log.i(TAG, "查询定时发送包失败");
                    }
                    if (msg.arg1 == Constants.SEND_DATA_ACTION_TIMER_SET) {
                        Log.i(TAG, "删除定时发送包失败");
                    }
                    break;
                // The dialog and refresh header close for either action, but only a failed list
                // read shows a toast.
                case Constants.READ_DATA_FAILED://读取蓝牙返回包失败
                    DialogUtil.closeDialog(loadingDialog);
                    loadingDialog=null;
                    refreshLayout_timer.finishRefresh();
                    if (msg.arg1 == Constants.READ_DATA_ACTION_TIMER_GET) {
                        Log.i(TAG, "查询定时读取包失败");
                        ToastUtil.shortToast(TimerActivity.this, getResources().getString(R.string.timer_get_failed));
                    }
                    if (msg.arg1 == Constants.READ_DATA_ACTION_TIMER_SET) {
                        Log.i(TAG, "删除定时读取包失败");
                    }
                    break;
                // Posted by the delete path when the MQTT route has no network.
                case Constants.INTERNET_DISCONNECTED://无网络
                    DialogUtil.closeDialog(loadingDialog);
                    loadingDialog=null;
                    refreshLayout_timer.finishRefresh();
                    ToastUtil.shortToast(TimerActivity.this,getResources().getString(R.string.internet_error_text));
                    break;
            }
        }
    };

    private void handleLeftBtn() {
        finish();
    }

    /**
     * The limit applies only when a list has been saved; with none stored, adding is always
     * allowed. For example, with 10 saved timers and maxTimer 10, 10 < 10 is false, so the
     * count-error toast shows. Both allowed branches set timerIsADD to true before opening
     * TimerAddActivity.
     */
    private void handleRightBtn() {
        if (mySharedPreferences.getTimerlist("timerList") != null) {
            if (mySharedPreferences.getTimerlist("timerList").size() < maxTimer) {
                mySharedPreferences.setBooleanValue("timerIsADD", true);
                Intent intent = new Intent();
                intent.setClass(TimerActivity.this, TimerAddActivity.class);
                startActivity(intent);
            } else {
                ToastUtil.shortToast(TimerActivity.this, getResources().getString(R.string.timer_count_error));
            }
        } else {
            mySharedPreferences.setBooleanValue("timerIsADD", true);
            Intent intent = new Intent();
            intent.setClass(TimerActivity.this, TimerAddActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Opens the same screen as adding, but in edit mode: timerIsADD is false and the chosen entry
     * is placed in MyApplication for that screen to read.
     */
    private void handleTimerItem(TimerEntity value) {
        mySharedPreferences.setBooleanValue("timerIsADD", false);
        MyApplication.setTimerEntity(value);
        Intent intent = new Intent();
        intent.setClass(TimerActivity.this, TimerAddActivity.class);
        startActivity(intent);

    }

    /**
     * The transport is chosen by a per-device preference: 0 means MQTT, anything else means
     * Bluetooth.
     */
    private void getTimerList() {
        if (deviceEntity == null) {
            deviceEntity = MyApplication.getDeviceEntity();
        }
        DeviceTaskInfo deviceTaskInfo = new DeviceTaskInfo(deviceEntity.getDeviceId(), MqttConfigure.deviceName);
        if (mySharedPreferences.getIntValue(deviceEntity.getDeviceId()) == 0) {
            //MQtt模式下发
            mqttCommunication.getDeviceTaskInfo(deviceTaskInfo, new MqttDeviceResponse() {
                @Override
                public void onSuccess(int i, String s) {

                }

                @Override
                public void onFailed(int i, String s) {

                }
            });
        } else {
            //蓝牙模式下发
            if (mClient.getConnectStatus(deviceEntity.getDeviceId()) != 2) {
                // Without a Bluetooth status of 2 the query is not sent, and the loading dialog
                // and refresh header are left to their own timeouts.
                ToastUtil.shortToastForMqtt(this, getResources().getString(R.string.device_ble_disconnected));
                return;
            } else {
                String getTimerStr = JSON.toJSONString(deviceTaskInfo);
                Log.i(TAG, "获取定时的json字符串-->" + getTimerStr);
                // The controller reports send and read outcomes to mHandler with the TIMER_GET
                // action codes handled there.
                BleActionController.getTimer(mClient, deviceEntity.getDeviceId(), getTimerStr, mHandler);
            }
        }
    }

    /**
     * 下行消息的监听
     *
     * @param mqttCommunication
     */
    private void getMqttNotice(MQTTCommunication mqttCommunication) {
        // The listener is registered under TAG so onPause and onResume can remove it. Of the type
        // codes received, only 40 (task list) and 41 (task set) change this screen.
        Log.i(TAG, "开启下行数据监听");
        mqttCommunication.getDeviceNotice(new MqttCallBack() {
            @Override
            public void onResponse(int type, Object bean) {
                Log.d(TAG, "which: " + type);
                if (type == 10) {
                    DeviceInfoResulte deviceInfoResulte = (DeviceInfoResulte) bean;
                } else if (type == 20) {

                } else if (type == 30) {
                    DevicePowerResult deviceBatteryResulte = (DevicePowerResult) bean;
                } else if (type == 40) {
                    Log.i(TAG, "获取到定时列表");
                    DeviceTaskInfoResult deviceTaskInfoResulte = (DeviceTaskInfoResult) bean;
                    getTimerFinish(deviceTaskInfoResulte);
                } else if (type == 41) {
                    // The dialog closes as soon as any set reply arrives, even one this screen
                    // then ignores.
                    DialogUtil.closeDialog(loadingDialog);
                    loadingDialog = null;
                    DeviceTaskSetResult deviceTaskSetResult = (DeviceTaskSetResult) bean;
                    // The task echoed back is read from the second params entry, so the reply must
                    // hold at least two entries.
                    DeviceTaskSetResult.TaskBean mTaskBean = deviceTaskSetResult.getParams().get(1).getScheduledTask().get(0);

                    // A weekday starting with "D" matches the marker handleTimerDelete sends, so
                    // only delete replies reach deleteTimerFinish; other set replies are ignored
                    // here.
                    if ("D".equals(mTaskBean.getWeekday().substring(0, 1))) {
                        Log.i(TAG, "删除的定时：" + mTaskBean.getWeekday() + " position：" + currentPositon);
                        deleteTimerFinish(deviceTaskSetResult);
                    }
                } else if (type == 50) {
                    DeviceRestartInfoResult downAckResulte = (DeviceRestartInfoResult) bean;
                } else if (type == 60) {
                    DeviceNotice onlineStatusResulte = (DeviceNotice) bean;
                }
            }
        }, TAG);
    }

    /**
     * Only the first params entry's task list is read; a null or empty list is posted as
     * TIMER_NO_LIST with an empty list.
     */
    private void getTimerFinish(DeviceTaskInfoResult bean) {
        List<DeviceTaskInfoResult.TaskBean> scheduledTask = bean.getParams().get(0).getScheduledTask();
        if (scheduledTask != null && scheduledTask.size() > 0) {
            if (timerList != null) {
                // If the shown list has more than one entry beyond what the device returned, the
                // reply is treated as short and the query is sent again, once. For example, 5
                // shown and 3 returned gives 2, so it retries; a difference of 0 or 1, or the
                // reply to the retry, is accepted.
                int countGap = timerList.size() - scheduledTask.size();
                if (countGap > 1 && !timerListRetried) {
                    timerListRetried = true;
                    // If the activity is finishing, the retry is skipped but the short reply is
                    // still dropped by the return.
                    if (!isFinishing()) {
                        DialogUtil.closeDialog(loadingDialog);
                        loadingDialog = DialogUtil.createLoadingDialogOT(TimerActivity.this, scanOutTime, getResources().getString(R.string.timer_list_scan_outtime));
                        getTimerList();
                    }
                    return;
                }
            }

            // Cleared on acceptance so a later refresh can retry again.
            timerListRetried = false;
            List<TimerEntity> toTimeList = new ArrayList<>();
            TimerEntity timerEntity;
            for (DeviceTaskInfoResult.TaskBean task : scheduledTask) {
                String hour, minute, index;
                hour = task.getHour();
                minute = task.getMinute();
                // weekday is a flag string: the first character is the enabled state and each
                // following character marks a day. For example, "10100001" gives status true and
                // days "0100001", so the set is {1, 6}.
                String weekday = task.getWeekday();
                index = task.getIndex();
                boolean deviceStatus = false;
                TreeSet weekdayTreeSet = new TreeSet<Integer>();
                // Any first character other than "0" or "1" leaves the status false.
                if (String.valueOf(weekday.charAt(0)).equals("0")) {
                    deviceStatus = false;
                } else if (String.valueOf(weekday.charAt(0)).equals("1")) {
                    deviceStatus = true;
                }
                String dayFlags = weekday.substring(1, weekday.length());
                for (int i = 0; i < dayFlags.length(); i++) {
                    if (String.valueOf(dayFlags.charAt(i)).equals("1")) {
                        // Day indexes count from 0 at the character right after the status flag.
                        weekdayTreeSet.add(i);
                    }
                }
                timerEntity = new TimerEntity(task.getOperation(), hour, minute, weekdayTreeSet, deviceStatus, index);
                toTimeList.add(timerEntity);
            }
            // The list is sorted with TimerListCompapator before it is posted, so row positions
            // follow that order, not device order.
            Collections.sort(toTimeList, new TimerListCompapator());
            HandlerUtil.sendMessage(Constants.TIMER_GET_LIST, Constants.SEND_DATA_ACTION_TIMER_GET, toTimeList, mHandler);
        } else {
            HandlerUtil.sendMessage(Constants.TIMER_NO_LIST, Constants.SEND_DATA_ACTION_TIMER_GET, new ArrayList<TimerEntity>(), mHandler);
        }
    }

    //弹出删除定时对话框
    private void handleTimerDelete(final DeviceEntity deviceEntity, final TimerEntity timerEntity) {
        // Builds a one-task set command carrying the entry's hour, minute, index and operation,
        // with the weekday replaced by a "D" marker, and sends it over Bluetooth or MQTT.
        AlertDialog.Builder builder = new AlertDialog.Builder(TimerActivity.this,
                AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle(getResources().getString(R.string.timer_delete_title));
        // 设置确定按钮
        builder.setPositiveButton(getResources()
                        .getString(R.string.btn_sure),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        // Network is checked before either transport, so a delete over Bluetooth
                        // is also refused while offline.
                        if (!NetHelper.IsHaveInternet(TimerActivity.this)) {
                            ToastUtil.shortToast(TimerActivity.this, getResources().getString(R.string.internet_error_text));
                            dialog.dismiss();
                            return;
                        }
                        loadingDialog = DialogUtil.createLoadingDialog(TimerActivity.this, getResources().getString(R.string.timer_delete_doing));

                        String hour, minute, index, deviceStatus, repeat;
                        // "D" followed by the seven "0" added below gives "D0000000"; the
                        // getMqttNotice listener recognizes deletes by this leading "D".
                        StringBuilder weekday = new StringBuilder("D");
                        TreeSet<Integer> weekdayTreeSet;

                        deviceStatus = timerEntity.getDeviceStatus();
                        hour = timerEntity.getHour();
                        minute = timerEntity.getMinute();
                        weekdayTreeSet = timerEntity.getWeekdayTreeSet();
                        index = timerEntity.getIndex();

                        //星期集合为空则不重复
                        if (weekdayTreeSet != null && weekdayTreeSet.size() > 0){
                            repeat = "1";
                        }else {
                            repeat = "0";
                        }

                        for (int i = 0; i < 7; i++) {
                            weekday.append("0");
                        }

                        String target = deviceEntity.getDeviceId();
                        Log.i("TAG", "target-->" + target);
                        DeviceTaskSet taskSet = new DeviceTaskSet(target, MqttConfigure.deviceName);

                        DeviceTaskSet.TaskSetkBean bean = new DeviceTaskSet.TaskSetkBean();
                        bean.setWeekday(weekday.toString());
                        bean.setHour(hour);
                        bean.setMinute(minute);
                        // Seconds are always sent as "00" because the list entry only holds hour
                        // and minute.
                        bean.setSecond("00");
                        bean.setRepeat(repeat);
                        bean.setOperation(deviceStatus);
                        bean.setIndex(index);
                        List<DeviceTaskSet.TaskSetkBean> taskSetkBeanList = new ArrayList<>();
                        taskSetkBeanList.add(bean);
                        DeviceTaskSet.ScheduledTask task = new DeviceTaskSet.ScheduledTask(taskSetkBeanList);
                        List<DeviceTaskSet.ScheduledTask> taskList = new ArrayList<>();
                        taskList.add(task);
                        taskSet.setParams(taskList);

                        //蓝牙模式
                        if (mClient.getConnectStatus(deviceEntity.getDeviceId()) == 2) {
                            String setTimerStr = JSON.toJSONString(taskSet);
                            Log.i(TAG, "删除定时的json字符串-->" + setTimerStr);
                            // The reply comes back to mHandler as READ_DATA_ACTION_TIMER_SET and
                            // ends in deleteTimerFinish.
                            BleActionController.setTimer(mClient, deviceEntity.getDeviceId(), setTimerStr, mHandler,1);
                        } else {
                            //MQtt模式
                            if (NetHelper.IsHaveInternet(TimerActivity.this)){
                                // Callbacks are empty; the result arrives through the downlink
                                // listener as type 41.
                                mqttCommunication.setDeviceTask(taskSet, new MqttDeviceResponse() {
                                    @Override
                                    public void onSuccess(int i, String s) {

                                    }

                                    @Override
                                    public void onFailed(int i, String s) {

                                    }
                                });
                            }else {
                                // The handler's INTERNET_DISCONNECTED case closes the loading
                                // dialog just created above and shows the network toast.
                                HandlerUtil.sendMessage(Constants.INTERNET_DISCONNECTED, Constants.INTERNET_DISCONNECTED, null, mHandler);
                                return;
                            }
                        }

                        dialog.dismiss();
                    }
                });

        builder.setNegativeButton(getResources()
                        .getString(R.string.btn_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        // The back key can cancel the dialog, but touches outside it do not.
        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Only the first params entry's success flag is checked. On success, the row at currentPositon
     * is removed, the shorter list is saved for the add limit, and the adapter is told to redraw.
     * On failure, TIMER_SET_FAILED is posted so mHandler closes the dialog and shows the
     * delete-failed toast.
     */
    private void deleteTimerFinish(DeviceTaskSetResult mTaskSetResult) {
        boolean isSet = mTaskSetResult.getParams().get(0).isSuccess();
        if (isSet) {
            timerList.remove(currentPositon);
            mySharedPreferences.setTimerlist("timerList", timerList);
            timerAdapter.notifyDataSetChanged();
            DialogUtil.closeDialog(loadingDialog);
            loadingDialog = null;
            refreshLayout_timer.finishRefresh();
        } else {
            //删除定时失败
            HandlerUtil.sendMessage(Constants.TIMER_SET_FAILED, Constants.READ_DATA_ACTION_TIMER_SET, null, mHandler);
        }
    }
}

/*
 * Shows the current device's scheduled timers in a list and lets the user switch each timer on or
 * off. A touch on a row's switch records that row's position, timer and switch in shared fields,
 * builds a task-set request from the timer, and sends it over Bluetooth when the device is
 * connected or over MQTT otherwise. Bluetooth replies reach mHandler, and MQTT replies reach the
 * device-notice callback registered in the constructor under code 41. Both paths read the first
 * character of the echoed weekday string and call setTimerFinish, which updates the timer at
 * currentPosition and saves the whole list to preferences. Only one pending row is tracked, so a
 * second toggle made before the first reply arrives changes which row that reply is applied to.
 */
package com.telvovel.qutigerlink.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.linksdk.channel.core.persistent.mqtt.MqttConfigure;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.inuker.bluetooth.library.BluetoothClient;
import com.suke.widget.SwitchButton;
import com.telvovel.qutigerlink.R;
import com.telvovel.qutigerlink.application.MyApplication;
import com.telvovel.qutigerlink.bean.DeviceTaskSet;
import com.telvovel.qutigerlink.bean.DeviceTaskSetResult;
import com.telvovel.qutigerlink.bean.MQTTCommunication;
import com.telvovel.qutigerlink.bean.MqttCallBack;
import com.telvovel.qutigerlink.bean.MqttDeviceResponse;
import com.telvovel.qutigerlink.bluetoothkit.BleActionController;
import com.telvovel.qutigerlink.constant.Constants;
import com.telvovel.qutigerlink.db.MySharedPreferences;
import com.telvovel.qutigerlink.entity.DeviceEntity;
import com.telvovel.qutigerlink.entity.TimerEntity;
import com.telvovel.qutigerlink.utils.DialogUtil;
import com.telvovel.qutigerlink.utils.HandlerUtil;
import com.telvovel.qutigerlink.utils.NetHelper;
import com.telvovel.qutigerlink.utils.ToastUtil;
import com.telvovel.qutigerlink.utils.WeekUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * 名称 定时列表适配器
 */
public class TimerAdapter extends BaseAdapter {

    /**
     * Serves as the log tag and as the key under which this adapter's MQTT device-notice listener
     * is deleted and registered.
     */
    private final String TAG = TimerAdapter.class.getSimpleName();

    private List<TimerEntity> timerList;

    private LayoutInflater inflater;

    private Context context;

    private MySharedPreferences mySharedPreferences;

    private TimerAdapter timerAdapter;

    /**
     * Created on each toggle in handleTimerSwitch, and null until the first toggle.
     */
    private Dialog loadingDialog;

    /**
     * The connection status this client reports for the device decides whether a toggle goes out
     * over Bluetooth or over MQTT.
     */
    private BluetoothClient mClient;

    /**
     * Read once at construction; getView uses it for the device-type key, while the toggle path
     * reads MyApplication.getDeviceEntity() again.
     */
    private DeviceEntity deviceEntity;

    private MQTTCommunication mqttCommunication;

    /**
     * Together with currentTimer and currentPosition, holds the last toggled row; reply handling
     * applies the result to this row and takes no row position from the reply.
     */
    private SwitchButton currentTB;

    private TimerEntity currentTimer;

    /**
     * Defaults to 0, so a reply that arrives before any toggle is applied to the first row.
     */
    private int currentPosition;

    /**
     * 定时列表适配器构造方法
     *
     * @param context   当前上下文
     * @param timerList 定时列表
     */
    public TimerAdapter(Context context, List<TimerEntity> timerList) {
        this.context = context;
        this.timerList = timerList;
        inflater = LayoutInflater.from(context);
        mySharedPreferences = MySharedPreferences.getInstance(context);
        timerAdapter = this;
        mClient = new BluetoothClient(context);
        deviceEntity = MyApplication.getDeviceEntity();
        mqttCommunication = MQTTCommunication.getInstance(context);
        // Any listener already stored under TAG is deleted before getMqttTimerSwitch registers a
        // new one under the same TAG.
        mqttCommunication.deleteDeviceNotice(TAG);
        getMqttTimerSwitch(mqttCommunication);
        DialogUtil.closeDialog(loadingDialog);
    }

    /**
     * 获取条目数
     *
     * @return 条目数
     */
    @Override
    public int getCount() {
        return timerList.size();
    }

    /**
     * 获取指定条目
     *
     * @return 指定条目
     */
    @Override
    public Object getItem(int i) {
        return timerList.get(i);
    }

    /**
     * 获取条目id
     *
     * @return 条目id
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * 获取指定条目的视图
     *
     * @return 指定条目的视图
     */
    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // Rows are recycled: a new row is inflated only when convertView is null, otherwise its
        // ViewHolder is taken back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_timer_lv, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final TimerEntity timerEntity = timerList.get(i);

        // The device type is stored in preferences under the device id followed by "deviceType".
        // For "0213", deviceStatus holds one character per channel for A, B and C; for example
        // "101" gives A open, B close, C open. deviceStatus must have at least three characters,
        // and a character other than '1' or '0' adds no text for that channel.
        if ("0213".equals(mySharedPreferences.getStringValue(deviceEntity.getDeviceId() + "deviceType"))) {
            String deviceStatusStr = "";
            char[] deviceStatusCharArray = timerEntity.getDeviceStatus().toCharArray();
            if (deviceStatusCharArray[0] == '1') {
                deviceStatusStr = "A:" + context.getResources().getString(R.string.timer_item_status_open) + " ";
            } else if (deviceStatusCharArray[0] == '0') {
                deviceStatusStr = "A:" + context.getResources().getString(R.string.timer_item_status_close) + " ";
            }

            if (deviceStatusCharArray[1] == '1') {
                deviceStatusStr += "B:" + context.getResources().getString(R.string.timer_item_status_open) + " ";
            } else if (deviceStatusCharArray[1] == '0') {
                deviceStatusStr += "B:" + context.getResources().getString(R.string.timer_item_status_close) + " ";
            }

            if (deviceStatusCharArray[2] == '1') {
                deviceStatusStr += "C:" + context.getResources().getString(R.string.timer_item_status_open);
            } else if (deviceStatusCharArray[2] == '0') {
                deviceStatusStr += "C:" + context.getResources().getString(R.string.timer_item_status_close);
            }
            viewHolder.statusTV.setText(deviceStatusStr);

        } else if ("0515".equals(mySharedPreferences.getStringValue(deviceEntity.getDeviceId() + "deviceType"))) {
            String deviceStatusStr = "";
            char[] deviceStatusCharArray = timerEntity.getDeviceStatus().toCharArray();
            if (deviceStatusCharArray[0] == '1') {
                deviceStatusStr = "A:" + context.getResources().getString(R.string.timer_item_status_open) + " ";
            } else if (deviceStatusCharArray[0] == '0') {
                deviceStatusStr = "A:" + context.getResources().getString(R.string.timer_item_status_close) + " ";
            }

            if (deviceStatusCharArray[1] == '1') {
                deviceStatusStr += "B:" + context.getResources().getString(R.string.timer_item_status_open) + " ";
            } else if (deviceStatusCharArray[1] == '0') {
                deviceStatusStr += "B:" + context.getResources().getString(R.string.timer_item_status_close) + " ";
            }

            if (deviceStatusCharArray[2] == '1') {
                deviceStatusStr += "C:" + context.getResources().getString(R.string.timer_item_status_open) + " ";
            } else if (deviceStatusCharArray[2] == '0') {
                deviceStatusStr += "C:" + context.getResources().getString(R.string.timer_item_status_close) + " ";
            }

            if (deviceStatusCharArray[3] == '1') {
                deviceStatusStr += "D:" + context.getResources().getString(R.string.timer_item_status_open) + " ";
            } else if (deviceStatusCharArray[3] == '0') {
                deviceStatusStr += "D:" + context.getResources().getString(R.string.timer_item_status_close) + " ";
            }

            if (deviceStatusCharArray[4] == '1') {
                deviceStatusStr += "USB:" + context.getResources().getString(R.string.timer_item_status_open);
            } else if (deviceStatusCharArray[4] == '0') {
                deviceStatusStr += "USB:" + context.getResources().getString(R.string.timer_item_status_close);
            }
            viewHolder.statusTV.setText(deviceStatusStr);
        } else {
            // Other device types accept "power on" or "1" and "power off" or "0"; any other value
            // leaves statusTV untouched, so a recycled row keeps the previous row's text.
            if ("power on".equals(timerEntity.getDeviceStatus()) || "1".equals(timerEntity.getDeviceStatus())) {
                viewHolder.statusTV.setText(context.getResources().getString(R.string.timer_item_status_open));
            } else if ("power off".equals(timerEntity.getDeviceStatus()) || "0".equals(timerEntity.getDeviceStatus())) {
                viewHolder.statusTV.setText(context.getResources().getString(R.string.timer_item_status_close));
            }
        }


        // Hour and minute are joined exactly as stored, with no zero padding added here.
        viewHolder.timeTV.setText(timerEntity.getHour() + ":" + timerEntity.getMinute());
        // The TreeSet yields days in ascending order; each is turned into a name and joined with a
        // full-width comma, and the trailing comma is removed, so {1, 3} gives "name1，name3". A
        // null or empty set clears the text so a recycled row does not show old days.
        TreeSet<Integer> weekdayTreeSet = timerEntity.getWeekdayTreeSet();
        if (weekdayTreeSet != null && weekdayTreeSet.size() > 0) {
            String weekStr = "";
            for (int week : weekdayTreeSet) {
                weekStr += WeekUtil.numToWeek(context, week) + "，";
            }
            if (weekStr.endsWith("，")) {
                weekStr = weekStr.substring(0, weekStr.length() - 1);
            }
            viewHolder.weekTV.setText(weekStr);
        } else {
            viewHolder.weekTV.setText("");
        }
        viewHolder.timerTB.setChecked(timerEntity.isTimerStatus());
        final SwitchButton timerTB = viewHolder.timerTB;
        // The listener is replaced on every bind, so a recycled row captures the position and
        // timer it currently shows. It acts on ACTION_UP and returns false, which leaves the touch
        // to SwitchButton so the switch still flips itself.
        viewHolder.timerTB.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    currentPosition = i;
                    currentTimer = timerEntity;
                    currentTB = timerTB;
                    // The timer's stored status is passed before any change, and handleTimerSwitch
                    // builds the request for the opposite state.
                    handleTimerSwitch(MyApplication.getDeviceEntity(), timerEntity, mHandler);
                }
                return false;
            }
        });
        return convertView;
    }

    /**
     * 处理定时开关
     *
     * @param deviceEntity 设备实体
     * @param timerEntity  定时实体
     * @param handler      Handler
     */
    private void handleTimerSwitch(DeviceEntity deviceEntity, TimerEntity timerEntity, Handler handler) {
        // The dialog is created with 1500 and a timeout message, and it is closed by the reply and
        // failure paths below.
        loadingDialog = DialogUtil.createLoadingDialogOT(context, 1500, context.getResources().getString(R.string.timer_set_timeout));
        String hourStr = timerEntity.getHour();
        String minuteStr = timerEntity.getMinute();
        String repeatStr;
        StringBuilder weekdayStrBuilder;
        TreeSet<Integer> weekdayTreeSet = timerEntity.getWeekdayTreeSet();
        // 设置定时状态
        if (timerEntity.isTimerStatus()) {
            weekdayStrBuilder = new StringBuilder("00000000");
        } else {
            weekdayStrBuilder = new StringBuilder("10000000");
        }
        if (weekdayTreeSet != null && weekdayTreeSet.size() > 0) {
            // Repeat is "1" when any day is chosen and "0" for a timer with no days.
            repeatStr = "1";
            for (int weekday : weekdayTreeSet) {
                // Day w sets character w + 1. For example, a timer that is off with days {0, 2}
                // goes from "10000000" to "11000000" and then to "11010000".
                weekdayStrBuilder = weekdayStrBuilder.replace(weekday + 1, weekday + 2, "1");
            }
        } else {
            repeatStr = "0";
        }
        // The operation is the timer's deviceStatus as stored, and index tells the device which
        // timer slot is being changed.
        String operationStr = timerEntity.getDeviceStatus();
        String indexStr = timerEntity.getIndex();

        // The request nests the single timer as one TaskSetkBean inside one ScheduledTask inside
        // the params list, and the seconds are fixed at "00".
        DeviceTaskSet deviceTaskSet = new DeviceTaskSet(deviceEntity.getDeviceId(), MqttConfigure.deviceName);
        DeviceTaskSet.TaskSetkBean taskSetBean = new DeviceTaskSet.TaskSetkBean();
        taskSetBean.setWeekday(weekdayStrBuilder.toString());
        taskSetBean.setHour(hourStr);
        taskSetBean.setMinute(minuteStr);
        taskSetBean.setSecond("00");
        taskSetBean.setRepeat(repeatStr);
        taskSetBean.setOperation(operationStr);
        taskSetBean.setIndex(indexStr);

        List<DeviceTaskSet.TaskSetkBean> taskSetkBeanList = new ArrayList<>();
        taskSetkBeanList.add(taskSetBean);
        DeviceTaskSet.ScheduledTask scheduledTask = new DeviceTaskSet.ScheduledTask(taskSetkBeanList);

        List<DeviceTaskSet.ScheduledTask> scheduledTaskList = new ArrayList<>();
        scheduledTaskList.add(scheduledTask);
        deviceTaskSet.setParams(scheduledTaskList);

        int status = mClient.getConnectStatus(deviceEntity.getDeviceId());
        // 2 表示蓝牙已连接
        if (status == 2) {
            // Over Bluetooth the request is serialized to JSON and sent, and progress and the
            // device's reply come back as messages to the handler passed in.
            String jsonStr = JSON.toJSONString(deviceTaskSet);
            Log.i(TAG, "开关定时的json字符串-->" + jsonStr);
            BleActionController.setTimer(mClient, deviceEntity.getDeviceId(), jsonStr, handler, 1);
        } else {
            // With no internet, the dialog is closed at once and INTERNET_DISCONNECTED is posted,
            // which the handler shows as a toast; its arg1 of 98 is not checked there.
            if (!NetHelper.IsHaveInternet(context)) {
                DialogUtil.closeDialog(loadingDialog);
                HandlerUtil.sendMessage(Constants.INTERNET_DISCONNECTED, 98, null, handler);
                return;
            }
            // On MQTT failure the dialog is closed and a toast is shown for the two known failure
            // codes. onSuccess does nothing, because the result is applied only when the device
            // notice with code 41 reaches getMqttTimerSwitch.
            mqttCommunication.setDeviceTask(deviceTaskSet, new MqttDeviceResponse() {
                @Override
                public void onFailed(int i, String s) {
                    DialogUtil.closeDialog(loadingDialog);
                    if (i == Constants.MQTT_NOT_CONNECT) {
                        ToastUtil.shortToastForMqtt(context, context.getResources().getString(R.string.mqtt_not_connect));
                    }
                    if (i == Constants.MQTT_SEND_MESSAGE_FAILURE) {
                        ToastUtil.shortToastForMqtt(context, context.getResources().getString(R.string.mqtt_set_device_task_failure));
                    }
                }

                @Override
                public void onSuccess(int i, String s) {
                }
            });
        }
    }

    /**
     * Created with the no-argument Handler constructor, so it runs on the Looper of the thread
     * that creates the adapter. msg.arg1 tells which Bluetooth action a message belongs to.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // A failed timer set is only logged; the switch keeps the state the touch gave it.
                case Constants.TIMER_SET_FAILED:
                    Log.i(TAG, context.getResources().getString(R.string.timer_set_failed));
                    break;
                // A successful send leaves the dialog open while the device's reply is awaited.
                case Constants.SEND_DATA_SUCCESS:
                    if (msg.arg1 == Constants.SEND_DATA_ACTION_TIMER_SET) {
                        Log.i(TAG, "设置定时发送包成功");
                    }
                    break;
                case Constants.SEND_DATA_FAILED:
                    DialogUtil.closeDialog(loadingDialog);
                    if (msg.arg1 == Constants.SEND_DATA_ACTION_TIMER_SET) {
                        Log.i(TAG, "设置定时发送包失败");
                    }
                    break;
                case Constants.READ_DATA_SUCCESS:
                    DialogUtil.closeDialog(loadingDialog);
                    if (msg.arg1 == Constants.READ_DATA_ACTION_TIMER_SET) {
                        Log.i(TAG, "设置定时读取包成功");
                        Gson gson = new Gson();
                        // msg.obj carries the reply's raw bytes, which are decoded with the
                        // platform's default charset into a JSON string.
                        byte[] value = (byte[]) msg.obj;
                        if (value != null && value.length > 0) {
                            String str = new String(value);
                            Log.i(TAG, "定时读取到的包为：" + str);
                            try {
                                DeviceTaskSetResult deviceTaskSetResult = gson.fromJson(str, DeviceTaskSetResult.class);
                                // The reply needs at least two params entries: entry 1 echoes the
                                // scheduled task, and entry 0 carries the success flag read in
                                // setTimerFinish. Only a JSON syntax error is caught here.
                                DeviceTaskSetResult.TaskBean task = deviceTaskSetResult.getParams().get(1).getScheduledTask().get(0);
                                // The first weekday character is the action that was sent: "1"
                                // means turned on and "0" means turned off.
                                String operation = task.getWeekday().substring(0, 1);
                                Log.i(TAG, "设置定时的动作：" + operation);
                                if ("1".equals(operation)) {
                                    setTimerFinish(deviceTaskSetResult, true);
                                } else if ("0".equals(operation)) {
                                    setTimerFinish(deviceTaskSetResult, false);
                                }
                            } catch (JsonSyntaxException jsonSyntaxException) {
                                jsonSyntaxException.printStackTrace();
                                DialogUtil.closeDialog(loadingDialog);
                                Log.i(TAG, "定时读取到的包为：" + context.getResources().getString(R.string.timer_set_failed));
                            }
                        } else {
                            DialogUtil.closeDialog(loadingDialog);
                            Log.i(TAG, context.getResources().getString(R.string.timer_set_failed));
                        }
                    }
                    break;
                case Constants.READ_DATA_FAILED:
                    DialogUtil.closeDialog(loadingDialog);
                    if (msg.arg1 == Constants.READ_DATA_ACTION_TIMER_SET) {
                        Log.i(TAG, "设置定时读取包失败");
                    }
                    break;
                case Constants.INTERNET_DISCONNECTED:
                    ToastUtil.shortToast(context, context.getResources().getString(R.string.internet_error_text));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 设置定时成功
     *
     * @param deviceTaskSetResult 设置定时的结果
     * @param result              定时的开关
     */
    private void setTimerFinish(DeviceTaskSetResult deviceTaskSetResult, boolean result) {
        // On success, the timer at currentPosition gets the new status, is put back into the list,
        // and the whole list is saved under "timerList". No notifyDataSetChanged is called, so the
        // switch shows whatever state the touch gave it.
        boolean success = deviceTaskSetResult.getParams().get(0).isSuccess();
        DialogUtil.closeDialog(loadingDialog);
        if (success) {
            // When no toggle has been recorded, the entity at currentPosition is used in its
            // place.
            if (currentTimer == null) {
                currentTimer = timerList.get(currentPosition);
            }
            currentTimer.setTimerStatus(result);
            timerList.set(currentPosition, currentTimer);
            mySharedPreferences.setTimerlist("timerList", timerList);
        } else {
            // On failure, TIMER_SET_FAILED is posted to mHandler, which only logs it.
            HandlerUtil.sendMessage(Constants.TIMER_SET_FAILED, Constants.READ_DATA_ACTION_TIMER_SET, null, mHandler);
        }
    }

    /**
     * 删除定时成功
     *
     * @param deviceTaskSetResult 设置定时的结果
     */
    private void deleteTimerFinish(DeviceTaskSetResult deviceTaskSetResult) {
        // On success, the row at currentPosition is removed and the list is saved under
        // "timerList", without notifying the list view.
        boolean success = deviceTaskSetResult.getParams().get(0).isSuccess();
        if (success) {
            timerList.remove(currentPosition);
            mySharedPreferences.setTimerlist("timerList", timerList);
        } else {
            HandlerUtil.sendMessage(Constants.TIMER_SET_FAILED, Constants.READ_DATA_ACTION_TIMER_SET, null, mHandler);
        }
    }

    /**
     * 获取MQTT开关定时的返回包
     *
     * @param mqttCommunication MQTT连接管理器
     */
    private void getMqttTimerSwitch(MQTTCommunication mqttCommunication) {
        Log.i(TAG, "开启下行数据监听");
        // The listener is registered under TAG. Only code 41 is handled, and it carries a
        // DeviceTaskSetResult that is parsed the same way as the Bluetooth reply, expecting at
        // least two params entries; every other code is only logged.
        mqttCommunication.getDeviceNotice(new MqttCallBack() {
            @Override
            public void onResponse(int i, Object o) {
                Log.d(TAG, "which: " + i);
                if (i == 41) {
                    DeviceTaskSetResult deviceTaskSetResult = (DeviceTaskSetResult) o;
                    DeviceTaskSetResult.TaskBean task = deviceTaskSetResult.getParams().get(1).getScheduledTask().get(0);
                    String operation = task.getWeekday().substring(0, 1);
                    if ("1".equals(operation)) {
                        Log.i(TAG, "开启的定时：" + task.getWeekday() + " position：" + currentPosition);
                        setTimerFinish(deviceTaskSetResult, true);
                    } else if ("0".equals(operation)) {
                        Log.i(TAG, "关闭的定时：" + task.getWeekday() + " position：" + currentPosition);
                        setTimerFinish(deviceTaskSetResult, false);
                    }
                }
            }
        }, TAG);
    }


    /**
     * Looks up the row's four child views once, when the row is first inflated.
     */
    public class ViewHolder {

        private TextView statusTV;
        private TextView timeTV;
        private TextView weekTV;
        private SwitchButton timerTB;

        /**
         * ViewHolder 构造方法
         *
         * @param view 指定条目的视图
         */
        public ViewHolder(View view) {
            statusTV = (TextView) view.findViewById(R.id.tv_timer_item_status);
            timeTV = (TextView) view.findViewById(R.id.tv_timer_item_time);
            weekTV = (TextView) view.findViewById(R.id.tv_timer_item_week);
            timerTB = (SwitchButton) view.findViewById(R.id.tb_timer_item_switch);
        }


    }
}

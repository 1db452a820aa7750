/*
 * Screen of twelve buttons: eleven build a request bean and hand it with a callback to the shared
 * MQTTCommunication object, and one calls isDeviceConnected with no callback. onCreate wires every
 * button to onClick and then posts a runnable to the main looper. That runnable registers a
 * listener for messages pushed down from the device; the listener gets an integer code and a
 * payload, and casts the payload to the result class paired with that code. Requests and replies
 * travel apart: the onClick callbacks learn only whether a message was sent, while any device
 * reply arrives later through the notice listener. Every request is built with the same fixed
 * first constructor argument and the device name held in MqttConfigure.
 */
package com.telvovel.qutigerlink.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.aliyun.alink.linksdk.channel.core.persistent.mqtt.MqttConfigure;
import com.telvovel.qutigerlink.R;
import com.telvovel.qutigerlink.bean.DeviceDisconnectSetting;
import com.telvovel.qutigerlink.bean.DeviceDisconnectSettingResult;
import com.telvovel.qutigerlink.bean.DeviceFirmware;
import com.telvovel.qutigerlink.bean.DeviceFirmwareResult;
import com.telvovel.qutigerlink.bean.DeviceInfoBean;
import com.telvovel.qutigerlink.bean.DeviceInfoResulte;
import com.telvovel.qutigerlink.bean.DeviceNotice;
import com.telvovel.qutigerlink.bean.DevicePowerBean;
import com.telvovel.qutigerlink.bean.DevicePowerResult;
import com.telvovel.qutigerlink.bean.DeviceRestartInfo;
import com.telvovel.qutigerlink.bean.DeviceRestartInfoResult;
import com.telvovel.qutigerlink.bean.DeviceRestartSet;
import com.telvovel.qutigerlink.bean.DeviceSetDisconnect;
import com.telvovel.qutigerlink.bean.DeviceStatusBean;
import com.telvovel.qutigerlink.bean.DeviceStatusResult;
import com.telvovel.qutigerlink.bean.DeviceTaskInfo;
import com.telvovel.qutigerlink.bean.DeviceTaskInfoResult;
import com.telvovel.qutigerlink.bean.DeviceTaskSet;
import com.telvovel.qutigerlink.bean.DeviceTaskSetResult;
import com.telvovel.qutigerlink.bean.DeviceUpdate;
import com.telvovel.qutigerlink.bean.DeviceUpdateProgress;
import com.telvovel.qutigerlink.bean.DviceSetDisconnectResult;
import com.telvovel.qutigerlink.bean.MQTTCommunication;
import com.telvovel.qutigerlink.bean.MqttCallBack;
import com.telvovel.qutigerlink.bean.MqttDeviceResponse;
import com.telvovel.qutigerlink.constant.Constants;
import com.telvovel.qutigerlink.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MQTT_TestActivity extends Activity implements View.OnClickListener {

    /**
     * Obtained once in onCreate; all button handlers and the notice listener go through this
     * single object.
     */
    private MQTTCommunication mqttCommunication;

    /**
     * These references exist only to attach this activity as click listener; onClick tells the
     * buttons apart by view id, not by these fields.
     */
    private Button btn_device_isConnect, btn_device_info, btn_device_status, btn_device_power, btn_device_task_info, btn_device_task_set, btn_device_restart_info, btn_device_restart_set, btn_device_update, btn_device_firmware, btn_device_disconnect_setting, btn_device_set_disconnect;

    private static final String TAG = MQTT_TestActivity.class.getSimpleName();

    /**
     * Bound to the main looper, so checkDeviceRunnable runs on the UI thread.
     */
    private Handler handler;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mqtt_test);
        // Must be assigned before the post below, because checkDeviceRunnable dereferences
        // mqttCommunication when it runs.
        mqttCommunication = MQTTCommunication.getInstance(this);

        btn_device_isConnect = (Button) findViewById(R.id.btn_device_isConnect);
        btn_device_info = (Button) findViewById(R.id.btn_device_info);
        btn_device_status = (Button) findViewById(R.id.btn_device_status);
        btn_device_power = (Button) findViewById(R.id.btn_device_power);
        btn_device_task_info = (Button) findViewById(R.id.btn_device_task_info);
        btn_device_task_set = (Button) findViewById(R.id.btn_device_task_set);
        btn_device_restart_info = (Button) findViewById(R.id.btn_device_restart_info);
        btn_device_restart_set = (Button) findViewById(R.id.btn_device_restart_set);
        btn_device_update = (Button) findViewById(R.id.btn_device_update);
        btn_device_firmware = (Button) findViewById(R.id.btn_device_firmware);
        btn_device_disconnect_setting = (Button) findViewById(R.id.btn_device_disconnect_setting);
        btn_device_set_disconnect = (Button) findViewById(R.id.btn_device_set_disconnect);
        // Every button shares this activity as its listener; a button left out of this list never
        // reaches its case in onClick.
        btn_device_isConnect.setOnClickListener(this);
        btn_device_info.setOnClickListener(this);
        btn_device_status.setOnClickListener(this);
        btn_device_power.setOnClickListener(this);
        btn_device_task_info.setOnClickListener(this);
        btn_device_task_set.setOnClickListener(this);
        btn_device_restart_info.setOnClickListener(this);
        btn_device_restart_set.setOnClickListener(this);
        btn_device_update.setOnClickListener(this);
        btn_device_firmware.setOnClickListener(this);
        btn_device_disconnect_setting.setOnClickListener(this);
        btn_device_set_disconnect.setOnClickListener(this);

        // Posting rather than calling directly defers listener registration until the current
        // main-thread message, including onCreate, has finished; nothing reposts it, so it runs
        // once per onCreate.
        handler = new Handler(Looper.getMainLooper());
        handler.post(checkDeviceRunnable);

    }

    /**
     * Registers one callback for device-pushed messages, tagged with TAG; which selects the
     * message kind and object carries the payload already built as a bean.
     */
    private Runnable checkDeviceRunnable = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "开启下行数据监听");
            mqttCommunication.getDeviceNotice(new MqttCallBack() {
                @Override
                public void onResponse(int which, Object object) {
                    // Logging which before the branches makes every code visible, including codes
                    // outside the listed ones, which match no branch and produce no other action.
                    Log.d(TAG, "which: " + which);

                    // The code-to-class pairing here must agree with what the caller of onResponse
                    // delivers for each code, or the cast throws ClassCastException; for example
                    // which 40 is cast to DeviceTaskInfoResult, while 41 is cast to
                    // DeviceTaskSetResult.
                    if (which == 10) {
                        DeviceInfoResulte deviceInfoResulte = (DeviceInfoResulte) object;

                    } else if (which == 20) {
                        DeviceStatusResult deviceStatusResult = (DeviceStatusResult) object;

                    } else if (which == 30) {
                        DevicePowerResult devicePowerResult = (DevicePowerResult) object;

                    } else if (which == 40) {
                        DeviceTaskInfoResult deviceTaskInfoResult = (DeviceTaskInfoResult) object;

                    } else if (which == 41) {
                        DeviceTaskSetResult deviceTaskSetResult = (DeviceTaskSetResult) object;

                    } else if (which == 50) {
                        DeviceRestartInfoResult deviceRestartInfoResult = (DeviceRestartInfoResult) object;

                    } else if (which == 60) {
                        // Code 60 is cast to DeviceNotice, the one payload here whose class name
                        // is neither a Result nor a Progress type.
                        DeviceNotice deviceNotice = (DeviceNotice) object;

                    } else if (which == 70) {
                        DeviceFirmwareResult deviceFirmwareResult = (DeviceFirmwareResult) object;

                    } else if (which == 71) {
                        DeviceUpdateProgress deviceUpdateProgress = (DeviceUpdateProgress) object;

                    } else if (which == 80) {
                        DeviceDisconnectSettingResult deviceDisconnectSettingResult = (DeviceDisconnectSettingResult) object;

                    } else if (which == 81) {
                        DviceSetDisconnectResult dviceSetDisconnectResult = (DviceSetDisconnectResult) object;
                    }
                }
            }, TAG);
        }
    };

    @Override
    public void onClick(View view) {
        // Each case builds a request bean from the same fixed first argument and
        // MqttConfigure.deviceName, then passes it with a MqttDeviceResponse to one
        // MQTTCommunication method; a click whose id matches no case does nothing.
        switch (view.getId()) {
            case R.id.btn_device_isConnect:
                // Nothing from this call is shown or stored by this class, since no callback is
                // passed and no result is read.
                mqttCommunication.isDeviceConnected();
                break;
            case R.id.btn_device_info:
                // The callback reports only the send outcome as a what code plus text; the
                // device's answer to this request, if any, comes through the listener registered
                // in checkDeviceRunnable.
                DeviceInfoBean deviceInfoBean = new DeviceInfoBean("30:AE:A4:05:30:FE", MqttConfigure.deviceName);
                mqttCommunication.getDeviceInfo(deviceInfoBean, new MqttDeviceResponse() {
                    @Override
                    public void onSuccess(int what, String message) {
                        // Only MQTT_SEND_MESSAGE_SUCCESS is shown; any other what reaching
                        // onSuccess is ignored. Every case below repeats this pattern.
                        if (what == Constants.MQTT_SEND_MESSAGE_SUCCESS) {
                            // MQTT_TestActivity.this is needed because plain this here is the
                            // anonymous callback, not a Context.
                            ToastUtil.shortToast(MQTT_TestActivity.this, message);
                        }
                    }

                    @Override
                    public void onFailed(int what, String error) {
                        // Two separate ifs, not else-if: both codes show the same error text, and
                        // any other what passed to onFailed produces no toast. The same handling
                        // recurs in each case below.
                        if (what == Constants.MQTT_NOT_CONNECT) {
                            ToastUtil.shortToast(MQTT_TestActivity.this, error);

                        }
                        if (what == Constants.MQTT_SEND_MESSAGE_FAILURE) {
                            ToastUtil.shortToast(MQTT_TestActivity.this, error);

                        }

                    }
                });
                break;
            case R.id.btn_device_status:
                DeviceStatusBean deviceStatusBean = new DeviceStatusBean("30:AE:A4:05:30:FE", MqttConfigure.deviceName);

                mqttCommunication.getDeviceStatus(deviceStatusBean, new MqttDeviceResponse() {
                    @Override
                    public void onSuccess(int what, String message) {
                        if (what == Constants.MQTT_SEND_MESSAGE_SUCCESS) {
                            ToastUtil.shortToast(MQTT_TestActivity.this, message);
                        }
                    }

                    @Override
                    public void onFailed(int what, String error) {
                        if (what == Constants.MQTT_NOT_CONNECT) {
                            ToastUtil.shortToast(MQTT_TestActivity.this, error);

                        }
                        if (what == Constants.MQTT_SEND_MESSAGE_FAILURE) {
                            ToastUtil.shortToast(MQTT_TestActivity.this, error);

                        }

                    }
                });
                break;
            case R.id.btn_device_power:
                // Power status is not passed to the constructor; it is set on a nested ParamsBean
                // that is attached afterwards.
                DevicePowerBean devicePowerBean = new DevicePowerBean("30:AE:A4:05:30:FE", MqttConfigure.deviceName);
                DevicePowerBean.ParamsBean paramsBean = new DevicePowerBean.ParamsBean();
                paramsBean.setPowerStatus("On");
                // setParams takes a list even for one parameter set, so the single bean is wrapped
                // in a one-element ArrayList.
                List<DevicePowerBean.ParamsBean> paramsBeans = new ArrayList<>();
                paramsBeans.add(paramsBean);
                devicePowerBean.setParams(paramsBeans);

                mqttCommunication.setDevicePower(devicePowerBean, new MqttDeviceResponse() {
                    @Override
                    public void onSuccess(int what, String message) {
                        if (what == Constants.MQTT_SEND_MESSAGE_SUCCESS) {
                            ToastUtil.shortToast(MQTT_TestActivity.this, message);
                        }
                    }

                    @Override
                    public void onFailed(int what, String error) {
                        if (what == Constants.MQTT_NOT_CONNECT) {
                            ToastUtil.shortToast(MQTT_TestActivity.this, error);

                        }
                        if (what == Constants.MQTT_SEND_MESSAGE_FAILURE) {
                            ToastUtil.shortToast(MQTT_TestActivity.this, error);

                        }

                    }
                });
                break;
            case R.id.btn_device_task_info:
                DeviceTaskInfo deviceTaskInfo = new DeviceTaskInfo("30:AE:A4:05:30:FE", MqttConfigure.deviceName);
                mqttCommunication.getDeviceTaskInfo(deviceTaskInfo, new MqttDeviceResponse() {
                    @Override
                    public void onSuccess(int what, String message) {
                        if (what == Constants.MQTT_SEND_MESSAGE_SUCCESS) {
                            ToastUtil.shortToast(MQTT_TestActivity.this, message);
                        }
                    }

                    @Override
                    public void onFailed(int what, String error) {
                        if (what == Constants.MQTT_NOT_CONNECT) {
                            ToastUtil.shortToast(MQTT_TestActivity.this, error);

                        }
                        if (what == Constants.MQTT_SEND_MESSAGE_FAILURE) {
                            ToastUtil.shortToast(MQTT_TestActivity.this, error);

                        }

                    }
                });
                break;
            case R.id.btn_device_task_set:
                // The task request nests three levels: params holds one ScheduledTask, which holds
                // one TaskSetkBean, giving params = [ScheduledTask([TaskSetkBean])].
                DeviceTaskSet taskSet = new DeviceTaskSet("30:AE:A4:05:30:FE", MqttConfigure.deviceName);
                DeviceTaskSet.TaskSetkBean taskSetkBean = new DeviceTaskSet.TaskSetkBean();
                // Every schedule field is passed as a string, including hour, minute and second,
                // with second written zero-padded as "01".
                taskSetkBean.setWeekday("11100110");
                taskSetkBean.setHour("16");
                taskSetkBean.setMinute("30");
                taskSetkBean.setSecond("01");
                taskSetkBean.setRepeat("0");
                taskSetkBean.setOperation("power on");
                // The index is a random UUID with its four dashes removed, a 32-character hex
                // string, so each press produces a different index.
                taskSetkBean.setIndex(UUID.randomUUID().toString().replace("-", ""));
                List<DeviceTaskSet.TaskSetkBean> lists = new ArrayList<>();
                lists.add(taskSetkBean);
                // ScheduledTask takes its task list through the constructor, while the outer
                // request takes its list through setParams.
                DeviceTaskSet.ScheduledTask scheduledTask = new DeviceTaskSet.ScheduledTask(lists);
                List<DeviceTaskSet.ScheduledTask> scheduledTasks = new ArrayList<>();
                scheduledTasks.add(scheduledTask);
                taskSet.setParams(scheduledTasks);
                mqttCommunication.setDeviceTask(taskSet, new MqttDeviceResponse() {
                    @Override
                    public void onSuccess(int what, String message) {
                        if (what == Constants.MQTT_SEND_MESSAGE_SUCCESS) {
                            ToastUtil.shortToast(MQTT_TestActivity.this, message);
                        }
                    }

                    @Override
                    public void onFailed(int what, String error) {
                        if (what == Constants.MQTT_NOT_CONNECT) {
                            ToastUtil.shortToast(MQTT_TestActivity.this, error);

                        }
                        if (what == Constants.MQTT_SEND_MESSAGE_FAILURE) {
                            ToastUtil.shortToast(MQTT_TestActivity.this, error);

                        }

                    }
                });
                break;
            case R.id.btn_device_restart_info:
                DeviceRestartInfo deviceRestartInfo = new DeviceRestartInfo("30:AE:A4:05:30:FE", MqttConfigure.deviceName);
                mqttCommunication.getDeviceRestartInfo(deviceRestartInfo, new MqttDeviceResponse() {
                    @Override
                    public void onSuccess(int what, String message) {
                        if (what == Constants.MQTT_SEND_MESSAGE_SUCCESS) {
                            ToastUtil.shortToast(MQTT_TestActivity.this, message);
                        }
                    }

                    @Override
                    public void onFailed(int what, String error) {
                        if (what == Constants.MQTT_NOT_CONNECT) {
                            ToastUtil.shortToast(MQTT_TestActivity.this, error);

                        }
                        if (what == Constants.MQTT_SEND_MESSAGE_FAILURE) {
                            ToastUtil.shortToast(MQTT_TestActivity.this, error);

                        }

                    }
                });
                break;
            case R.id.btn_device_restart_set:
                DeviceRestartSet deviceRestartSet = new DeviceRestartSet("30:AE:A4:05:30:FE", MqttConfigure.deviceName);
                // Unlike DevicePowerBean, this ParamsBean receives its value through the
                // constructor; it is still wrapped in a one-element list for setParams.
                DeviceRestartSet.ParamsBean restartParamsBean = new DeviceRestartSet.ParamsBean("On");
                List<DeviceRestartSet.ParamsBean> restartParamsBeans = new ArrayList<>();
                restartParamsBeans.add(restartParamsBean);
                deviceRestartSet.setParams(restartParamsBeans);

                mqttCommunication.setDeviceRestart(deviceRestartSet, new MqttDeviceResponse() {
                    @Override
                    public void onSuccess(int what, String message) {
                        if (what == Constants.MQTT_SEND_MESSAGE_SUCCESS) {
                            ToastUtil.shortToast(MQTT_TestActivity.this, message);
                        }
                    }

                    @Override
                    public void onFailed(int what, String error) {
                        if (what == Constants.MQTT_NOT_CONNECT) {
                            ToastUtil.shortToast(MQTT_TestActivity.this, error);

                        }
                        if (what == Constants.MQTT_SEND_MESSAGE_FAILURE) {
                            ToastUtil.shortToast(MQTT_TestActivity.this, error);

                        }

                    }
                });
                break;
            case R.id.btn_device_update:
                // The bean built by this case is passed to getDeviceUpdateProgress; the send
                // outcome is reported like every other case.
                DeviceUpdate deviceUpdate = new DeviceUpdate("30:AE:A4:05:30:FE", MqttConfigure.deviceName);
                mqttCommunication.getDeviceUpdateProgress(deviceUpdate, new MqttDeviceResponse() {
                    @Override
                    public void onSuccess(int what, String message) {
                        if (what == Constants.MQTT_SEND_MESSAGE_SUCCESS) {
                            ToastUtil.shortToast(MQTT_TestActivity.this, message);
                        }
                    }

                    @Override
                    public void onFailed(int what, String error) {
                        if (what == Constants.MQTT_NOT_CONNECT) {
                            ToastUtil.shortToast(MQTT_TestActivity.this, error);

                        }
                        if (what == Constants.MQTT_SEND_MESSAGE_FAILURE) {
                            ToastUtil.shortToast(MQTT_TestActivity.this, error);

                        }

                    }
                });
                break;
            case R.id.btn_device_firmware:
                DeviceFirmware deviceFirmware = new DeviceFirmware("30:AE:A4:05:30:FE", MqttConfigure.deviceName);
                mqttCommunication.queryDeviceFirmware(deviceFirmware, new MqttDeviceResponse() {
                    @Override
                    public void onSuccess(int what, String message) {
                        if (what == Constants.MQTT_SEND_MESSAGE_SUCCESS) {
                            ToastUtil.shortToast(MQTT_TestActivity.this, message);
                        }
                    }

                    @Override
                    public void onFailed(int what, String error) {
                        if (what == Constants.MQTT_NOT_CONNECT) {
                            ToastUtil.shortToast(MQTT_TestActivity.this, error);

                        }
                        if (what == Constants.MQTT_SEND_MESSAGE_FAILURE) {
                            ToastUtil.shortToast(MQTT_TestActivity.this, error);

                        }

                    }
                });
                break;
            case R.id.btn_device_disconnect_setting:
                // This case and the next share one family of beans: this one sends only the two
                // constructor values, and the next also attaches a parameter list.
                DeviceDisconnectSetting disconnectSetting = new DeviceDisconnectSetting("30:AE:A4:05:30:FE", MqttConfigure.deviceName);
                mqttCommunication.getDeviceDisconnectSetting(disconnectSetting, new MqttDeviceResponse() {
                    @Override
                    public void onSuccess(int what, String message) {
                        if (what == Constants.MQTT_SEND_MESSAGE_SUCCESS) {
                            ToastUtil.shortToast(MQTT_TestActivity.this, message);
                        }
                    }

                    @Override
                    public void onFailed(int what, String error) {
                        if (what == Constants.MQTT_NOT_CONNECT) {
                            ToastUtil.shortToast(MQTT_TestActivity.this, error);

                        }
                        if (what == Constants.MQTT_SEND_MESSAGE_FAILURE) {
                            ToastUtil.shortToast(MQTT_TestActivity.this, error);

                        }

                    }
                });
                break;
            case R.id.btn_device_set_disconnect:
                DeviceSetDisconnect deviceSetDisconnect = new DeviceSetDisconnect("30:AE:A4:05:30:FE", MqttConfigure.deviceName);
                // The single value "1" goes through the constructor and is wrapped in a
                // one-element list, the same shape as the power and restart requests.
                DeviceSetDisconnect.ParamsBean disconnectParamsBean = new DeviceSetDisconnect.ParamsBean("1");
                List<DeviceSetDisconnect.ParamsBean> disconnectParamsBeans = new ArrayList<>();
                disconnectParamsBeans.add(disconnectParamsBean);
                deviceSetDisconnect.setParams(disconnectParamsBeans);

                mqttCommunication.setDeviceDisconnect(deviceSetDisconnect, new MqttDeviceResponse() {
                    @Override
                    public void onSuccess(int what, String message) {
                        if (what == Constants.MQTT_SEND_MESSAGE_SUCCESS) {
                            ToastUtil.shortToast(MQTT_TestActivity.this, message);
                        }
                    }

                    @Override
                    public void onFailed(int what, String error) {
                        if (what == Constants.MQTT_NOT_CONNECT) {
                            ToastUtil.shortToast(MQTT_TestActivity.this, error);

                        }
                        if (what == Constants.MQTT_SEND_MESSAGE_FAILURE) {
                            ToastUtil.shortToast(MQTT_TestActivity.this, error);

                        }

                    }
                });
                break;


        }

    }
}

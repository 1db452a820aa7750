/*
 * Lets the user build one timer for the current device, either new or an edit of a stored one, and
 * sends it by BLE when the device is connected or else over MQTT. initView wires the widgets.
 * initData then picks add or edit mode from a stored flag and calls refreshView, which shows one
 * of three status panels by device type. Taps update shared state: deviceStatus, outletStates,
 * weekdayTreeSet, hourStr and minuteStr. handleSave encodes that state into a DeviceTaskSet. BLE
 * replies reach mHandler and MQTT replies reach the notice callback, and both end in
 * addTimerFinish, which stores the timer list and closes the screen.
 */
package com.telvovel.qutigerlink.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.linksdk.channel.core.persistent.mqtt.MqttConfigure;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.inuker.bluetooth.library.BluetoothClient;
import com.suke.widget.SwitchButton;
import com.telvovel.qutigerlink.R;
import com.telvovel.qutigerlink.adapter.TimerAddWVAdapter;
import com.telvovel.qutigerlink.application.MyApplication;
import com.telvovel.qutigerlink.bean.DeviceInfoResulte;
import com.telvovel.qutigerlink.bean.DeviceNotice;
import com.telvovel.qutigerlink.bean.DevicePowerResult;
import com.telvovel.qutigerlink.bean.DeviceRestartInfoResult;
import com.telvovel.qutigerlink.bean.DeviceTaskInfoResult;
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
import com.wx.wheelview.widget.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;
import java.util.UUID;

/**
 * One onClick handles every tappable row and icon by view id, while switch changes go through
 * per-switch listeners set in initView.
 */
public class TimerAddActivity extends Activity implements View.OnClickListener {

    /*
    * 定时设置界面
    *
    * */

    private final String TAG = TimerAddActivity.class.getSimpleName();

    private RelativeLayout backRL;
    private TextView titleTV;
    private RelativeLayout saveRL;

    /**
     * Hour and minute pickers; the item text they report becomes hourStr and minuteStr, which are
     * sent as the task time.
     */
    private WheelView hourWV;
    private WheelView minuteWV;
    private TextView timeTV;

    /**
     * After refreshView exactly one of these panels is visible: the three-outlet row for type
     * "0213", the five-outlet row for "0515", and the single switch for every other type.
     */
    private LinearLayout singleStatusLL;
    private LinearLayout trebleLL;
    private LinearLayout stripLL;

    private LinearLayout sundayLL;
    private LinearLayout mondayLL;
    private LinearLayout tuesdayLL;
    private LinearLayout wednesdayLL;
    private LinearLayout thursdayLL;
    private LinearLayout fridayLL;
    private LinearLayout saturdayLL;

    private ImageView sundayIV;
    private ImageView mondayIV;
    private ImageView tuesdayIV;
    private ImageView wednesdayIV;
    private ImageView thursdayIV;
    private ImageView fridayIV;
    private ImageView saturdayIV;

    /**
     * Tapping one of these icons includes or excludes its outlet (for singleIV it toggles isSingle
     * instead), and the yes/no drawable shows which.
     */
    private ImageView singleIV;
    private ImageView trebleIV_A;
    private ImageView trebleIV_B;
    private ImageView trebleIV_C;
    private ImageView stripIV_A;
    private ImageView stripIV_B;
    private ImageView stripIV_C;
    private ImageView stripIV_D;
    private ImageView stripIV_USB;

    /**
     * Each switch holds the on/off value for its outlet and is disabled while that outlet is
     * excluded.
     */
    private SwitchButton singleSB;
    private SwitchButton trebleSB_A;
    private SwitchButton trebleSB_B;
    private SwitchButton trebleSB_C;
    private SwitchButton stripSB_A;
    private SwitchButton stripSB_B;
    private SwitchButton stripSB_C;
    private SwitchButton stripSB_D;
    private SwitchButton stripSB_USB;

    /**
     * Created anew on each save and closed on the reply paths below (success, failure, parse
     * error, empty reply) as well as on the duplicate and no-internet paths in handleSave.
     */
    private Dialog loadingDialog;

    /*
    * MQTT
    *
    * */
    private MQTTCommunication mqttCommunication;

    /*
    * BLE
    *
    * */
    private BluetoothClient mClient;

    /*
    * 全局变量
    *
    * */
    private DeviceEntity deviceEntity;
    /**
     * Only set in edit mode, from MyApplication; its index is reused as timerIndex so that the
     * saved entry replaces the old one in the stored list.
     */
    private TimerEntity timerEntity;
    /**
     * Stored timers used for the duplicate check and by addTimerFinish; reloaded from preferences
     * in handleSave before each send.
     */
    private List<TimerEntity> timerList;
    /**
     * Compared with "0213" and "0515" to choose the status panel and the format of the status
     * string.
     */
    private String deviceType;//设备型号
    /**
     * Third character of the stored type string, e.g. "0515".substring(2, 3) is "1"; "1" selects
     * the "1"/"0" single-switch values, anything else selects "power on"/"power off".
     */
    private String agreementType;//设备协议
    /**
     * Sent as the task's operation and compared in the duplicate check: "1"/"0" or "power
     * on"/"power off" for single-switch types, or the outletStates string such as "1X0" for the
     * multi-outlet types.
     */
    private String deviceStatus = "";//设备状态串
    private String hourStr;//小时
    private String minuteStr;//分钟
    /**
     * Chosen days as 0 = Monday through 6 = Sunday; the TreeSet drops duplicates and iterates in
     * ascending order, which fixes the order the weekday string is filled in.
     */
    private TreeSet<Integer> weekdayTreeSet;
    /**
     * Only changes the result in edit mode: it picks 'A' or '0' as the leading weekday character
     * in handleSave and the status flag given to TimerEntity in addTimerFinish.
     */
    private boolean isSingle = true;//有无全局开关
    private boolean isTrebleA = true;//单火开关状态
    private boolean isTrebleB = true;//单火开关状态
    private boolean isTrebleC = true;//单火开关状态
    private boolean isStripA = true;//排插开关状态
    private boolean isStripB = true;//排插开关状态
    private boolean isStripC = true;//排插开关状态
    private boolean isStripD = true;//排插开关状态
    private boolean isStripUSB = true;//排插开关状态
    /**
     * These flags mirror membership in weekdayTreeSet so handleWeekday knows whether a tap adds or
     * removes the day; refreshView sets them from the loaded set.
     */
    private boolean isMonday = false;//是否选择了周一
    private boolean isTuesday = false;//是否选择了周二
    private boolean isWednesday = false;//是否选择了周三
    private boolean isThursday = false;//是否选择了周四
    private boolean isFriday = false;//是否选择了周五
    private boolean isSaturday = false;//是否选择了周六
    private boolean isSunday = false;//是否选择了周日
    /**
     * Per-outlet status for the multi-outlet types, one character per outlet: '1' on, '0' off, 'X'
     * left out of the timer. Example: "1X0" switches outlet A on, leaves B alone and switches C
     * off. Outlet changes rebuild deviceStatus with String.valueOf(outletStates).
     */
    private char[] outletStates;
    /**
     * Read only by refreshView, and only for single-switch types, to show the global icon as
     * enabled or not.
     */
    private boolean timerStatus = true;//定时状态，启用停用

    /**
     * Read from the preference key "timerIsADD"; true builds a fresh timer at the current time,
     * false edits MyApplication's timer entity.
     */
    private boolean timerIsadd;//是否是添加定时
    /**
     * A random UUID string for a new timer and the entity's index for an edit; addTimerFinish uses
     * it to replace the matching stored entry.
     */
    private String timerIndex;//定时任务的索引

    /**
     * Source of the per-device type string, the add/edit flag and the stored timer list.
     */
    private MySharedPreferences mySharedPreferences;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timer_add);
        MyApplication.setStatusBar(TimerAddActivity.this);

        // initView must run first, because initData calls refreshView, which writes to the views
        // and wheels found there.
        initView();
        initData();
    }

    private void initView() {

        backRL = (RelativeLayout) this.findViewById(R.id.rl_timer_add_back);
        titleTV = (TextView) this.findViewById(R.id.tv_timer_add_title);
        saveRL = (RelativeLayout) this.findViewById(R.id.rl_timer_add_save);

        hourWV = (WheelView) this.findViewById(R.id.wv_timer_add_hour);
        minuteWV = (WheelView) this.findViewById(R.id.wv_timer_add_minute);
        timeTV = (TextView) this.findViewById(R.id.tv_timer_add_time);

        singleStatusLL = (LinearLayout) this.findViewById(R.id.ll_timer_add_single);
        trebleLL = (LinearLayout) this.findViewById(R.id.ll_timer_add_treble);
        stripLL = (LinearLayout) this.findViewById(R.id.ll_timer_add_strip);

        sundayLL = (LinearLayout) this.findViewById(R.id.ll_timer_add_sunday);
        mondayLL = (LinearLayout) this.findViewById(R.id.ll_timer_add_monday);
        tuesdayLL = (LinearLayout) this.findViewById(R.id.ll_timer_add_tuesday);
        wednesdayLL = (LinearLayout) this.findViewById(R.id.ll_timer_add_wednesday);
        thursdayLL = (LinearLayout) this.findViewById(R.id.ll_timer_add_thursday);
        fridayLL = (LinearLayout) this.findViewById(R.id.ll_timer_add_friday);
        saturdayLL = (LinearLayout) this.findViewById(R.id.ll_timer_add_saturday);

        sundayIV = (ImageView) this.findViewById(R.id.iv_timer_add_sunday);
        mondayIV = (ImageView) this.findViewById(R.id.iv_timer_add_monday);
        tuesdayIV = (ImageView) this.findViewById(R.id.iv_timer_add_tuesday);
        wednesdayIV = (ImageView) this.findViewById(R.id.iv_timer_add_wednesday);
        thursdayIV = (ImageView) this.findViewById(R.id.iv_timer_add_thursday);
        fridayIV = (ImageView) this.findViewById(R.id.iv_timer_add_friday);
        saturdayIV = (ImageView) this.findViewById(R.id.iv_timer_add_saturday);

        trebleIV_A = (ImageView) this.findViewById(R.id.iv_timer_add_treble_A);
        trebleIV_B = (ImageView) this.findViewById(R.id.iv_timer_add_treble_B);
        trebleIV_C = (ImageView) this.findViewById(R.id.iv_timer_add_treble_C);
        singleIV = (ImageView) this.findViewById(R.id.iv_timer_add_single);
        stripIV_A = (ImageView) this.findViewById(R.id.iv_timer_add_strip_A);
        stripIV_B = (ImageView) this.findViewById(R.id.iv_timer_add_strip_B);
        stripIV_C = (ImageView) this.findViewById(R.id.iv_timer_add_strip_C);
        stripIV_D = (ImageView) this.findViewById(R.id.iv_timer_add_strip_D);
        stripIV_USB = (ImageView) this.findViewById(R.id.iv_timer_add_strip_USB);

        singleSB = (SwitchButton) this.findViewById(R.id.sb_timer_switch_single);
        trebleSB_A = (SwitchButton) this.findViewById(R.id.sb_timer_switch_treble_A);
        trebleSB_B = (SwitchButton) this.findViewById(R.id.sb_timer_switch_treble_B);
        trebleSB_C = (SwitchButton) this.findViewById(R.id.sb_timer_switch_treble_C);
        stripSB_A = (SwitchButton) this.findViewById(R.id.sb_timer_switch_strip_A);
        stripSB_B = (SwitchButton) this.findViewById(R.id.sb_timer_switch_strip_B);
        stripSB_C = (SwitchButton) this.findViewById(R.id.sb_timer_switch_strip_C);
        stripSB_D = (SwitchButton) this.findViewById(R.id.sb_timer_switch_strip_D);
        stripSB_USB = (SwitchButton) this.findViewById(R.id.sb_timer_switch_strip_USB);

        //set listener
        backRL.setOnClickListener(this);
        saveRL.setOnClickListener(this);
        sundayLL.setOnClickListener(this);
        mondayLL.setOnClickListener(this);
        tuesdayLL.setOnClickListener(this);
        wednesdayLL.setOnClickListener(this);
        thursdayLL.setOnClickListener(this);
        fridayLL.setOnClickListener(this);
        saturdayLL.setOnClickListener(this);
        singleIV.setOnClickListener(this);
        trebleIV_A.setOnClickListener(this);
        trebleIV_B.setOnClickListener(this);
        trebleIV_C.setOnClickListener(this);
        stripIV_A.setOnClickListener(this);
        stripIV_B.setOnClickListener(this);
        stripIV_C.setOnClickListener(this);
        stripIV_D.setOnClickListener(this);
        stripIV_USB.setOnClickListener(this);

        // Maps the switch position to the protocol's value: agreementType "1" gives "1"/"0", any
        // other value gives "power on"/"power off".
        singleSB.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (deviceStatus != "X"){
                    if (isChecked) {
                        if ("1".equals(agreementType)) {
                            deviceStatus = "1";
                        } else {
                            deviceStatus = "power on";
                        }
                    } else {
                        if ("1".equals(agreementType)) {
                            deviceStatus = "0";
                        } else {
                            deviceStatus = "power off";
                        }
                    }
                }

            }
        });

        // Each outlet listener below writes only its own slot and then rebuilds deviceStatus. It
        // leaves an excluded slot ('X') untouched, so only an icon tap can include that outlet
        // again. These listeners index outletStates, which refreshView fills only for the two
        // multi-outlet types whose panels are visible.
        trebleSB_A.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (outletStates[0] != 'X'){
                    if (isChecked) {
                        outletStates[0] = '1';
                    } else {
                        outletStates[0] = '0';
                    }
                    deviceStatus = String.valueOf(outletStates);
                }

            }
        });

        trebleSB_B.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (outletStates[1] != 'X'){
                    if (isChecked) {
                        outletStates[1] = '1';
                    } else {
                        outletStates[1] = '0';
                    }
                    deviceStatus = String.valueOf(outletStates);
                }

            }
        });

        trebleSB_C.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (outletStates[2] != 'X'){
                    if (isChecked) {
                        outletStates[2] = '1';
                    } else {
                        outletStates[2] = '0';
                    }
                    deviceStatus = String.valueOf(outletStates);
                }

            }
        });

        // The strip switches reuse outletStates slots 0 to 3, the same ones the three-outlet
        // switches use; only one of the two panels is shown, so only one set is in use on a
        // screen.
        stripSB_A.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (outletStates[0] != 'X'){
                    if (isChecked) {
                        outletStates[0] = '1';
                    } else {
                        outletStates[0] = '0';
                    }
                    deviceStatus = String.valueOf(outletStates);
                }

            }
        });

        stripSB_B.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (outletStates[1] != 'X'){
                    if (isChecked) {
                        outletStates[1] = '1';
                    } else {
                        outletStates[1] = '0';
                    }
                    deviceStatus = String.valueOf(outletStates);
                }

            }
        });
        stripSB_C.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (outletStates[2] != 'X'){
                    if (isChecked) {
                        outletStates[2] = '1';
                    } else {
                        outletStates[2] = '0';
                    }
                    deviceStatus = String.valueOf(outletStates);
                }

            }
        });

        stripSB_D.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (outletStates[3] != 'X'){
                    if (isChecked) {
                        outletStates[3] = '1';
                    } else {
                        outletStates[3] = '0';
                    }
                    deviceStatus = String.valueOf(outletStates);
                }

            }
        });

        // Slot 4 exists only in the five-character strings used by type "0515".
        stripSB_USB.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (outletStates[4] != 'X'){
                    if (isChecked) {
                        outletStates[4] = '1';
                    } else {
                        outletStates[4] = '0';
                    }
                    deviceStatus = String.valueOf(outletStates);
                }

            }
        });

        // Loads the title font from the app's assets; createFromAsset fails if the file is not
        // there.
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/Lobster_1.otf");
        titleTV.setTypeface(typeFace);

        // One style object is shared by both wheels; only the holo colours and the selected text
        // size are customised.
        WheelView.WheelViewStyle wheelViewStyle = new WheelView.WheelViewStyle();
        wheelViewStyle.selectedTextColor = this.getResources().getColor(R.color.colorBlueTheme);
        wheelViewStyle.textColor = this.getResources().getColor(R.color.colorBlueThemeLight);
        wheelViewStyle.holoBorderColor = this.getResources().getColor(R.color.colorBackground);
        wheelViewStyle.selectedTextSize = 18;

        hourWV.setWheelAdapter(new TimerAddWVAdapter(this));
        hourWV.setSkin(WheelView.Skin.Holo);
        // Index equals value here, e.g. index 9 holds "09", which refreshView relies on when it
        // selects Integer.valueOf(hour).
        hourWV.setWheelData(createHours());
        hourWV.setStyle(wheelViewStyle);
        hourWV.setWheelSize(3);
        hourWV.setLoop(false);
        hourWV.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, Object o) {
                // hourStr always takes the reported item, so it holds the zero-padded wheel text
                // such as "09" that handleSave sends.
                hourStr = o.toString();
                // The label follows the wheel only after a position-0 selection has been reported
                // once; the flag is raised after this check, so that first position-0 report does
                // not write the label itself.
                if (isHourInitFinish){
                    timeTV.setText(o.toString() + ":" + minuteWV.getSelectionItem().toString());
                }
                if (position == 0){
                    isHourInitFinish = true;
                }
            }
        });

        minuteWV.setWheelAdapter(new TimerAddWVAdapter(this));
        minuteWV.setSkin(WheelView.Skin.Holo);
        minuteWV.setWheelData(createMinutes());
        minuteWV.setStyle(wheelViewStyle);
        minuteWV.setWheelSize(3);
        minuteWV.setLoop(false);
        minuteWV.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, Object o) {
                // minuteStr is likewise the padded item text, "00" to "59".
                minuteStr = o.toString();
                if (isMinInitFinish){
                    timeTV.setText(hourWV.getSelectionItem().toString() + ":" + o.toString());
                }
                if (position == 0){
                    isMinInitFinish = true;
                }
            }
        });
    }


    /**
     * Loads the device, its type, the mode and the timer list, then fills the screen through
     * refreshView. In add mode the screen starts at the current time with everything switched on;
     * in edit mode it starts from the stored entity.
     */
    private void initData() {
        //获取对象
        mySharedPreferences = MySharedPreferences.getInstance(TimerAddActivity.this);
        mClient = new BluetoothClient(TimerAddActivity.this);
        //取出当前设备的对象
        deviceEntity = MyApplication.getDeviceEntity();
        if (deviceEntity != null) {
            //得到设备类型型号，得到设备协议类型
            deviceType = mySharedPreferences.getStringValue(deviceEntity.getDeviceId() + "deviceType");
            // Reads the same key again and takes one character, so the stored string must have at
            // least three characters or substring throws. Both fields stay null when there is no
            // current device.
            agreementType = mySharedPreferences.getStringValue(deviceEntity.getDeviceId() + "deviceType").substring(2, 3);
        }
        //创建周期数组的集合
        weekdayTreeSet = new TreeSet<>();
        //得到是定时添加的标识
        timerIsadd = mySharedPreferences.getBooleanValue("timerIsADD");


        // Unpadded values reach refreshView here, e.g. 9:05 gives hour "9" and minute "5", so the
        // label reads "9:5". Integer.valueOf still selects indexes 9 and 5, and hourStr and
        // minuteStr are set only by the wheels.
        if (timerIsadd) {
            //显示当前时间
            Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int min = c.get(Calendar.MINUTE);

            // A new timer starts with everything on: "111" for three outlets, "11111" for five,
            // and "1" or "power on" for the single switch.
            if ("0213".equals(deviceType)) {
                deviceStatus = "111";
                refreshView(deviceStatus, hour + "", min + "", weekdayTreeSet, timerStatus);
            } else if ("0515".equals(deviceType)) {
                deviceStatus = "11111";
                refreshView(deviceStatus, hour + "", min + "", weekdayTreeSet, timerStatus);
            } else {
                if ("1".equals(agreementType)) {
                    deviceStatus = "1";
                    refreshView(deviceStatus, hour + "", min + "", weekdayTreeSet, timerStatus);
                } else {
                    deviceStatus = "power on";
                    refreshView(deviceStatus, hour + "", min + "", weekdayTreeSet, timerStatus);
                }
            }
        } else {
            //设置、修改定时调用
            timerEntity = MyApplication.getTimerEntity();
            // With no entity handed over nothing is shown, and hourStr and minuteStr stay null
            // until a wheel reports, so handleSave only shows the loading-time toast.
            if (timerEntity != null) {
                deviceStatus = timerEntity.getDeviceStatus();
                hourStr = timerEntity.getHour();
                minuteStr = timerEntity.getMinute();
                weekdayTreeSet = timerEntity.getWeekdayTreeSet();
                timerStatus = timerEntity.isTimerStatus();
                refreshView(deviceStatus, hourStr, minuteStr, weekdayTreeSet, timerStatus);
            }
        }
        // Loaded here and loaded again in handleSave just before it is used.
        timerList = mySharedPreferences.getTimerlist("timerList");
    }

    @Override
    protected void onResume() {
        super.onResume();
        //MQTT打开下行通道的监听
        mqttCommunication = MQTTCommunication.getInstance(TimerAddActivity.this);
        // The same TAG is used here, in getMqttNotice and in onPause, pairing each registration
        // with its removal; the delete runs before registering again on each resume.
        mqttCommunication.deleteDeviceNotice(TAG);
        getMqttNotice(mqttCommunication);

    }

    /**
     * Returns "00" to "23". The zero padding keeps two digits, the format sent as the task hour.
     */
    private ArrayList<String> createHours() {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            if (i < 10) {
                list.add("0" + i);
            } else {
                list.add("" + i);
            }
        }
        return list;
    }

    /**
     * Returns "00" to "59", with each list index equal to its minute value.
     */
    private ArrayList<String> createMinutes() {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            if (i < 10) {
                list.add("0" + i);
            } else {
                list.add("" + i);
            }
        }
        return list;
    }

    /**
     * Leaves without saving; nothing is stored or sent.
     */
    private void handleBack() {
        finish();
    }

    /**
     * Builds the task from the current state, rejects an exact duplicate of a stored timer, and
     * sends it by BLE when the device is connected, else over MQTT if the phone has internet. The
     * loading dialog opens first. The duplicate, no-internet and MQTT-failure paths close it, and
     * a reply closes it later.
     */
    private void handleSave() {
        loadingDialog = DialogUtil.createLoadingDialogOT(TimerAddActivity.this, 5 * 1000, getResources().getString(R.string.timer_list_set_outtime));

        StringBuilder whichDayOfWeek;
        //如果是添加
        if (timerIsadd) {
            // The weekday string has eight characters: a leading flag, then one character per day.
            // A new timer always leads with 'A'; an edit leads with 'A' while the global icon is
            // enabled and with '0' when it is not.
            whichDayOfWeek = new StringBuilder("A0000000");
        } else {
            //不是添加
            //有无全局开关的状态的判断
            if (isSingle) {
                whichDayOfWeek = new StringBuilder("A0000000");
            } else {
                whichDayOfWeek = new StringBuilder("00000000");
            }
        }

        String repeat;
        //判断是否选择了周期
        if (weekdayTreeSet != null && weekdayTreeSet.size() > 0) {
            repeat = "1";
            Iterator<Integer> iterator = weekdayTreeSet.iterator();
            while (iterator.hasNext()) {
                int i = iterator.next();
                // Day i sets character i + 1, e.g. days {0, 2} (Monday, Wednesday) turn "A0000000"
                // into "A1010000"; Sunday (6) sets the last character.
                whichDayOfWeek = whichDayOfWeek.replace(i + 1, i + 2, "1");
            }
        } else {
            // With no day chosen, repeat is "0" and every day character stays '0'.
            repeat = "0";
        }


        Log.d(TAG, "deviceStatus=" + deviceStatus);
        // The operation is the status string as it stands, e.g. "1X0" or "power off".
        String operation = deviceStatus;

        if (timerIsadd) {
            // A fresh UUID on each save, so a new timer never matches an existing index in
            // addTimerFinish.
            timerIndex = UUID.randomUUID().toString();
        } else {
            if (timerEntity != null) {
                timerIndex = timerEntity.getIndex();
            }
        }

        // Reloaded here so the duplicate check and addTimerFinish see the latest stored list.
        timerList = mySharedPreferences.getTimerlist("timerList");
        //判断时间是否在重复的
        if (hourStr != null && minuteStr != null) {

            //判断重复
            boolean isRepeat = false;
            // A stored timer counts as a repeat when hour, minute, weekday string and status all
            // match. Stored entries are rebuilt here with the 'A' flag, so only a new string that
            // also leads with 'A' can match.
            if (timerList != null && timerList.size() > 0) {
                for (TimerEntity timerEntity : timerList) {
                    StringBuilder oldWeekdayStr = new StringBuilder("A0000000");
                    if (timerEntity.getWeekdayTreeSet() != null && timerEntity.getWeekdayTreeSet().size() > 0) {
                        Iterator<Integer> iterator = timerEntity.getWeekdayTreeSet().iterator();
                        while (iterator.hasNext()) {
                            int j = iterator.next();
                            oldWeekdayStr = oldWeekdayStr.replace(j + 1, j + 2, "1");
                        }
                    }
                    if (timerEntity.getHour().equals(hourStr) && timerEntity.getMinute().equals(minuteStr)) {
                        Log.e("TimerActivity", "oldWeekdayStr: " + oldWeekdayStr + " ,weekdayStr: " + whichDayOfWeek);
                        if (oldWeekdayStr.toString().equals(whichDayOfWeek.toString()) && deviceStatus.equals(timerEntity.getDeviceStatus())) {
                            isRepeat = true;
                            break;
                        }

                    }
                }
            }
            // A duplicate sends nothing and leaves the screen open.
            if (isRepeat) {
                DialogUtil.closeDialog(loadingDialog);
                ToastUtil.shortToastForMqtt(TimerAddActivity.this, getResources().getString(R.string.timer_is_repeat));
            } else {

                //定义对象
                DeviceTaskSet deviceTaskSet = new DeviceTaskSet(deviceEntity.getDeviceId(), MqttConfigure.deviceName);

                DeviceTaskSet.TaskSetkBean taskSetkBean = new DeviceTaskSet.TaskSetkBean();
                taskSetkBean.setWeekday(whichDayOfWeek.toString());
                taskSetkBean.setHour(hourStr);
                taskSetkBean.setMinute(minuteStr);
                // Seconds are fixed at "00"; hour and minute are the padded wheel texts.
                taskSetkBean.setSecond("00");
                taskSetkBean.setRepeat(repeat);
                taskSetkBean.setOperation(operation);
                taskSetkBean.setIndex(timerIndex);

                List<DeviceTaskSet.TaskSetkBean> taskSetBeanList = new ArrayList<DeviceTaskSet.TaskSetkBean>();
                taskSetBeanList.add(taskSetkBean);

                DeviceTaskSet.ScheduledTask scheduledTask = new DeviceTaskSet.ScheduledTask(taskSetBeanList);

                List<DeviceTaskSet.ScheduledTask> scheduledTaskList = new ArrayList<DeviceTaskSet.ScheduledTask>();
                scheduledTaskList.add(scheduledTask);

                deviceTaskSet.setParams(scheduledTaskList);


                //蓝牙设置定时（连接状态 2 为已连接）

                if (mClient.getConnectStatus(deviceEntity.getDeviceId()) == 2) {
                    // fastjson serialises the request for BLE, while the BLE reply is parsed with
                    // Gson in mHandler.
                    String deviceTaskSetJson = JSON.toJSONString(deviceTaskSet);
                    Log.i(TAG, "添加定时的json字符串-->" + deviceTaskSetJson);
                    // The results of this call arrive later as messages on mHandler, which is
                    // passed in here.
                    BleActionController.setTimer(mClient, deviceEntity.getDeviceId(), deviceTaskSetJson, mHandler, 0);
                } else {
                    //有没有网络的判断
                    if (!NetHelper.IsHaveInternet(TimerAddActivity.this)) {
                        // Neither link is available: the dialog closes and mHandler shows a toast
                        // for INTERNET_DISCONNECTED.
                        DialogUtil.closeDialog(loadingDialog);
                        HandlerUtil.sendMessage(Constants.INTERNET_DISCONNECTED, Constants.INTERNET_DISCONNECTED, null, mHandler);
                        return;
                    }
                    // onSuccess does nothing; the reply is handled when a which == 41 notice
                    // reaches the callback set in getMqttNotice.
                    mqttCommunication.setDeviceTask(deviceTaskSet, new MqttDeviceResponse() {
                        @Override
                        public void onSuccess(int code, String message) {

                        }

                        @Override
                        public void onFailed(int code, String message) {
                            // Any failure closes the dialog. Only the two codes tested below also
                            // show a toast; any other code closes it without a message.
                            DialogUtil.closeDialog(loadingDialog);
                            if (code == Constants.MQTT_NOT_CONNECT) {
                                ToastUtil.shortToastForMqtt(TimerAddActivity.this, getResources().getString(R.string.mqtt_not_connect));
                            }
                            if (code == Constants.MQTT_SEND_MESSAGE_FAILURE) {
                                ToastUtil.shortToastForMqtt(TimerAddActivity.this, getResources().getString(R.string.mqtt_set_device_task_failure));
                            }
                        }
                    });
                }

            }

        } else {
            ToastUtil.shortToast(TimerAddActivity.this, getResources().getString(R.string.loading_time_data));
        }

    }

    /**
     * Receives the messages from the handler passed to BleActionController.setTimer and the
     * screen's own posts (TIMER_SET_FAILED, INTERNET_DISCONNECTED). Created with the no-argument
     * constructor while the activity is built, it is bound to the main looper.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Posted by addTimerFinish when the reply reports failure; the screen stays open
                // so the user can try again.
                case Constants.TIMER_SET_FAILED:
                    DialogUtil.closeDialog(loadingDialog);
                    ToastUtil.shortToast(TimerAddActivity.this, getResources().getString(R.string.timer_set_failed));
                    break;
                // Only the timer-set action finishes the screen; for other actions the dialog just
                // closes.
                case Constants.SEND_DATA_SUCCESS:
                    DialogUtil.closeDialog(loadingDialog);
                    if (msg.arg1 == Constants.SEND_DATA_ACTION_TIMER_SET) {
                        Log.i(TAG, "添加定时发送包成功");
                        finish();
                    }
                    break;
                // A failed send shows a toast and leaves the screen, unlike TIMER_SET_FAILED,
                // which keeps it open.
                case Constants.SEND_DATA_FAILED:
                    DialogUtil.closeDialog(loadingDialog);
                    if (msg.arg1 == Constants.SEND_DATA_ACTION_TIMER_SET) {
                        Log.i(TAG, "添加定时发送包失败");
                        ToastUtil.shortToast(TimerAddActivity.this, getResources().getString(R.string.timer_set_failed));
                        finish();
                    }
                    break;
                // On this path addTimerFinish closes the dialog; the branches below close it when
                // parsing fails or no bytes arrive.
                case Constants.READ_DATA_SUCCESS:
                    if (msg.arg1 == Constants.READ_DATA_ACTION_TIMER_SET) {
                        Log.i(TAG, "添加定时读取包成功");
                        byte[] data = (byte[]) msg.obj;
                        if (data != null && data.length > 0) {
                            // The bytes are decoded with the platform default charset and must be
                            // JSON matching DeviceTaskSetResult.
                            String timerString = new String(data);
                            Log.i(TAG, "添加定时读取到的包为：" + timerString);
                            DeviceTaskSetResult tempTimerINFO;
                            try {
                                Gson gson = new Gson();
                                tempTimerINFO = gson.fromJson(timerString, DeviceTaskSetResult.class);

                                // Gives the parsed reply to the same handler that the MQTT
                                // callback uses, so both links store and finish the same way.
                                addTimerFinish(tempTimerINFO);
                            } catch (JsonSyntaxException e) {//如果获取的数据不是JSON格式
                                e.printStackTrace();
                                //finish ProgressDialog
                                DialogUtil.closeDialog(loadingDialog);
                                Log.i(TAG, getResources().getString(R.string.main_add_device_code_error));//解析标识符失败
                                finish();
                            }
                        } else {
                            // An empty reply closes the dialog and leaves the screen open without
                            // a toast.
                            DialogUtil.closeDialog(loadingDialog);
                            Log.i(TAG, getResources().getString(R.string.timer_set_failed));
                        }
                    }
                    break;
                // Closes the dialog for any action, but logs only for the timer-set action.
                case Constants.READ_DATA_FAILED:
                    DialogUtil.closeDialog(loadingDialog);
                    if (msg.arg1 == Constants.READ_DATA_ACTION_TIMER_SET) {
                        Log.i(TAG, "添加定时读取包失败");
                    }
                    break;
                // Posted by handleSave when the device is not connected by BLE and the phone has
                // no internet.
                case Constants.INTERNET_DISCONNECTED:
                    ToastUtil.shortToast(TimerAddActivity.this, getResources().getString(R.string.device_ble_disconnected));
                default:
                    break;
            }
        }
    };

    /**
     * In add mode a tap on the icon never excludes anything; it only copies the switch position
     * into deviceStatus. In edit mode it toggles isSingle: disabling leaves deviceStatus as it is,
     * and enabling copies the switch again. Example: a tap on an enabled edited timer makes
     * handleSave send the '0' flag, and addTimerFinish then stores the timer with status false.
     */
    private void handleSingleSwitch() {
        if (isSingle) {
            if (timerIsadd) {
                if (singleSB.isChecked()) {
                    if ("1".equals(agreementType)) {
                        deviceStatus = "1";
                    } else {
                        deviceStatus = "power on";
                    }
                } else {
                    if ("1".equals(agreementType)) {
                        deviceStatus = "0";
                    } else {
                        deviceStatus = "power off";
                    }
                }
            } else {
                isSingle = false;
                singleIV.setImageResource(R.drawable.iv_timer_add_week_no);
                singleSB.setEnabled(false);
            }
        } else {
            isSingle = true;
            singleIV.setImageResource(R.drawable.iv_timer_add_week_yes);
            singleSB.setEnabled(true);
            if (singleSB.isChecked()) {
                if ("1".equals(agreementType)) {
                    deviceStatus = "1";
                } else {
                    deviceStatus = "power on";
                }
            } else {
                if ("1".equals(agreementType)) {
                    deviceStatus = "0";
                } else {
                    deviceStatus = "power off";
                }
            }
        }
    }

    /**
     * Tags run from 0 = Monday to 6 = Sunday, as onClick passes them. Each tap flips the day's
     * flag, its icon and its set membership together so the three stay in step.
     */
    private void handleWeekday(int tag) {
        switch (tag) {
            case 0://Monday
                if (isMonday) {
                    isMonday = false;
                    mondayIV.setImageResource(R.drawable.iv_timer_add_week_no);
                    weekdayTreeSet.remove(tag);
                } else {
                    isMonday = true;
                    mondayIV.setImageResource(R.drawable.iv_timer_add_week_yes);
                    weekdayTreeSet.add(tag);
                }
                break;
            case 1://Tuesday
                if (isTuesday) {
                    isTuesday = false;
                    tuesdayIV.setImageResource(R.drawable.iv_timer_add_week_no);
                    weekdayTreeSet.remove(tag);
                } else {
                    isTuesday = true;
                    tuesdayIV.setImageResource(R.drawable.iv_timer_add_week_yes);
                    weekdayTreeSet.add(tag);
                }
                break;
            case 2://Wednesday
                if (isWednesday) {
                    isWednesday = false;
                    wednesdayIV.setImageResource(R.drawable.iv_timer_add_week_no);
                    weekdayTreeSet.remove(tag);
                } else {
                    isWednesday = true;
                    wednesdayIV.setImageResource(R.drawable.iv_timer_add_week_yes);
                    weekdayTreeSet.add(tag);
                }
                break;
            case 3://Thursday
                if (isThursday) {
                    isThursday = false;
                    thursdayIV.setImageResource(R.drawable.iv_timer_add_week_no);
                    weekdayTreeSet.remove(tag);
                } else {
                    isThursday = true;
                    thursdayIV.setImageResource(R.drawable.iv_timer_add_week_yes);
                    weekdayTreeSet.add(tag);
                }
                break;
            case 4://Friday
                if (isFriday) {
                    isFriday = false;
                    fridayIV.setImageResource(R.drawable.iv_timer_add_week_no);
                    weekdayTreeSet.remove(tag);
                } else {
                    isFriday = true;
                    fridayIV.setImageResource(R.drawable.iv_timer_add_week_yes);
                    weekdayTreeSet.add(tag);
                }
                break;
            case 5://Saturday
                if (isSaturday) {
                    isSaturday = false;
                    saturdayIV.setImageResource(R.drawable.iv_timer_add_week_no);
                    weekdayTreeSet.remove(tag);
                } else {
                    isSaturday = true;
                    saturdayIV.setImageResource(R.drawable.iv_timer_add_week_yes);
                    weekdayTreeSet.add(tag);
                }
                break;
            case 6://Sunday
                if (isSunday) {
                    isSunday = false;
                    sundayIV.setImageResource(R.drawable.iv_timer_add_week_no);
                    weekdayTreeSet.remove(tag);
                } else {
                    isSunday = true;
                    sundayIV.setImageResource(R.drawable.iv_timer_add_week_yes);
                    weekdayTreeSet.add(tag);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Each tap flips one outlet between included and excluded. Excluding writes 'X' and disables
     * its switch. Including again takes '1' or '0' from the switch position. Needs outletStates to have been
     * filled by refreshView.
     */
    private void handleTrebleSwitch(int tag) {
        switch (tag) {
            case 0:
                if (isTrebleA) {
                    isTrebleA = false;
                    trebleIV_A.setImageResource(R.drawable.iv_timer_add_week_no);
                    trebleSB_A.setEnabled(false);
                    outletStates[0] = 'X';
                } else {
                    isTrebleA = true;
                    trebleIV_A.setImageResource(R.drawable.iv_timer_add_week_yes);
                    trebleSB_A.setEnabled(true);
                    if (trebleSB_A.isChecked()) {
                        outletStates[0] = '1';
                    } else {
                        outletStates[0] = '0';
                    }
                }
                break;
            case 1:
                if (isTrebleB) {
                    isTrebleB = false;
                    trebleIV_B.setImageResource(R.drawable.iv_timer_add_week_no);
                    trebleSB_B.setEnabled(false);
                    outletStates[1] = 'X';
                } else {
                    isTrebleB = true;
                    trebleIV_B.setImageResource(R.drawable.iv_timer_add_week_yes);
                    trebleSB_B.setEnabled(true);
                    if (trebleSB_B.isChecked()) {
                        outletStates[1] = '1';
                    } else {
                        outletStates[1] = '0';
                    }
                }
                break;
            case 2:
                if (isTrebleC) {
                    isTrebleC = false;
                    trebleIV_C.setImageResource(R.drawable.iv_timer_add_week_no);
                    trebleSB_C.setEnabled(false);
                    outletStates[2] = 'X';
                } else {
                    isTrebleC = true;
                    trebleIV_C.setImageResource(R.drawable.iv_timer_add_week_yes);
                    trebleSB_C.setEnabled(true);
                    if (trebleSB_C.isChecked()) {
                        outletStates[2] = '1';
                    } else {
                        outletStates[2] = '0';
                    }
                }
                break;
            default:
                break;
        }

        // Runs for every tag, so deviceStatus always mirrors outletStates after a tap.
        deviceStatus = String.valueOf(outletStates);
    }

    /**
     * Strip version of handleTrebleSwitch over slots 0 to 4, with slot 4 being the USB row; it has
     * the same need for outletStates to be filled first.
     */
    private void handleStripSwitch(int tag) {
        switch (tag) {
            case 0:
                if (isStripA) {
                    isStripA = false;
                    stripIV_A.setImageResource(R.drawable.iv_timer_add_week_no);
                    stripSB_A.setEnabled(false);
                    outletStates[0] = 'X';
                } else {
                    isStripA = true;
                    stripIV_A.setImageResource(R.drawable.iv_timer_add_week_yes);
                    stripSB_A.setEnabled(true);
                    if (stripSB_A.isChecked()) {
                        outletStates[0] = '1';
                    } else {
                        outletStates[0] = '0';
                    }
                }
                break;
            case 1:
                if (isStripB) {
                    isStripB = false;
                    stripIV_B.setImageResource(R.drawable.iv_timer_add_week_no);
                    stripSB_B.setEnabled(false);
                    outletStates[1] = 'X';
                } else {
                    isStripB = true;
                    stripIV_B.setImageResource(R.drawable.iv_timer_add_week_yes);
                    stripSB_B.setEnabled(true);
                    if (stripSB_B.isChecked()) {
                        outletStates[1] = '1';
                    } else {
                        outletStates[1] = '0';
                    }
                }
                break;
            case 2:
                if (isStripC) {
                    isStripC = false;
                    stripIV_C.setImageResource(R.drawable.iv_timer_add_week_no);
                    stripSB_C.setEnabled(false);
                    outletStates[2] = 'X';
                } else {
                    isStripC = true;
                    stripIV_C.setImageResource(R.drawable.iv_timer_add_week_yes);
                    stripSB_C.setEnabled(true);
                    if (stripSB_C.isChecked()) {
                        outletStates[2] = '1';
                    } else {
                        outletStates[2] = '0';
                    }
                }
                break;
            case 3:
                if (isStripD) {
                    isStripD = false;
                    stripIV_D.setImageResource(R.drawable.iv_timer_add_week_no);
                    stripSB_D.setEnabled(false);
                    outletStates[3] = 'X';
                } else {
                    isStripD = true;
                    stripIV_D.setImageResource(R.drawable.iv_timer_add_week_yes);
                    stripSB_D.setEnabled(true);
                    if (stripSB_D.isChecked()) {
                        outletStates[3] = '1';
                    } else {
                        outletStates[3] = '0';
                    }
                }
                break;
            case 4:
                if (isStripUSB) {
                    isStripUSB = false;
                    stripIV_USB.setImageResource(R.drawable.iv_timer_add_week_no);
                    stripSB_USB.setEnabled(false);
                    outletStates[4] = 'X';
                } else {
                    isStripUSB = true;
                    stripIV_USB.setImageResource(R.drawable.iv_timer_add_week_yes);
                    stripSB_USB.setEnabled(true);
                    if (stripSB_USB.isChecked()) {
                        outletStates[4] = '1';
                    } else {
                        outletStates[4] = '0';
                    }
                }
                break;
            default:
                break;
        }

        // Rebuilt after every tap, e.g. excluding D from "11111" gives "111X1".
        deviceStatus = String.valueOf(outletStates);
    }

    /**
     * Puts a status string, a time and a day set on screen. For the two multi-outlet types it also
     * fills outletStates, reading '1' as on, '0' as off and 'X' as excluded; any other character
     * changes nothing. It only marks outlets as excluded and days as chosen, never the reverse, so
     * it expects freshly created widgets.
     */
    private void refreshView(String deviceStatus, String hour, String minute, TreeSet<Integer> weekdayTreeSet, boolean timerStatus) {
        if ("0213".equals(deviceType)) {
            trebleLL.setVisibility(View.VISIBLE);
            stripLL.setVisibility(View.GONE);
            singleStatusLL.setVisibility(View.GONE);
            // Type "0213" reads outletStates[0..2], so its status string must have at least three
            // characters. Type "0515" reads outletStates[0..4] and needs five. In add mode, initData sets
            // "111" or "11111" before this call.
            outletStates = deviceStatus.toCharArray();
            if (outletStates[0] == '1') {
                trebleSB_A.setChecked(true);
            } else if (outletStates[0] == '0') {
                trebleSB_A.setChecked(false);
            } else if (outletStates[0] == 'X') {
                trebleIV_A.setImageResource(R.drawable.iv_timer_add_week_no);
                trebleSB_A.setEnabled(false);
                isTrebleA = false;
            }
            if (outletStates[1] == '1') {
                trebleSB_B.setChecked(true);
            } else if (outletStates[1] == '0') {
                trebleSB_B.setChecked(false);
            } else if (outletStates[1] == 'X') {
                trebleIV_B.setImageResource(R.drawable.iv_timer_add_week_no);
                trebleSB_B.setEnabled(false);
                isTrebleB = false;
            }
            if (outletStates[2] == '1') {
                trebleSB_C.setChecked(true);
            } else if (outletStates[2] == '0') {
                trebleSB_C.setChecked(false);
            } else if (outletStates[2] == 'X') {
                trebleIV_C.setImageResource(R.drawable.iv_timer_add_week_no);
                trebleSB_C.setEnabled(false);
                isTrebleC = false;
            }
        } else if ("0515".equals(deviceType)) {
            trebleLL.setVisibility(View.GONE);
            stripLL.setVisibility(View.VISIBLE);
            singleStatusLL.setVisibility(View.GONE);
            outletStates = deviceStatus.toCharArray();
            if (outletStates[0] == '1') {
                stripSB_A.setChecked(true);
            } else if (outletStates[0] == '0') {
                stripSB_A.setChecked(false);
            } else if (outletStates[0] == 'X') {
                stripIV_A.setImageResource(R.drawable.iv_timer_add_week_no);
                stripSB_A.setEnabled(false);
                isStripA = false;
            }
            if (outletStates[1] == '1') {
                stripSB_B.setChecked(true);
            } else if (outletStates[1] == '0') {
                stripSB_B.setChecked(false);
            } else if (outletStates[1] == 'X') {
                stripIV_B.setImageResource(R.drawable.iv_timer_add_week_no);
                stripSB_B.setEnabled(false);
                isStripB = false;
            }
            if (outletStates[2] == '1') {
                stripSB_C.setChecked(true);
            } else if (outletStates[2] == '0') {
                stripSB_C.setChecked(false);
            } else if (outletStates[2] == 'X') {
                stripIV_C.setImageResource(R.drawable.iv_timer_add_week_no);
                stripSB_C.setEnabled(false);
                isStripC = false;
            }
            if (outletStates[3] == '1') {
                stripSB_D.setChecked(true);
            } else if (outletStates[3] == '0') {
                stripSB_D.setChecked(false);
            } else if (outletStates[3] == 'X') {
                stripIV_D.setImageResource(R.drawable.iv_timer_add_week_no);
                stripSB_D.setEnabled(false);
                isStripD = false;
            }
            if (outletStates[4] == '1') {
                stripSB_USB.setChecked(true);
            } else if (outletStates[4] == '0') {
                stripSB_USB.setChecked(false);
            } else if (outletStates[4] == 'X') {
                stripIV_USB.setImageResource(R.drawable.iv_timer_add_week_no);
                stripSB_USB.setEnabled(false);
                isStripUSB = false;
            }
        } else {
            // For single-switch types, timerStatus alone picks the icon and isSingle. The switch
            // is set from either value format, and an unknown string leaves it unchanged.
            trebleLL.setVisibility(View.GONE);
            stripLL.setVisibility(View.GONE);
            singleStatusLL.setVisibility(View.VISIBLE);
            if (timerStatus) {
                singleIV.setImageResource(R.drawable.iv_timer_add_week_yes);
                isSingle = true;
                if ("power on".equals(deviceStatus) || "1".equals(deviceStatus)) {
                    singleSB.setChecked(true);
                } else if ("power off".equals(deviceStatus) || "0".equals(deviceStatus)) {
                    singleSB.setChecked(false);
                }
            } else {
                singleIV.setImageResource(R.drawable.iv_timer_add_week_no);
                isSingle = false;
                if ("power on".equals(deviceStatus) || "1".equals(deviceStatus)) {
                    singleSB.setChecked(true);
                } else if ("power off".equals(deviceStatus) || "0".equals(deviceStatus)) {
                    singleSB.setChecked(false);
                }
            }
        }


        // The label shows hour and minute as given; in edit mode these are the stored padded
        // texts.
        timeTV.setText(hour + ":" + minute);
        // Integer.valueOf throws NumberFormatException on non-numeric text; "07" selects index 7.
        hourWV.setSelection(Integer.valueOf(hour));
        minuteWV.setSelection(Integer.valueOf(minute));


        // Marks each day in the set; days are not cleared first.
        if (weekdayTreeSet != null && weekdayTreeSet.size() > 0) {
            for (int week : weekdayTreeSet) {
                if (week == 0) {
                    isMonday = true;
                    mondayIV.setImageResource(R.drawable.iv_timer_add_week_yes);
                } else if (week == 1) {
                    isTuesday = true;
                    tuesdayIV.setImageResource(R.drawable.iv_timer_add_week_yes);
                } else if (week == 2) {
                    isWednesday = true;
                    wednesdayIV.setImageResource(R.drawable.iv_timer_add_week_yes);
                } else if (week == 3) {
                    isThursday = true;
                    thursdayIV.setImageResource(R.drawable.iv_timer_add_week_yes);
                } else if (week == 4) {
                    isFriday = true;
                    fridayIV.setImageResource(R.drawable.iv_timer_add_week_yes);
                } else if (week == 5) {
                    isSaturday = true;
                    saturdayIV.setImageResource(R.drawable.iv_timer_add_week_yes);
                } else if (week == 6) {
                    isSunday = true;
                    sundayIV.setImageResource(R.drawable.iv_timer_add_week_yes);
                }
            }
        }
    }

    /**
     * Handles a timer-set result from either BLE or MQTT. On success the timer is added to the
     * stored list, an edited timer in place of its old entry, and the screen finishes. On failure
     * message 2 is posted, which closes the dialog
     * and shows the failure toast.
     */
    private void addTimerFinish(DeviceTaskSetResult tempTimerINFO) {
        // Success comes from params index 0, and the first weekday character of the echoed task at
        // params index 1 serves as the operation flag. The reply must carry both entries or get
        // throws.
        boolean isOk = tempTimerINFO.getParams().get(0).isSuccess();
        //操作标识
        String operatinFlag = tempTimerINFO.getParams().get(1).getScheduledTask().get(0).getWeekday().substring(0, 1);
        Log.i(TAG, "设置定时的动作：" + operatinFlag);

        //finish ProgressDialog
        DialogUtil.closeDialog(loadingDialog);

        // On success the list is written back to preferences under "timerList" before the screen
        // finishes.
        if (isOk) {
            if (timerList == null) {
                timerList = new ArrayList<>();
            }
            // The saved entity is enabled as the weekday flag sent: a new timer always, an edited
            // one while the global switch icon is enabled (isSingle). It stores the current
            // status, time, weekday set and index, in place of an edited timer's old entry.
            TimerEntity timerEntity = new TimerEntity(deviceStatus, hourStr, minuteStr, weekdayTreeSet, timerIsadd || isSingle, timerIndex);
            // Removes the edited timer's old entry. A new UUID matches nothing, so a new entity is
            // simply appended, and entries with a null index are kept.
            timerList.removeIf(t -> t.getIndex() != null && t.getIndex().equals(timerIndex));
            timerList.add(timerEntity);
            mySharedPreferences.setTimerlist("timerList", timerList);
            // The success toast appears only when the echoed flag is "A"; a timer saved with the
            // '0' flag finishes without it.
            if ("A".equals(operatinFlag)) {
                ToastUtil.shortToastForMqtt(TimerAddActivity.this, getResources().getString(R.string.timer_set_succeed));
            }
            finish();
        } else {
            //定时设置失败
            HandlerUtil.sendMessage(Constants.TIMER_SET_FAILED, Constants.READ_DATA_ACTION_TIMER_SET, null, mHandler);
        }
    }

    /**
     * Both start false; each is raised by its wheel listener at the first position-0 report and
     * stays true.
     */
    private boolean isHourInitFinish = false;
    private boolean isMinInitFinish = false;


    /**
     * Registers an MQTT notice callback under TAG, where which selects the reply type. Only 41, a
     * DeviceTaskSetResult, is acted on, through addTimerFinish; the other kinds are cast and then
     * ignored.
     */
    private void getMqttNotice(MQTTCommunication mqttCommunication) {
        Log.i(TAG, "开启下行数据监听");
        mqttCommunication.getDeviceNotice(new MqttCallBack() {
            @Override
            public void onResponse(int which, Object data) {
                Log.d(TAG, "which: " + which);
                if (which == 10) {
                    DeviceInfoResulte bean = (DeviceInfoResulte) data;

                } else if (which == 20) {


                } else if (which == 30) {
                    DevicePowerResult bean = (DevicePowerResult) data;


                } else if (which == 40) {
                    DeviceTaskInfoResult bean = (DeviceTaskInfoResult) data;


                } else if (which == 41) {
                    DeviceTaskSetResult bean = (DeviceTaskSetResult) data;
                    addTimerFinish(bean);


                } else if (which == 50) {
                    DeviceRestartInfoResult bean = (DeviceRestartInfoResult) data;


                } else if (which == 60) {
                    DeviceNotice bean = (DeviceNotice) data;


                }
            }

        }, TAG);
    }


    /**
     * Unregisters under the same TAG that onResume registers, so the two calls pair up across
     * pause and resume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        //取消订阅MQTT下行数据
        mqttCommunication.deleteDeviceNotice(TAG);

    }

    /**
     * Weekday rows map to tags 0 (Monday) to 6 (Sunday), and outlet icons map to their slot
     * numbers in outletStates.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_timer_add_sunday:
                handleWeekday(6);
                break;
            case R.id.ll_timer_add_monday:
                handleWeekday(0);
                break;
            case R.id.ll_timer_add_tuesday:
                handleWeekday(1);
                break;
            case R.id.ll_timer_add_wednesday:
                handleWeekday(2);
                break;
            case R.id.ll_timer_add_thursday:
                handleWeekday(3);
                break;
            case R.id.ll_timer_add_friday:
                handleWeekday(4);
                break;
            case R.id.ll_timer_add_saturday:
                handleWeekday(5);
                break;
            case R.id.iv_timer_add_single:
                handleSingleSwitch();
                break;
            case R.id.iv_timer_add_treble_A:
                handleTrebleSwitch(0);
                break;
            case R.id.iv_timer_add_treble_B:
                handleTrebleSwitch(1);
                break;
            case R.id.iv_timer_add_treble_C:
                handleTrebleSwitch(2);
                break;
            case R.id.iv_timer_add_strip_A:
                handleStripSwitch(0);
                break;
            case R.id.iv_timer_add_strip_B:
                handleStripSwitch(1);
                break;
            case R.id.iv_timer_add_strip_C:
                handleStripSwitch(2);
                break;
            case R.id.iv_timer_add_strip_D:
                handleStripSwitch(3);
                break;
            case R.id.iv_timer_add_strip_USB:
                handleStripSwitch(4);
                break;
            case R.id.rl_timer_add_back:
                handleBack();
                break;
            case R.id.rl_timer_add_save:
                handleSave();
                break;
            default:
                break;
        }
    }

}

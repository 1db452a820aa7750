/*
 * Creates a new scene or edits an existing one: its name, cover image and icon, an optional timer,
 * and a list of device actions. The scene and its action list are shared through MyApplication, so
 * the other screens and onResume see the same data. When a timer is saved, it is first written to
 * every action's device, over Bluetooth when the client reports the device connected and over MQTT
 * otherwise. Confirmations from mHandler and from MQTT notices are counted in timeCheckMap, and
 * the scene goes to the server only after every device has answered. Server replies also arrive on
 * mHandler, which sends follow-up requests such as one per action. Deleting works the other way:
 * the server scene goes first, then each device gets a timer whose weekday starts with D, then the
 * screen closes.
 */
package com.telvovel.qutigerlink.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.linksdk.channel.core.persistent.mqtt.MqttConfigure;
import com.google.gson.Gson;
import com.inuker.bluetooth.library.BluetoothClient;
import com.suke.widget.SwitchButton;
import com.telvovel.qutigerlink.R;
import com.telvovel.qutigerlink.adapter.RecyclerAddSceneActionAdapter;
import com.telvovel.qutigerlink.api.Paths;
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
import com.telvovel.qutigerlink.daoimpl.AddSceneActionDaoImpl;
import com.telvovel.qutigerlink.daoimpl.AddSceneDaoImpl;
import com.telvovel.qutigerlink.daoimpl.DeleteSceneActionDaoImpl;
import com.telvovel.qutigerlink.daoimpl.DeleteSceneDaoImpl;
import com.telvovel.qutigerlink.daoimpl.GetSceneActionDaoImpl;
import com.telvovel.qutigerlink.daoimpl.UpdateSceneDaoImpl;
import com.telvovel.qutigerlink.db.MySharedPreferences;
import com.telvovel.qutigerlink.entity.DeviceEntity;
import com.telvovel.qutigerlink.entity.SceneActionEntity;
import com.telvovel.qutigerlink.entity.SceneEntity;
import com.telvovel.qutigerlink.utils.DialogUtil;
import com.telvovel.qutigerlink.utils.EncryptUtil;
import com.telvovel.qutigerlink.utils.HandlerUtil;
import com.telvovel.qutigerlink.utils.NetHelper;
import com.telvovel.qutigerlink.utils.ToastUtil;
import com.telvovel.qutigerlink.utils.WeekUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * isAddScene from the intent chooses the mode. Adding creates a new entity with a random UUID as
 * its id. Editing takes the entity already placed in MyApplication.
 */
public class AddSceneActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Shared base address for every DAO call on this screen; the requests differ only by action
     * name and signed fields.
     */
    private static final String BASE_URL = Paths.appUrl;

    /**
     * Also serves as the key under which the MQTT notice listener is registered and removed.
     */
    private final String TAG = AddSceneActivity.class.getSimpleName();

    private ImageView iv_add_scene_cover;
    private TextView tv_add_scene_name;
    private ImageView iv_add_scene_rename;
    private TextView tv_save_scene;
    private ImageView iv_add_scene_action;
    private ImageView iv_add_scene_timer;
    private RelativeLayout rl_add_scene_back;
    private ImageView iv_bj_cjsz;
    private RecyclerView recyclerView;
    /**
     * Read once in onCreate. It decides whether a save adds or updates, and which failure text
     * handleTimerResulte shows.
     */
    private boolean isAddScene;

    /**
     * Resource names of the chosen cover and icon. setBg maps image to a drawable, and both names
     * are sent with every add and update request.
     */
    private String image;
    private String icon;
    private String name;
    /**
     * A random UUID for a new scene, otherwise taken from the stored entity. Every scene and
     * action request is keyed by it.
     */
    private String sceneId;
    /**
     * JSON text of a DeviceTaskSet.TaskSetkBean. When the scene has no timer it is null, empty or
     * the literal text null, and those three cases are always tested together. The save paths
     * rewrite it before sending.
     */
    private String startTime;

    private RecyclerAddSceneActionAdapter adapter;
    /**
     * Actions fetched from the server when editing. After a successful update each one is deleted
     * by id before the current list is added, so the server ends up holding only
     * newSceneActionList. It stays null for a new scene, since only getSceneAction creates it.
     */
    private List<SceneActionEntity> oldSceneActionList;
    /**
     * Working action list, shared through MyApplication. onResume rereads it, so changes made
     * while this screen was paused show up.
     */
    private List<SceneActionEntity> newSceneActionList;

    private TextView tv_delete_scene;//删除按钮
    private SceneEntity sceneEntity;//列表中获取到的已有的场景信息

    private RelativeLayout rl_add_scene_timer_content;
    private SwitchButton tb_item_timer_main_switch;
    private TextView tv_scene_timer_time;
    private TextView tv_scene_timer_week;
    private Dialog loadingDialog;

    private BluetoothClient mClient;
    private MQTTCommunication mqttCommunication;
    private List<DeviceEntity> deviceList;//已有设备列表
    private Set<String> deviceIdSet;//已有设备的id，用于判断场景动作中设备是否已存在
    private MySharedPreferences mySharedPreferences;
    /**
     * Device ids or MQTT sources whose timer write was confirmed during the current save. The
     * values are always true; only the number of keys is compared with the action count. Because
     * it is keyed by id, repeated replies from one device count once.
     */
    private Map<String, Boolean> timeCheckMap;

    /**
     * Stays true while no device timer write has failed in the current save. A failure sets it
     * false, and handleTimerResulte then aborts and resets it.
     */
    private boolean isAddAble = true;
    /**
     * Set when a delete begins, so that MQTT task-set replies caused by the delete's own timer
     * writes are not counted as save confirmations. save clears it.
     */
    private boolean isDelete = false;
    /**
     * True only when the edited scene already had a start time when opened; adding a timer on this
     * screen does not change it. While it is set, save writes the timer to the devices even if the
     * switch is off, so the devices receive the D prefix.
     */
    private boolean haseTimer = false;

    /**
     * Delayed close-and-finish after a save or delete request. It is reassigned on each use, so
     * only the newest runnable is held here.
     */
    private Handler dHandler;
    private Runnable dRunnable;

    /**
     * Only the list index is passed; the intent carries no action data.
     */
    private RecyclerAddSceneActionAdapter.OnItemListener mOnItemListener = new RecyclerAddSceneActionAdapter.OnItemListener() {
        @Override
        public void onItemClick(int position) {
            //启动场景子动作编辑页面，传入场景动作列表里的位置
            Log.i(TAG, "onItemClick: " + position);
            Intent intent = new Intent(AddSceneActivity.this, SceneActionEditActivity.class);
            intent.putExtra("position", position);
            startActivity(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_scene);
        // Keeps the screen awake while this window is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setStatusBar();
        MyApplication.addActivity(this);
        // Must be read before initView, which branches on it.
        isAddScene = getIntent().getBooleanExtra("isAddScene", false);
        initView();
        // initData runs after initView, yet getSceneAction's reply reads mySharedPreferences. That
        // reply is handled from mHandler's queue after onCreate returns, so the field is set by
        // then.
        initData();
    }

    /**
     * Binds the views, then seeds the shared scene state. A new scene gets the default cover, the
     * default icon and a random id. An existing scene copies its fields from MyApplication and
     * starts fetching its actions.
     */
    private void initView() {
        iv_bj_cjsz = (ImageView) findViewById(R.id.iv_bj_cjsz);
        iv_add_scene_cover = (ImageView) findViewById(R.id.iv_add_scene_cover);
        tv_add_scene_name = (TextView) findViewById(R.id.tv_add_scene_name);
        tv_delete_scene = (TextView) findViewById(R.id.tv_delete_scene);//删除按钮
        iv_add_scene_rename = (ImageView) findViewById(R.id.iv_add_scene_rename);
        tv_save_scene = (TextView) findViewById(R.id.tv_save_scene);
        iv_add_scene_action = (ImageView) findViewById(R.id.iv_add_scene_action);

        iv_add_scene_timer = (ImageView) findViewById(R.id.iv_add_scene_timer);
        rl_add_scene_timer_content = (RelativeLayout) findViewById(R.id.rl_add_scene_timer_content);
        tb_item_timer_main_switch = (SwitchButton) findViewById(R.id.tb_item_timer_main_switch);
        tv_scene_timer_time = (TextView) findViewById(R.id.tv_scene_timer_time);
        tv_scene_timer_week = (TextView) findViewById(R.id.tv_scene_timer_week);

        rl_add_scene_back = (RelativeLayout) findViewById(R.id.rl_add_scene_back);
        recyclerView = (RecyclerView) findViewById(R.id.add_scene_action_recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        iv_add_scene_cover.setOnClickListener(this);
        iv_add_scene_action.setOnClickListener(this);
        rl_add_scene_back.setOnClickListener(this);
        tv_save_scene.setOnClickListener(this);
        iv_add_scene_rename.setOnClickListener(this);
        tv_delete_scene.setOnClickListener(this);//删除按钮

        iv_add_scene_timer.setOnClickListener(this);
        rl_add_scene_timer_content.setOnClickListener(this);
        // The switch is read only when saving; toggling it has no immediate effect.
        tb_item_timer_main_switch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
            }
        });

        // New scene: the name is whatever text the layout puts in the name view, and no timer
        // exists yet.
        if (isAddScene) {
            haseTimer = false;
            image = "bj_cjsz_01";
            icon = "ic_cj_01";
            sceneEntity = new SceneEntity();
            sceneEntity.setImage(image);
            sceneEntity.setIcon(icon);
            sceneEntity.setName(tv_add_scene_name.getText().toString().trim());
            sceneId = UUID.randomUUID().toString();
            sceneEntity.setScene_id(sceneId);
            tv_delete_scene.setVisibility(View.GONE);//删除按钮
        } else {
            // Edit mode reads the scene from MyApplication, so it must have been set before this
            // screen opened.
            sceneEntity = MyApplication.getSceneEntity();

            image = sceneEntity.getImage();
            icon = sceneEntity.getIcon();
            name = sceneEntity.getName();
            sceneId = sceneEntity.getScene_id();//场景id
            startTime = sceneEntity.getStart_time();
            // Only a start time that is not null, not empty and not the text null sets haseTimer.
            if (startTime == null || "".equals(startTime) || "null".equals(startTime)) {
                haseTimer = false;
            } else {
                haseTimer = true;
            }
            setTimerView(startTime);
            tv_add_scene_name.setText(name);
            setBg(image);
            // Actions are fetched only when the scene has an id; the reply fills both action
            // lists.
            if (sceneId != null && !sceneId.equals("")) {
                getSceneAction();
            }
            tv_delete_scene.setVisibility(View.VISIBLE);
        }
        // Written back in both branches, so rename, cover and timer changes on this screen all
        // update one shared entity.
        MyApplication.setSceneEntity(sceneEntity);
    }

    /**
     * Creates the Bluetooth client used for connection checks and builds deviceIdSet from the
     * cached device list. save rejects a timed scene whose actions name a device outside that set.
     */
    private void initData() {
        mySharedPreferences = MySharedPreferences.getInstance(AddSceneActivity.this);
        mClient = new BluetoothClient(AddSceneActivity.this);
        // Stored in preferences under deviceEntityList. If it is null or empty, deviceIdSet stays
        // empty, which makes every timed save that has actions fail.
        deviceList = mySharedPreferences.getDeviceEntityList("deviceEntityList");
        deviceIdSet = new HashSet<>();
        if (deviceList != null && deviceList.size() > 0) {
            for (DeviceEntity deviceEntity : deviceList) {
                deviceIdSet.add(deviceEntity.getDeviceId());
            }
        }
    }

    /**
     * Maps one of five cover names to its drawable. Any other name leaves the current image
     * unchanged.
     */
    private void setBg(String image) {
        switch (image) {
            case "bj_cjsz_01":
                iv_bj_cjsz.setImageResource(R.drawable.bj_cjsz_01);
                break;
            case "bj_cjsz_02":
                iv_bj_cjsz.setImageResource(R.drawable.bj_cjsz_02);
                break;
            case "bj_cjsz_03":
                iv_bj_cjsz.setImageResource(R.drawable.bj_cjsz_03);
                break;
            case "bj_cjsz_04":
                iv_bj_cjsz.setImageResource(R.drawable.bj_cjsz_04);
                break;
            case "bj_cjsz_05":
                iv_bj_cjsz.setImageResource(R.drawable.bj_cjsz_05);
                break;
            default:
                break;
        }
    }

    /**
     * Re-registers the MQTT listener and reloads the shared action list every time the screen
     * returns to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mqttCommunication = MQTTCommunication.getInstance(this);
        //先删除通知
        mqttCommunication.deleteDeviceNotice(TAG);
        // The listener is keyed by TAG; removing it just before this call keeps repeated resumes
        // from stacking listeners under that key.
        getMqttNotice(mqttCommunication);

        newSceneActionList = MyApplication.getSceneActionEntityLists();
        Log.i(TAG, "onResume newSceneActionList size-->>" + newSceneActionList.size());
        if (newSceneActionList != null) {
            refreshRecyclerView();
        }
    }

    /**
     * Only code 41, a task-set result, changes state here. Unless a delete is running, its source
     * is marked confirmed and handleTimerResulte checks whether every device has answered. The
     * other codes are cast but not acted on.
     */
    private void getMqttNotice(MQTTCommunication mqttCommunication) {
        //设置通知接收
        Log.i(TAG, "开启下行数据监听");
        mqttCommunication.getDeviceNotice(new MqttCallBack() {
            @Override
            public void onResponse(int what, Object object) {
                Log.d(TAG, "which: " + what);

                if (what == 10) {
                    DeviceInfoResulte deviceInfoResulte = (DeviceInfoResulte) object;
                } else if (what == 20) {

                } else if (what == 30) {
                    DevicePowerResult devicePowerResult = (DevicePowerResult) object;

                } else if (what == 40) {
                    DeviceTaskInfoResult deviceTaskInfoResult = (DeviceTaskInfoResult) object;

                } else if (what == 41) {
                    DeviceTaskSetResult deviceTaskSetResult = (DeviceTaskSetResult) object;
                    if (!isDelete) {
                        timeCheckMap.put(deviceTaskSetResult.getSource(), true);
                        handleTimerResulte();
                    }
                } else if (what == 50) {
                    DeviceRestartInfoResult deviceRestartInfoResult = (DeviceRestartInfoResult) object;

                } else if (what == 60) {
                    DeviceNotice deviceNotice = (DeviceNotice) object;

                }
            }
        }, TAG);
    }

    /**
     * Shows either the add-timer button or the timer row. The first character of the weekday text
     * is skipped, and each later 1 marks a day index. For weekday A0110000 the rest is 0110000, so
     * indices 1 and 2 are collected in order and their WeekUtil names are joined with full-width
     * commas. If there is no 1 at all, the one-time label is shown.
     */
    private void setTimerView(String timer) {
        if (timer == null || "".equals(timer) || "null".equals(timer)) {
            tb_item_timer_main_switch.setChecked(false);
            iv_add_scene_timer.setVisibility(View.VISIBLE);
            tb_item_timer_main_switch.setVisibility(View.GONE);
            rl_add_scene_timer_content.setVisibility(View.GONE);
        } else {
            Gson gson = new Gson();
            DeviceTaskSet.TaskSetkBean taskSetkBean = gson.fromJson(timer, DeviceTaskSet.TaskSetkBean.class);
            tv_scene_timer_time.setText(getResources().getString(R.string.scene_add_timer_content) + taskSetkBean.getHour() + ":" + taskSetkBean.getMinute());

            String weekday = taskSetkBean.getWeekday();
            // Operation 1 is what handleAddScene writes when the switch is on, so the switch is
            // restored from it; any other value shows the switch off.
            if ("1".equals(taskSetkBean.getOperation())) {
                tb_item_timer_main_switch.setChecked(true);
            } else {
                tb_item_timer_main_switch.setChecked(false);
            }
            String w = weekday.substring(1, weekday.length());

            TreeSet<Integer> weekdays = new TreeSet<>();//set有序并去重添加
            for (int i = 0; i < w.length(); i++) {
                String d = String.valueOf(w.charAt(i));
                if (d.equals("1")) {
                    weekdays.add(i);
                }
            }
            String weeks = "";
            if (weekdays.size() > 0) {
                Iterator<Integer> iterator = weekdays.iterator();
                while (iterator.hasNext()) {
                    weeks = weeks + WeekUtil.numToWeek(this, iterator.next()) + "，";
                }
                if (weeks.endsWith("，"))
                    weeks = weeks.substring(0, weeks.length() - 1);
            } else {
                weeks = getResources().getString(R.string.scene_add_timer_one);
            }
            tv_scene_timer_week.setText(weeks);

            iv_add_scene_timer.setVisibility(View.GONE);
            tb_item_timer_main_switch.setVisibility(View.VISIBLE);
            rl_add_scene_timer_content.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The cover, action and timer screens all use request code 1000. Result 1001 carries a bundle
     * with image and icon; result 1003 carries a startTime string. Other results are ignored here,
     * because actions come back through MyApplication in onResume.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1000 && resultCode == 1001) {
            Bundle bundleBack = data.getBundleExtra("bundle");
            image = bundleBack.getString("image");
            icon = bundleBack.getString("icon");
            Log.i(TAG, "image: " + image + " ,icon: " + icon);
            sceneEntity.setImage(image);
            sceneEntity.setIcon(icon);
            MyApplication.setSceneEntity(sceneEntity);
            setBg(image);
        }
        if (requestCode == 1000 && resultCode == 1003) {
            startTime = data.getStringExtra("startTime");
            Log.i(TAG, "startTime: " + startTime);
            // haseTimer is left unchanged, so a timer added to a scene opened without one is
            // handled by save's switch check.
            sceneEntity.setStart_time(startTime);
            MyApplication.setSceneEntity(sceneEntity);
            setTimerView(startTime);
        }
    }

    /**
     * From API 21 the layout extends under a transparent status bar. On API 19 and 20 the
     * translucent-status flag is OR-ed into the window attributes. Older versions are left as they
     * are.
     */
    public void setStatusBar() {
        if (Build.VERSION.SDK_INT >= 21) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= 19) {
            WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
            localLayoutParams.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | localLayoutParams.flags;
        }
    }

    /**
     * Reached from the save button and from the back dialog, and it needs a network. With a timer
     * and at least one action, every action's device must be in deviceIdSet and pass
     * isAllDeviceConnected before handleTimer writes the timer to the devices. Otherwise
     * addSceneWithoutSetTimer sends the scene directly, with an empty start time when there is no
     * timer.
     */
    void save() {//保存场景：需要时先给场景里的设备设置定时，再添加或修改场景
        if (NetHelper.IsHaveInternet(this)) {
            isAddAble = true;
            isDelete = false;
            // A fresh confirmation map for each save, so replies from an earlier attempt are not
            // counted.
            timeCheckMap = new HashMap<>();
            // Loading dialog carrying a failure message. It is closed by the result handlers or by
            // the delayed finish.
            loadingDialog = DialogUtil.createLoadingDialogOT(AddSceneActivity.this, 20000, getResources().getString(R.string.scene_add_scene_failed));

            if (startTime != null && !"".equals(startTime) && !"null".equals(startTime) && newSceneActionList.size() > 0) {
                //先判断所有的设备id是否都在已有设备列表中
                if (deviceIdSet != null && deviceIdSet.size() > 0) {
                    // A single action whose device is not in the cached list fails the whole save.
                    boolean isContain = true;
                    for (int i = 0; i < newSceneActionList.size(); i++) {
                        if (!deviceIdSet.contains(newSceneActionList.get(i).getDevice_id())) {
                            isContain = false;
                        }
                    }
                    if (isContain) {
                        // Scene opened without a timer: the devices are written only if the switch
                        // is on. With the switch off, the timer is stored on the server only,
                        // marked disabled.
                        if (!haseTimer) {
                            if (tb_item_timer_main_switch.isChecked()) {
                                if (isAllDeviceConnected()) {
                                    handleTimer();
                                } else {
                                    ToastUtil.shortToast(this, getResources().getString(R.string.please_connecte_device));
                                }
                            } else {
                                addSceneWithoutSetTimer(false);
                            }
                        } else {
                            // Scene opened with a timer: the devices are written either way, so
                            // switching the timer off reaches them as well.
                            if (isAllDeviceConnected()) {
                                handleTimer();
                            } else {
                                ToastUtil.shortToast(this, getResources().getString(R.string.please_connecte_device));
                            }
                        }
                    } else {
                        DialogUtil.closeDialog(loadingDialog);
                        ToastUtil.shortToast(this, getResources().getString(R.string.scene_add_scene_failed));
                    }
                } else {
                    DialogUtil.closeDialog(loadingDialog);
                    ToastUtil.shortToast(this, getResources().getString(R.string.scene_add_scene_failed));
                }
            } else {
                // Timer but no actions: the timer is stored disabled. No timer: an empty start
                // time is sent.
                if (startTime != null && !"".equals(startTime) && !"null".equals(startTime)) {
                    addSceneWithoutSetTimer(false);
                } else {
                    addSceneWithoutSetTimer(true);
                }
            }

        } else {
            ToastUtil.shortToast(AddSceneActivity.this, getResources().getString(R.string.please_connecte_device));
        }
    }

    /**
     * Sends the scene without writing to any device. With noTimer the start time is empty.
     * Otherwise the stored timer gets operation 0 and a weekday whose first character is D, so
     * A0110000 becomes D0110000. The screen then closes after a fixed delay, whatever the server
     * answers.
     */
    private void addSceneWithoutSetTimer(boolean noTimer) {
        name = tv_add_scene_name.getText().toString().trim();
        if (noTimer) {
            if (isAddScene) {
                addScene(name, "");
            } else {
                updateScene(name, "");
            }
        } else {
            Gson gson = new Gson();
            DeviceTaskSet.TaskSetkBean taskSetkBean = gson.fromJson(startTime, DeviceTaskSet.TaskSetkBean.class);
            String w = taskSetkBean.getWeekday().substring(1);
            taskSetkBean.setOperation("0");
            taskSetkBean.setWeekday("D" + w);
            startTime = JSON.toJSONString(taskSetkBean);
            Log.i(TAG, "newStartTime: " + startTime);

            name = tv_add_scene_name.getText().toString().trim();
            if (isAddScene) {
                addScene(name, startTime);
            } else {
                updateScene(name, startTime);
            }

        }

        // postDelayed counts milliseconds, so the screen closes 5 s later. Server replies handled
        // before then still post their follow-up action requests.
        dHandler = new Handler();
        dRunnable = new Runnable() {
            @Override
            public void run() {
                //关闭加载弹窗
                DialogUtil.closeDialog(loadingDialog);
                finish();
            }
        };
        dHandler.postDelayed(dRunnable, 5000);
    }

    /**
     * The cover, action and timer screens share request code 1000; onActivityResult tells them
     * apart by result code.
     */
    @Override
    public void onClick(View v) {
        Bundle bundle;
        Intent intent;
        switch (v.getId()) {
            case R.id.iv_add_scene_cover://点击选择场景封面图
                intent = new Intent(this, SceneCoverActivity.class);
                bundle = new Bundle();
                bundle.putString("image", image);
                bundle.putString("icon", icon);
                intent.putExtra("bundle", bundle);
                startActivityForResult(intent, 1000);
                break;
            case R.id.iv_add_scene_rename:
                renameScene(this);
                break;
            case R.id.rl_add_scene_back:
                saveInformation(this);
                break;
            case R.id.iv_add_scene_action://启动场景动作选择页面
                intent = new Intent(this, SceneActionActivity.class);
                bundle = new Bundle();
                bundle.putString("sceneId", "1");
                intent.putExtra("bundle", bundle);
                startActivityForResult(intent, 1000);
                break;
            case R.id.tv_save_scene://保存，添加或修改场景
                save();
                break;
            case R.id.iv_add_scene_timer://添加预约
                intent = new Intent(this, SceneTimerAddActivity.class);
                // isAdd tells the timer screen whether a timer exists; the row that passes false
                // is visible only when one does.
                intent.putExtra("isAdd", true);
                startActivityForResult(intent, 1000);
                break;
            case R.id.rl_add_scene_timer_content://修改预约
                intent = new Intent(this, SceneTimerAddActivity.class);
                intent.putExtra("isAdd", false);
                startActivityForResult(intent, 1000);
                break;
            case R.id.tv_delete_scene://删除按钮
                deleteSceneDialog(this);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Clears the shared action list so a later add or edit does not start with these actions.
        // Unlike the layout's back control, it offers no save.
        super.onBackPressed();
        clearSceneActionList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listener registered under TAG in onResume.
        mqttCommunication.deleteDeviceNotice(TAG);
    }

    /**
     * Receives every server reply and Bluetooth read result for this screen. It is created as a
     * field while the activity is built, so it uses the main looper and all state changes here run
     * on the UI thread, alongside the click handlers.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Scene stored: each current action is posted as its own AddSceneAction request,
                // and only then is the shared list cleared. Clearing first would leave nothing to
                // post.
                case Constants.SCENE_ADD_SUCCESS://添加场景
                    Log.i(TAG, "添加场景返回的值-->>" + msg.obj);
                    JSONObject addSceneReply = (JSONObject) msg.obj;
                    try {
                        String addSceneSuccess = addSceneReply.getString("success");
                        // The reply counts as successful only when its success field reads true. A
                        // missing field throws JSONException, which shows the field-error toast.
                        if (addSceneSuccess.equals("true")) {
                            ToastUtil.shortToast(AddSceneActivity.this, getResources().getString(R.string.scene_add_scene_success));

                            if (newSceneActionList != null && newSceneActionList.size() > 0) {
                                for (int i = 0; i < newSceneActionList.size(); i++) {
                                    addSceneAction(newSceneActionList.get(i).getDevice_id(), newSceneActionList.get(i).getState());
                                }
                            }
                        } else {
                            ToastUtil.shortToast(AddSceneActivity.this, getResources().getString(R.string.scene_add_scene_failed));
                        }
                        clearSceneActionList();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.shortToast(AddSceneActivity.this, getResources().getString(R.string.server_field_error));
                    }
                    break;
                case Constants.SCENE_ADD_FAILURE://场景添加失败
                    ToastUtil.shortToast(AddSceneActivity.this, getResources().getString(R.string.internet_error_text));
                    break;


                // Scene updated: every fetched action is deleted by id and every current action is
                // added again, so unchanged actions are also deleted and recreated. These requests
                // are independent, and their order on the server is not awaited.
                case Constants.SCENE_UPDATE_SUCCESS://修改场景
                    Log.i(TAG, "更新场景返回的值-->>" + msg.obj);
                    JSONObject updateSceneReply = (JSONObject) msg.obj;
                    try {
                        String updateSceneSuccess = updateSceneReply.getString("success");
                        if (updateSceneSuccess.equals("true")) {
                            ToastUtil.shortToast(AddSceneActivity.this, getResources().getString(R.string.scene_update_scene_success));

                            Log.i(TAG, "oldSceneActionList size-->>" + oldSceneActionList.size());
                            if (oldSceneActionList != null && oldSceneActionList.size() > 0) {
                                for (int i = 0; i < oldSceneActionList.size(); i++) {
                                    deleteSceneAction(oldSceneActionList.get(i).getId());
                                }
                            }
                            Log.i(TAG, "newSceneActionList size-->>" + newSceneActionList.size());
                            if (newSceneActionList != null && newSceneActionList.size() > 0) {
                                for (int i = 0; i < newSceneActionList.size(); i++) {
                                    addSceneAction(newSceneActionList.get(i).getDevice_id(), newSceneActionList.get(i).getState());
                                }
                            }
                        } else {
                            ToastUtil.shortToast(AddSceneActivity.this, getResources().getString(R.string.scene_update_scene_failed));
                        }
                        clearSceneActionList();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.shortToast(AddSceneActivity.this, getResources().getString(R.string.server_field_error));
                    }
                    break;
                case Constants.SCENE_UPDATE_FAILURE://场景修改失败
                    ToastUtil.shortToast(AddSceneActivity.this, getResources().getString(R.string.internet_error_text));
                    break;


                case Constants.SCENE_ACTION_ADD_SUCCESS://添加场景动作
                    Log.i(TAG, "添加场景动作返回的值-->>" + msg.obj);
                    JSONObject addActionReply = (JSONObject) msg.obj;
                    try {
                        String addActionSuccess = addActionReply.getString("success");
                        if (addActionSuccess.equals("true")) {

                        } else {
                            ToastUtil.shortToast(AddSceneActivity.this, getResources().getString(R.string.scene_action_add_scene_failed));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.shortToast(AddSceneActivity.this, getResources().getString(R.string.server_field_error));
                    }
                    break;
                case Constants.SCENE_ACTION_ADD_FAILURE://场景动作添加失败
                    ToastUtil.shortToast(AddSceneActivity.this, getResources().getString(R.string.internet_error_text));
                    break;


                // Each fetched item is parsed with Gson and takes its device type from
                // preferences, under its device id followed by deviceType, when that value is not
                // empty. It is then appended to oldSceneActionList. An empty result leaves both
                // lists unchanged.
                case Constants.SCENE_ACTION_GET_SUCCESS://获取场景动作列表
                    Log.i(TAG, "获取场景动作列表返回的值-->>" + msg.obj);
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    try {
                        String success = jsonObject.getString("success");
                        if (success.equals("true")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("result");
                            if (jsonArray != null && jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject obj = (JSONObject) jsonArray.get(i);
                                    Gson gson = new Gson();
                                    SceneActionEntity sceneActionEntity = gson.fromJson(obj.toString(), SceneActionEntity.class);
                                    if (!"".equals(mySharedPreferences.getStringValue(sceneActionEntity.getDevice_id() + "deviceType"))) {
                                        sceneActionEntity.setType(mySharedPreferences.getStringValue(sceneActionEntity.getDevice_id() + "deviceType"));
                                    }
                                    oldSceneActionList.add(sceneActionEntity);
                                }
                                Log.i(TAG, "getAction oldSceneActionList size-->>" + oldSceneActionList.size());
                                // Appended rather than replaced, so actions picked before the
                                // reply arrived are kept.
                                newSceneActionList.addAll(oldSceneActionList);
                                MyApplication.setSceneActionEntityLists(newSceneActionList);
                                refreshRecyclerView();
                            }
                        } else {
                            ToastUtil.shortToast(AddSceneActivity.this, getResources().getString(R.string.scene_action_get_scene_failed));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.shortToast(AddSceneActivity.this, getResources().getString(R.string.server_field_error));
                    }
                    break;
                case Constants.SCENE_ACTION_GET_FAILURE://场景动作获取失败
                    ToastUtil.shortToast(AddSceneActivity.this, getResources().getString(R.string.internet_error_text));
                    break;


                // Delete replies are not checked further; only a parse error is reported.
                case Constants.SCENE_ACTION_DELETE_SUCCESS://删除场景下的某个动作
                    Log.i(TAG, "删除场景动作返回的值-->>" + msg.obj);
                    JSONObject deleteActionReply = (JSONObject) msg.obj;
                    try {
                        String deleteActionSuccess = deleteActionReply.getString("success");
                        if (deleteActionSuccess.equals("true")) {

                        } else {

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.shortToast(AddSceneActivity.this, getResources().getString(R.string.server_field_error));
                    }
                    break;
                case Constants.SCENE_ACTION_DELETE_FAILURE://场景动作删除失败
                    ToastUtil.shortToast(AddSceneActivity.this, getResources().getString(R.string.internet_error_text));
                    break;


                // Scene deleted on the server: the device timers are disabled next, and
                // handleDeleteTimer closes the screen. On failure the dialog closes, but the
                // delayed finish posted by deleteScene still ends the screen.
                case Constants.SCENE_DELETE_SUCCESS://删除场景
                    Log.i(TAG, "删除场景返回的值-->>" + msg.obj);
                    JSONObject deleteSceneReply = (JSONObject) msg.obj;
                    try {
                        String deleteSceneSuccess = deleteSceneReply.getString("success");
                        if (deleteSceneSuccess.equals("true")) {//删除成功
                            ToastUtil.shortToast(AddSceneActivity.this, getResources().getString(R.string.scene_delete_scene_success));

                            //删除场景以后，要删除绑定设备里的预约
                            handleDeleteTimer();
                        } else {
                            DialogUtil.closeDialog(loadingDialog);
                            ToastUtil.shortToast(AddSceneActivity.this, getResources().getString(R.string.scene_delete_scene_failed));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        DialogUtil.closeDialog(loadingDialog);
                        ToastUtil.shortToast(AddSceneActivity.this, getResources().getString(R.string.server_field_error));
                    }
                    break;
                case Constants.SCENE_DELETE_FAILURE://场景删除失败
                    DialogUtil.closeDialog(loadingDialog);
                    ToastUtil.shortToast(AddSceneActivity.this, getResources().getString(R.string.internet_error_text));
                    break;

                // Bluetooth read reply. arg1 names the action, and only timer writes are handled.
                // Non-empty bytes mark that device id as confirmed; empty bytes count as a
                // failure.
                case Constants.READ_DATA_SUCCESS://添加定时读取包成功
                    int readAction = msg.arg1;
                    String mac = msg.getData().getString("mac");
                    if (readAction == Constants.READ_DATA_ACTION_TIMER_SET) {
                        Log.i(TAG, mac + "添加定时读取包成功");
                        byte[] timerBytes = (byte[]) msg.obj;
                        if (timerBytes != null && timerBytes.length > 0) {
                            String timerResult = new String(timerBytes);
                            Log.i(TAG, mac + "添加定时读取到的包为：" + timerResult);
                            if (isAddAble) {
                                timeCheckMap.put(mac, true);
                                handleTimerResulte();
                            }
                        } else {
                            Log.i(TAG, getResources().getString(R.string.timer_set_failed));
                            isAddAble = false;
                            handleTimerResulte();
                        }
                    }
                    break;
                // A failed read for a timer write counts as a failed device, and
                // handleTimerResulte reports it at once.
                case Constants.READ_DATA_FAILED://添加定时读取包失败
                    int failedReadAction = msg.arg1;
                    if (failedReadAction == Constants.READ_DATA_ACTION_TIMER_SET) {
                        Log.i(TAG, "添加定时读取包失败");
                        isAddAble = false;
                        handleTimerResulte();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Called after each device reply. While nothing has failed, it waits until the confirmed count
     * reaches the action count (three actions need three distinct confirmed devices) and then
     * sends the scene. A failure closes the dialog, shows the add or update failure text, and
     * resets the map and flag so the user can save again.
     */
    private void handleTimerResulte() {
        if (isAddAble) {//此时判断是否设备的定时和场景都没错
            if (timeCheckMap.size() >= newSceneActionList.size()) {//此时判断是否都返回的是定时成功了
                //添加场景
                handleAddScene();
            }
        } else {
            DialogUtil.closeDialog(loadingDialog);
            if (isAddScene) {
                ToastUtil.shortToast(AddSceneActivity.this, getResources().getString(R.string.scene_add_scene_failed));
            } else {
                ToastUtil.shortToast(AddSceneActivity.this, getResources().getString(R.string.scene_update_scene_failed));
            }
            timeCheckMap = new HashMap<>();

            isAddAble = true;
        }
    }

    /**
     * Runs once all devices have confirmed. The stored timer's operation and first weekday
     * character are set to match the switch: on gives 1 and A, off gives 0 and D. For example,
     * D0110000 with the switch on becomes A0110000 with operation 1, which setTimerView later
     * reads back. It then sends add or update, and finishes after 10 s.
     */
    private void handleAddScene() {
        Gson gson = new Gson();
        DeviceTaskSet.TaskSetkBean taskSetkBean = gson.fromJson(startTime, DeviceTaskSet.TaskSetkBean.class);
        String w = taskSetkBean.getWeekday().substring(1);
        if (tb_item_timer_main_switch.isChecked()) {
            taskSetkBean.setOperation("1");
            taskSetkBean.setWeekday("A" + w);
        } else {
            taskSetkBean.setOperation("0");
            taskSetkBean.setWeekday("D" + w);
        }

        startTime = JSON.toJSONString(taskSetkBean);
        Log.i(TAG, "newStartTime: " + startTime);

        name = tv_add_scene_name.getText().toString().trim();
        if (isAddScene) {
            addScene(name, startTime);
        } else {
            updateScene(name, startTime);
        }

        dHandler = new Handler();
        dRunnable = new Runnable() {
            @Override
            public void run() {
                DialogUtil.closeDialog(loadingDialog);
                finish();
            }
        };
        dHandler.postDelayed(dRunnable, 10000);
    }

    /**
     * The signature covers exactly the fields sent, plus a datetime and a fresh nonce from
     * EncryptUtil, and the same values go to the DAO, so a new field must be added to both.
     * mHandler handles the outcome under SCENE_ADD_SUCCESS and SCENE_ADD_FAILURE.
     */
    private void addScene(String name, String startTime) {
        String datetime = EncryptUtil.getDatetime();
        String signatureNonce = EncryptUtil.getSignatureNonce();
        String userId = mySharedPreferences.getStringValue("loginUserId");

        Map<String, Object> map = new HashMap<>();
        map.put("datetime", datetime);
        map.put("signature_nonce", signatureNonce);
        map.put("action", "AddScene");
        map.put("user_id", userId);
        map.put("scene_id", sceneId);
        map.put("name", name);
        map.put("start_time", startTime);
        map.put("image", image);
        map.put("icon", icon);
        String signature = EncryptUtil.getSignature(map);

        AddSceneDaoImpl dao = new AddSceneDaoImpl();
        dao.addScene(BASE_URL, signature, datetime, signatureNonce, "AddScene", userId, sceneId, name, startTime, image, icon, mHandler);
    }

    /**
     * Same signing pattern as addScene, but without user_id; the scene is addressed by sceneId
     * only.
     */
    private void updateScene(String name, String startTime) {
        String datetime = EncryptUtil.getDatetime();
        String signatureNonce = EncryptUtil.getSignatureNonce();

        Map<String, Object> map = new HashMap<>();
        map.put("datetime", datetime);
        map.put("signature_nonce", signatureNonce);
        map.put("action", "UpdateScene");
        map.put("scene_id", sceneId);
        map.put("name", name);
        map.put("start_time", startTime);
        map.put("image", image);
        map.put("icon", icon);
        String signature = EncryptUtil.getSignature(map);

        UpdateSceneDaoImpl dao = new UpdateSceneDaoImpl();
        dao.updateScene(BASE_URL, signature, datetime, signatureNonce, "UpdateScene", sceneId, name, startTime, image, icon, mHandler);
    }

    /**
     * One request per action, signed over the scene id, device id and state. Of its results,
     * mHandler shows only failures.
     */
    private void addSceneAction(String deviceId, String state) {
        String datetime = EncryptUtil.getDatetime();
        String signatureNonce = EncryptUtil.getSignatureNonce();

        Map<String, Object> map = new HashMap<>();
        map.put("datetime", datetime);
        map.put("signature_nonce", signatureNonce);
        map.put("action", "AddSceneAction");
        map.put("scene_id", sceneId);
        map.put("device_id", deviceId);
        map.put("state", state);
        String signature = EncryptUtil.getSignature(map);

        AddSceneActionDaoImpl dao = new AddSceneActionDaoImpl();
        dao.addSceneAction(BASE_URL, signature, datetime, signatureNonce, "AddSceneAction", sceneId, deviceId, state, mHandler);
    }

    /**
     * The list is created before the request so the reply handler has something to append to.
     */
    private void getSceneAction() {
        oldSceneActionList = new ArrayList<>();
        String datetime = EncryptUtil.getDatetime();
        String signatureNonce = EncryptUtil.getSignatureNonce();

        Map<String, Object> map = new HashMap<>();
        map.put("datetime", datetime);
        map.put("signature_nonce", signatureNonce);
        map.put("action", "GetSceneAction");
        map.put("scene_id", sceneId);

        String signature = EncryptUtil.getSignature(map);

        GetSceneActionDaoImpl mGetSceneActionDao = new GetSceneActionDaoImpl();
        mGetSceneActionDao.getSceneAction(BASE_URL, signature, datetime, signatureNonce, "GetSceneAction", sceneId, mHandler);
    }

    /**
     * Confirmation before deleteScene. The back key can dismiss it; a touch outside cannot.
     */
    private void deleteSceneDialog(final Context mContext) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);

        builder.setTitle(mContext.getResources().getString(R.string.scene_delete_title));
        builder.setPositiveButton(mContext.getResources().getString(R.string.btn_sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteScene();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(mContext.getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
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

    /**
     * Needs a network and a passing isAllDeviceConnected before anything is sent. The delayed
     * runnable clears the shared list and finishes even if the server or the devices never answer.
     */
    private void deleteScene() {//删除场景
        //先删除服务器端的场景，然后删除蓝牙设备上的定时，最后删除本地的场景动作列表
        if (NetHelper.IsHaveInternet(this)) {
            if (isAllDeviceConnected()) {
                isDelete = true;
                loadingDialog = DialogUtil.createLoadingDialogOT(AddSceneActivity.this, 12000, getResources().getString(R.string.scene_action_delete_time_out));
                String datetime = EncryptUtil.getDatetime();
                String signatureNonce = EncryptUtil.getSignatureNonce();

                Map<String, Object> map = new HashMap<>();
                map.put("datetime", datetime);
                map.put("signature_nonce", signatureNonce);
                map.put("action", "DeleteScene");
                map.put("scene_id", sceneId);

                String signature = EncryptUtil.getSignature(map);

                DeleteSceneDaoImpl mDeleteSceneDao = new DeleteSceneDaoImpl();
                mDeleteSceneDao.deleteScene(BASE_URL, signature, datetime, signatureNonce, "DeleteScene", sceneId, mHandler);


                dHandler = new Handler();
                dRunnable = new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.closeDialog(loadingDialog);
                        clearSceneActionList();
                        finish();
                    }
                };
                dHandler.postDelayed(dRunnable, 10000);
            } else {
                ToastUtil.shortToast(AddSceneActivity.this, getResources().getString(R.string.please_connecte_device));
            }
        } else {
            ToastUtil.shortToast(AddSceneActivity.this, getResources().getString(R.string.no_internet));
        }
    }

    /**
     * Writes to devices only when the scene has both a timer and actions. One parsed bean is
     * shared by all devices: its weekday gets the leading D once, and its operation is set to each
     * action's state before that device's task is built. The screen then closes at once, without
     * waiting for device replies.
     */
    void handleDeleteTimer() {//删除场景以后，把场景里设备上的预约设为禁用
        if (startTime != null && !startTime.equals("") && !"null".equals(startTime) && newSceneActionList.size() > 0) {
            Gson gson = new Gson();
            DeviceTaskSet.TaskSetkBean taskSetkBean = gson.fromJson(startTime, DeviceTaskSet.TaskSetkBean.class);

            String w = taskSetkBean.getWeekday().substring(1);
            taskSetkBean.setWeekday("D" + w);

            for (int i = 0; i < newSceneActionList.size(); i++) {
                String deviceId = newSceneActionList.get(i).getDevice_id();
                String state = newSceneActionList.get(i).getState();


                DeviceTaskSet deviceTaskSet = new DeviceTaskSet(deviceId, MqttConfigure.deviceName);
                taskSetkBean.setOperation(state);
                List<DeviceTaskSet.TaskSetkBean> taskSetkBeans = new ArrayList<>();
                taskSetkBeans.add(taskSetkBean);
                DeviceTaskSet.ScheduledTask scheduledTask = new DeviceTaskSet.ScheduledTask(taskSetkBeans);
                List<DeviceTaskSet.ScheduledTask> scheduledTasks = new ArrayList<>();
                scheduledTasks.add(scheduledTask);

                deviceTaskSet.setParams(scheduledTasks);

                // Bluetooth status 2 selects the Bluetooth path; any other status goes through
                // MQTT, whose callbacks here do nothing.
                if (mClient.getConnectStatus(deviceId) == 2) {
                    String timerString = JSON.toJSONString(deviceTaskSet);
                    Log.i(TAG, deviceId + "添加定时的json字符串-->" + timerString);
                    BleActionController.setTimer(mClient, deviceId, timerString, mHandler, 0);
                } else {
                    if (NetHelper.IsHaveInternet(AddSceneActivity.this)) {
                        mqttCommunication.setDeviceTask(deviceTaskSet, new MqttDeviceResponse() {
                            @Override
                            public void onSuccess(int i, String s) {

                            }

                            @Override
                            public void onFailed(int i, String s) {

                            }
                        });
                    } else {
                        // Without a network the loop stops and this method returns without
                        // finishing; the delayed runnable from deleteScene closes the screen
                        // later. mHandler's switch has no case for this code, so it falls to
                        // default.
                        HandlerUtil.sendMessage(Constants.INTERNET_DISCONNECTED, Constants.INTERNET_DISCONNECTED, null, mHandler);
                        return;
                    }
                }
            }
        }

        DialogUtil.closeDialog(loadingDialog);
        clearSceneActionList();
        finish();
    }

    /**
     * Deletes one server action by its record id, not by device id.
     */
    private void deleteSceneAction(String id) {
        String datetime = EncryptUtil.getDatetime();
        String signatureNonce = EncryptUtil.getSignatureNonce();

        Map<String, Object> map = new HashMap<>();
        map.put("datetime", datetime);
        map.put("signature_nonce", signatureNonce);
        map.put("action", "DeleteSceneAction");
        map.put("id", id);
        String signature = EncryptUtil.getSignature(map);

        DeleteSceneActionDaoImpl mDeleteSceneActionDao = new DeleteSceneActionDaoImpl();
        mDeleteSceneActionDao.deleteSceneAction(BASE_URL, signature, datetime, signatureNonce, "DeleteSceneAction", id, mHandler);
    }

    /**
     * Writes the timer to each action's device. With no actions, it falls back to sending the
     * scene with a disabled timer. It does nothing when there is neither a loaded timer nor the
     * switch on, and save calls it only when one of them holds.
     */
    private void handleTimer() {
        if (haseTimer || tb_item_timer_main_switch.isChecked()) {
            if (newSceneActionList.size() > 0) {
                for (int i = 0; i < newSceneActionList.size(); i++) {
                    String deviceId = newSceneActionList.get(i).getDevice_id();
                    String state = newSceneActionList.get(i).getState();

                    setDeviceTimer(deviceId, state);
                }
            } else {
                addSceneWithoutSetTimer(false);
            }
        }
    }

    /**
     * Builds a one-task DeviceTaskSet for one device from the stored start time. For a new scene,
     * the weekday is sent unchanged. When editing, its first character follows the switch: A when
     * on, D when off. Operation here carries the action's device state, unlike the scene copy,
     * where it records the switch.
     */
    private void setDeviceTimer(String mac, String state) {
        DeviceTaskSet deviceTaskSet = new DeviceTaskSet(mac, MqttConfigure.deviceName);

        Gson gson = new Gson();
        DeviceTaskSet.TaskSetkBean taskSetkBean = gson.fromJson(startTime, DeviceTaskSet.TaskSetkBean.class);
        if (!isAddScene) {
            String w = taskSetkBean.getWeekday().substring(1);
            if (tb_item_timer_main_switch.isChecked()) {
                taskSetkBean.setWeekday("A" + w);
            } else {
                taskSetkBean.setWeekday("D" + w);
            }
        }
        taskSetkBean.setOperation(state);
        List<DeviceTaskSet.TaskSetkBean> taskSetkBeans = new ArrayList<>();
        taskSetkBeans.add(taskSetkBean);
        DeviceTaskSet.ScheduledTask scheduledTask = new DeviceTaskSet.ScheduledTask(taskSetkBeans);
        List<DeviceTaskSet.ScheduledTask> scheduledTasks = new ArrayList<>();
        scheduledTasks.add(scheduledTask);
        deviceTaskSet.setParams(scheduledTasks);

        // Bluetooth results are counted through mHandler's READ_DATA cases; MQTT results are
        // counted through code 41 in getMqttNotice.
        if (mClient.getConnectStatus(mac) == 2) {
            String timerString = JSON.toJSONString(deviceTaskSet);
            Log.i(TAG, mac + "禁止定时的json字符串-->" + timerString);
            BleActionController.setTimer(mClient, mac, timerString, mHandler, 1);
        } else {
            if (NetHelper.IsHaveInternet(AddSceneActivity.this)) {
                mqttCommunication.setDeviceTask(deviceTaskSet, new MqttDeviceResponse() {
                    @Override
                    public void onSuccess(int i, String s) {

                    }

                    @Override
                    public void onFailed(int i, String s) {

                    }
                });
            } else {
                // Without a network this device is never confirmed, so timeCheckMap cannot reach
                // the action count for this save.
                HandlerUtil.sendMessage(Constants.INTERNET_DISCONNECTED, Constants.INTERNET_DISCONNECTED, null, mHandler);
            }
        }
    }

    /**
     * Replaces the list instead of emptying it, so the field and MyApplication both get a new
     * empty list while the old list object keeps its contents.
     */
    private void clearSceneActionList() {
        newSceneActionList = new ArrayList<>();
        MyApplication.setSceneActionEntityLists(newSceneActionList);
    }

    /**
     * Returns false only when some device has Bluetooth status 0, the network is up, and the
     * preference stored under its device id equals 1. It returns true for an empty list, and
     * always returns true when there is no network.
     */
    private boolean isAllDeviceConnected() {
        boolean isAllDeviceConnected = true;
        if (newSceneActionList != null & newSceneActionList.size() > 0) {
            for (SceneActionEntity sceneActionEntity : newSceneActionList) {
                if (mClient.getConnectStatus(sceneActionEntity.getDevice_id()) == 0 && NetHelper.IsHaveInternet(this) && mySharedPreferences.getIntValue(sceneActionEntity.getDevice_id()) == 1) {
                    isAllDeviceConnected = false;
                    break;
                }
            }
        }
        return isAllDeviceConnected;
    }

    /**
     * Shows a centered, full-width dialog holding the current name. The emptiness test runs on the
     * untrimmed text, so whitespace-only input passes and is stored trimmed. A valid name updates
     * the label, the entity and MyApplication's copy; nothing is sent until save.
     */
    public Dialog renameScene(final Context mContext) {
        final Dialog renameDialog;
        // 首先得到整个View
        renameDialog = new Dialog(mContext, R.style.MyDialogStyle);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_rename_scene, null);
        LinearLayout dialogLayout = (LinearLayout) view.findViewById(R.id.dialog_rename_view);

        final EditText et_name = (EditText) view.findViewById(R.id.et_name);
        TextView tv_name_save = (TextView) view.findViewById(R.id.tv_name_save);

        et_name.setText(sceneEntity.getName());

        tv_name_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (TextUtils.isEmpty(et_name.getText().toString())) {
                    ToastUtil.shortToast(mContext, mContext.getResources().getString(R.string.scene_name_empty));
                } else {
                    name = et_name.getText().toString().trim();
                    tv_add_scene_name.setText(name);
                    sceneEntity.setName(name);
                    MyApplication.setSceneEntity(sceneEntity);
                    renameDialog.dismiss();
                }
            }
        });

        renameDialog.setCancelable(true);
        renameDialog.setCanceledOnTouchOutside(true);
        // 把整个View添加到Dialog中
        renameDialog.setContentView(dialogLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // 获取当前Activity所在的窗体
        Window dialogWindow = renameDialog.getWindow();
        // 设置Dialog在窗体中居中显示
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setAttributes(layoutParams);
        dialogWindow.setWindowAnimations(R.style.PopWindowAnimStyle);
        renameDialog.show();
        return renameDialog;
    }

    /**
     * Opened by the layout's back control. Confirming runs save; cancelling drops the shared
     * action list and finishes without saving.
     */
    private void saveInformation(Context mContext) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);

        builder.setTitle(mContext.getResources().getString(R.string.scene_save_information_title));
        builder.setPositiveButton(mContext.getResources().getString(R.string.btn_sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                save();
            }
        });
        builder.setNegativeButton(mContext.getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                clearSceneActionList();
                finish();
            }
        });
        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * The first call creates the adapter around the current list and wires item clicks. Later
     * calls hand the adapter the current list, which matters because onResume and
     * clearSceneActionList replace the list object.
     */
    private void refreshRecyclerView() {
        if (adapter == null) {
            adapter = new RecyclerAddSceneActionAdapter(this, newSceneActionList);
            adapter.setOnItemListener(mOnItemListener);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.updateAllData(newSceneActionList);
        }
    }

}

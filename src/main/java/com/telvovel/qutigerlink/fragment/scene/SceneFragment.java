/*
 * Lists the user's scenes in a two-column grid, refreshed on swipe or whenever the fragment
 * becomes visible, and runs a scene's device actions when one is tapped. onRefresh sends a signed
 * GetScene request whose reply comes back through mHandler, which parses the JSON into sceneList
 * and either rebinds the adapter or shows the empty layout. Tapping execute sends GetSceneAction;
 * the reply fills sceneActionList, which is then run at once or shown in a confirm popup,
 * depending on a stored per-scene flag. Each action goes over Bluetooth when the client reports a
 * connection status other than 0, otherwise over MQTT. The MQTT notice listener is registered
 * under TAG in onResume and removed in onSupportInvisible.
 */
package com.telvovel.qutigerlink.fragment.scene;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aliyun.alink.linksdk.channel.core.persistent.mqtt.MqttConfigure;
import com.google.gson.Gson;
import com.inuker.bluetooth.library.BluetoothClient;
import com.telvovel.qutigerlink.R;
import com.telvovel.qutigerlink.activity.AddSceneActivity;
import com.telvovel.qutigerlink.adapter.RecyclerAdapter;
import com.telvovel.qutigerlink.adapter.RecyclerSceneAdapter;
import com.telvovel.qutigerlink.api.Paths;
import com.telvovel.qutigerlink.application.MyApplication;
import com.telvovel.qutigerlink.bean.DeviceInfoResulte;
import com.telvovel.qutigerlink.bean.DeviceNotice;
import com.telvovel.qutigerlink.bean.DevicePowerBean;
import com.telvovel.qutigerlink.bean.DevicePowerResult;
import com.telvovel.qutigerlink.bean.DeviceRestartInfoResult;
import com.telvovel.qutigerlink.bean.DeviceTaskInfoResult;
import com.telvovel.qutigerlink.bean.DeviceTaskSetResult;
import com.telvovel.qutigerlink.bean.MQTTCommunication;
import com.telvovel.qutigerlink.bean.MqttCallBack;
import com.telvovel.qutigerlink.bean.MqttDeviceResponse;
import com.telvovel.qutigerlink.bluetoothkit.BleActionController;
import com.telvovel.qutigerlink.constant.Constants;
import com.telvovel.qutigerlink.custom.SetDeviceActionPopWindow;
import com.telvovel.qutigerlink.daoimpl.GetSceneActionDaoImpl;
import com.telvovel.qutigerlink.daoimpl.GetSceneDaoImpl;
import com.telvovel.qutigerlink.db.MySharedPreferences;
import com.telvovel.qutigerlink.entity.SceneActionEntity;
import com.telvovel.qutigerlink.entity.SceneEntity;
import com.telvovel.qutigerlink.event.TabSelectedEvent;
import com.telvovel.qutigerlink.fragment.BaseMainFragment;
import com.telvovel.qutigerlink.fragment.MainFragment;
import com.telvovel.qutigerlink.utils.DialogUtil;
import com.telvovel.qutigerlink.utils.EncryptUtil;
import com.telvovel.qutigerlink.utils.NetHelper;
import com.telvovel.qutigerlink.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.yokeyword.eventbusactivityscope.EventBusActivityScope;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * description:场景列表
 */
public class SceneFragment extends BaseMainFragment implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener {
    /**
     * Also the key under which the MQTT notice listener is added and deleted, so adding and
     * removing must use this same value.
     */
    private final String TAG = SceneFragment.class.getSimpleName();
    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView recycler_scene;
    /**
     * Replaced by a new list on every successful GetScene reply; item clicks index into it by
     * adapter position, so it must match what the adapter currently shows.
     */
    private List<SceneEntity> sceneList;
    private RelativeLayout rl_scene_no_scene;
    private ImageView iv_no_scene;
    private TextView tv_scene_add_scene;
    private ImageView iv_scene_add_scene;
    private RecyclerSceneAdapter recyclerSceneAdapter;
    private MySharedPreferences mySharedPreferences;
    /**
     * Timeout task posted by onRefresh; stopRefreshing cancels it and sets it back to null once a
     * reply arrives.
     */
    private Runnable reFreshRunnuble;
    private BluetoothClient mClient;
    /**
     * Only the most recent loading dialog is kept; each new request overwrites this reference
     * before the reply handler closes it.
     */
    private Dialog loadingDialog;
    /**
     * Created empty by getSceneAction and filled by the handler; the scene_id of element 0 is the
     * key for the scene's skip-popup preference.
     */
    private List<SceneActionEntity> sceneActionList;
    private SetDeviceActionPopWindow setDeviceActionPopWindow;
    /**
     * Assigned in onResume, and used by the MQTT send path and by onSupportInvisible.
     */
    private MQTTCommunication mqttCommunication;


    /**
     * Arguments are an empty bundle; the fragment reads nothing from them.
     */
    public static SceneFragment newInstance() {
        SceneFragment fragment = new SceneFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scene, container, false);
        MyApplication.addActivity(_mActivity);
        // Registration on the activity-scoped bus is undone in onDestroyView; the two calls must
        // stay paired, or a recreated view would register the same instance twice.
        EventBusActivityScope.getDefault(_mActivity).register(this);
        initView(view);
        initData();
        return view;
    }


    private void initView(View view) {
        mRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout_scene);
        recycler_scene = (RecyclerView) view.findViewById(R.id.recycler_scene);
        rl_scene_no_scene = (RelativeLayout) view.findViewById(R.id.rl_scene_no_scene);
        iv_no_scene = (ImageView) view.findViewById(R.id.iv_no_scene);
        tv_scene_add_scene = (TextView) view.findViewById(R.id.tv_scene_add_scene);
        iv_scene_add_scene = (ImageView) view.findViewById(R.id.iv_scene_add_scene);
        tv_scene_add_scene.setOnClickListener(this);
        iv_scene_add_scene.setOnClickListener(this);
        mRefreshLayout.setOnRefreshListener(this);
    }

    private void initData() {
        mySharedPreferences = MySharedPreferences.getInstance(_mActivity);
        mClient = new BluetoothClient(_mActivity);
        // Location permission is only requested at runtime from Android M on; the request goes
        // through the activity, so the result for request code 12 arrives at the activity, not
        // here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(_mActivity, Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(_mActivity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 12);
                ActivityCompat.shouldShowRequestPermissionRationale(_mActivity, Manifest.permission.READ_CONTACTS);
            }
        }
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
    }

    /**
     * Grid and empty-state layout are mutually exclusive: this shows the grid, and showNoSceneList
     * does the opposite.
     */
    private void showSceneList() {
        rl_scene_no_scene.setVisibility(View.GONE);
        mRefreshLayout.setVisibility(View.VISIBLE);
    }

    private void showNoSceneList() {
        rl_scene_no_scene.setVisibility(View.VISIBLE);
        mRefreshLayout.setVisibility(View.GONE);
    }

    /**
     * Created on the main thread, so every reply is handled on the UI thread. It is passed to the
     * DAO calls, the adapter, BleActionController and MyApplication, and msg.what selects the
     * branch, with msg.obj carrying the parsed JSON reply.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            JSONObject obj;
            switch (msg.what) {
                // Network failure while fetching actions: the spinner dialog is closed so it does
                // not stay up until its own timeout.
                case Constants.SCENE_ACTION_GET_FAILURE:
                    DialogUtil.closeDialog(loadingDialog);
                    ToastUtil.shortToast(_mActivity, getResources().getString(R.string.internet_error_text));
                    break;
                case Constants.SCENE_ACTION_GET_SUCCESS:
                    Log.i(TAG, "获取场景动作列表返回的值-->>" + msg.obj);
                    obj = (JSONObject) msg.obj;
                    try {
                        // Only the exact text "true" counts as success. A missing field throws
                        // JSONException, which lands in the catch below.
                        String success = obj.getString("success");
                        if (success.equals("true")) {
                            JSONArray result = obj.getJSONArray("result");
                            // An empty result array takes the else branch and shows a toast, so
                            // refreshActionsView only runs when there is at least one action.
                            if (result != null && result.length() > 0) {
                                for (int i = 0; i < result.length(); i++) {
                                    JSONObject jsonObject = (JSONObject) result.get(i);
                                    SceneActionEntity sceneActionEntity = new Gson().fromJson(jsonObject.toString(), SceneActionEntity.class);
                                    // Appends to the list that getSceneAction created just before
                                    // sending, so actions from an earlier scene are not mixed in.
                                    sceneActionList.add(sceneActionEntity);
                                }
                                DialogUtil.closeDialog(loadingDialog);
                                // refreshActionsView reads element 0, which is why it is only
                                // reached after at least one entity was added.
                                refreshActionsView();
                            } else {
                                DialogUtil.closeDialog(loadingDialog);
                                ToastUtil.shortToast(_mActivity, getResources().getString(R.string.scene_action_empty));
                            }
                        } else {
                            DialogUtil.closeDialog(loadingDialog);
                            ToastUtil.shortToast(_mActivity, getResources().getString(R.string.scene_action_get_scene_failed));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        DialogUtil.closeDialog(loadingDialog);
                        ToastUtil.shortToast(_mActivity, getResources().getString(R.string.server_field_error));
                    }
                    break;
                // Failure only stops the swipe spinner and the timeout; the list already shown
                // stays in place.
                case Constants.SCENE_GET_FAILURE:
                    stopRefreshing();
                    ToastUtil.shortToast(_mActivity, getResources().getString(R.string.internet_error_text));
                    break;
                case Constants.SCENE_GET_SUCCESS:
                    Log.i(TAG, "获取场景列表返回的值-->>" + msg.obj);
                    obj = (JSONObject) msg.obj;
                    try {
                        String success = obj.getString("success");
                        // The dialog closes as soon as the success field has been read, whichever
                        // branch follows.
                        DialogUtil.closeDialog(loadingDialog);
                        if (success.equals("true")) {
                            // Example: a reply with three scenes gives a new list of three, which
                            // refreshListView hands to the adapter in place of the old one.
                            sceneList = new ArrayList<>();
                            JSONArray result = obj.getJSONArray("result");
                            if (result != null && result.length() > 0) {
                                for (int i = 0; i < result.length(); i++) {
                                    JSONObject jsonObject = (JSONObject) result.get(i);
                                    SceneEntity sceneEntity = new Gson().fromJson(jsonObject.toString(), SceneEntity.class);
                                    sceneList.add(sceneEntity);
                                }
                                refreshListView();
                                showSceneList();
                            } else {
                                // An empty array leaves sceneList as an empty list and swaps in
                                // the add-scene layout.
                                showNoSceneList();
                            }
                            // Clears the spinner and cancels the 10-second timeout posted by
                            // onRefresh.
                            stopRefreshing();
                        } else {
                            stopRefreshing();
                            ToastUtil.shortToast(_mActivity, getResources().getString(R.string.scene_get_scene_failed));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        stopRefreshing();
                        ToastUtil.shortToast(_mActivity, getResources().getString(R.string.server_field_error));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The first call builds the adapter and a two-column grid; later calls only pass the new list
     * to updateAllData, so the layout manager is set once.
     */
    private void refreshListView() {
        if (recyclerSceneAdapter == null) {
            recyclerSceneAdapter = new RecyclerSceneAdapter(_mActivity, sceneList, mHandler);
            recyclerSceneAdapter.setOnItemClickListener(MyItemClickListener);
            // Must come before setAdapter, because RecyclerView.Adapter throws if stable-id mode
            // is changed once the adapter has observers.
            recyclerSceneAdapter.setHasStableIds(true);
            recycler_scene.setLayoutManager(new GridLayoutManager(_mActivity, 2));
            recycler_scene.setHasFixedSize(true);
            recycler_scene.setAdapter(recyclerSceneAdapter);
        } else {
            recyclerSceneAdapter.updateAllData(sceneList);
        }
    }

    /**
     * The clicked view's id separates execute from edit, and position indexes sceneList directly.
     */
    private RecyclerSceneAdapter.OnItemClickListener MyItemClickListener = new RecyclerSceneAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, RecyclerAdapter.ViewName viewName, int position) {
            switch (view.getId()) {
                case R.id.ll_scene_execute:
                    Log.i(TAG, "ll_scene_execute-->>" + position);
                    getSceneAction(sceneList.get(position).getScene_id());
                    break;
                case R.id.rl_scene_edit:
                    Log.i(TAG, "rl_scene_edit-->>" + position);
                    // The scene being edited is handed over through MyApplication, with isAddScene
                    // false telling AddSceneActivity to edit rather than create.
                    MyApplication.setSceneEntity(sceneList.get(position));
                    Intent intent = new Intent(_mActivity, AddSceneActivity.class);
                    intent.putExtra("isAddScene", false);
                    startActivity(intent);
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Both the add icon and the add text open AddSceneActivity in create mode.
        switch (v.getId()) {
            case R.id.iv_scene_add_scene:
            case R.id.tv_scene_add_scene:
                Intent intent = new Intent(_mActivity, AddSceneActivity.class);
                intent.putExtra("isAddScene", true);
                startActivity(intent);
                break;

        }
    }

    @Subscribe
    public void onTabSelectedEvent(TabSelectedEvent event) {
        switch (event.position) {
            case 0:
                break;
            case 1:
                break;

        }
    }

    /**
     * With a network connection it uncovers the parent, shows a loading dialog, sends GetScene and
     * arms a timeout. Without one it stops the spinner, shows a toast and asks the parent to cover
     * the view.
     */
    @Override
    public void onRefresh() {
        if (NetHelper.IsHaveInternet(_mActivity)) {
            ((MainFragment) getParentFragment()).changeCover(false);
            loadingDialog = DialogUtil.createLoadingDialogOT(_mActivity, 1000, getResources().getString(R.string.searching_dialog_error));
            getScene();
            reFreshRunnuble = new Runnable() {
                @Override
                public void run() {
                    if (mRefreshLayout.isRefreshing()) {
                        mRefreshLayout.setRefreshing(false);
                    }
                }
            };
            // If no reply has called stopRefreshing within 10000 ms, the spinner is turned off
            // here so it cannot spin forever.
            mRefreshLayout.postDelayed(reFreshRunnuble, 10000);
        } else {
            stopRefreshing();
            ToastUtil.shortToast(_mActivity, _mActivity.getResources().getString(R.string.no_internet));
            ((MainFragment) getParentFragment()).changeCover(true);
        }
    }

    /**
     * Calling it twice does no harm, because the second call finds the spinner off and the
     * runnable already null.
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

    private void getScene() {
        // The handler's 135 branch fills a fresh list from each reply, so the scenes are replaced
        // rather than added to the old ones, and taps keep indexing the list shown until then.
        String datetime = EncryptUtil.getDatetime();
        String signature_nonce = EncryptUtil.getSignatureNonce();
        String action = "GetScene";
        String user_id = mySharedPreferences.getStringValue("loginUserId");
        Map<String, Object> paramsSignature = new HashMap<>();
        paramsSignature.put("datetime", datetime);
        paramsSignature.put("signature_nonce", signature_nonce);
        paramsSignature.put("action", action);
        paramsSignature.put("user_id", user_id);
        // The signature is computed over the same four values passed to the DAO below, so a
        // parameter added or changed must be changed in both the map and the call.
        String signature = EncryptUtil.getSignature(paramsSignature);
        GetSceneDaoImpl getSceneDao = new GetSceneDaoImpl();
        getSceneDao.getScene(Paths.appUrl, signature, datetime,
                signature_nonce, action, user_id, mHandler);
    }

    /**
     * Without a network connection only a toast is shown; no dialog is created and sceneActionList
     * keeps its previous contents.
     */
    private void getSceneAction(String scene_id) {
        if (NetHelper.IsHaveInternet(_mActivity)) {
            loadingDialog = DialogUtil.createLoadingDialogOT(_mActivity, 10000, _mActivity.getResources().getString(R.string.scene_action_get_scene_failed));
            // A fresh list for each request, so a second tap does not append to the first scene's
            // actions.
            sceneActionList = new ArrayList<>();
            String datetime = EncryptUtil.getDatetime();
            String signature_nonce = EncryptUtil.getSignatureNonce();
            String action = "GetSceneAction";
            Map<String, Object> paramsSignature = new HashMap<>();
            paramsSignature.put("datetime", datetime);
            paramsSignature.put("signature_nonce", signature_nonce);
            paramsSignature.put("action", action);
            paramsSignature.put("scene_id", scene_id);
            String signature = EncryptUtil.getSignature(paramsSignature);
            GetSceneActionDaoImpl getSceneActionDao = new GetSceneActionDaoImpl();
            getSceneActionDao.getSceneAction(Paths.appUrl, signature, datetime,
                    signature_nonce, action, scene_id, mHandler);
        } else {
            ToastUtil.shortToast(_mActivity, getResources().getString(R.string.no_internet));
        }
    }

    /**
     * The stored flag, keyed by the scene's id, decides the path: true runs every action at once,
     * and false shows the popup anchored to the bottom of the activity's fl_scene_main view.
     */
    private void refreshActionsView() {
        boolean isChecked = mySharedPreferences.getBooleanValue(sceneActionList.get(0).getScene_id());
        if (isChecked) {
            setDeviceStatus();
        } else {
            setDeviceActionPopWindow = new SetDeviceActionPopWindow(_mActivity, actionClickListener, sceneActionList);
            setDeviceActionPopWindow.showAtLocation((View) _mActivity.findViewById(R.id.fl_scene_main), Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Confirm runs the actions and closes the popup, while toggling the checkbox stores the flag
     * under the scene id, so later executions of that scene skip the popup.
     */
    private SetDeviceActionPopWindow.OnItemClickListener actionClickListener = new SetDeviceActionPopWindow.OnItemClickListener() {
        @Override
        public void onConfirmClick() {
            Log.i(TAG, "onConfirmClick");
            setDeviceStatus();
            setDeviceActionPopWindow.dismiss();
        }

        @Override
        public void onCheckChange(boolean isChecked) {
            Log.i(TAG, "onCheckChange: " + isChecked);
            mySharedPreferences.setBooleanValue(sceneActionList.get(0).getScene_id(), isChecked);
        }
    };

    /**
     * Each action is routed on its own. Example: with two actions, where one device has a
     * Bluetooth connection and the other does not but the phone is online with its stored int at
     * 0, the first goes through BleActionController and the second through MQTT.
     */
    private void setDeviceStatus() {
        for (int i = 0; i < sceneActionList.size(); i++) {
            SceneActionEntity actionEntity = sceneActionList.get(i);
            final String deviceId = actionEntity.getDevice_id();
            final String state = actionEntity.getState();
            if (mClient.getConnectStatus(deviceId) == 0) {
                // MQTT is used only when the phone is online and the int stored under the device
                // id is 0; otherwise a toast is shown for that action, and the loop carries on.
                if (NetHelper.IsHaveInternet(_mActivity) && mySharedPreferences.getIntValue(deviceId) == 0) {
                    setDeviceStatusByMqtt(deviceId, state);
                } else {
                    ToastUtil.shortToast(_mActivity, _mActivity.getResources().getString(R.string.no_internet));
                }
            } else {
                BleActionController.setDeviceStatus(mClient, deviceId, state, mHandler);
            }
        }
        // When the skip flag is off, the popup opened by refreshActionsView is closed once all
        // actions have been sent.
        boolean isChecked = mySharedPreferences.getBooleanValue(sceneActionList.get(0).getScene_id());
        if (!isChecked) {
            if (setDeviceActionPopWindow != null)
                setDeviceActionPopWindow.dismiss();
        }
    }

    /**
     * Builds a power request for one device, with a single params entry whose power status is the
     * action's state string.
     */
    private void setDeviceStatusByMqtt(String deviceId, String state) {
        DevicePowerBean devicePowerBean = new DevicePowerBean(deviceId, MqttConfigure.deviceName);
        DevicePowerBean.ParamsBean paramsBean = new DevicePowerBean.ParamsBean();
        paramsBean.setPowerStatus(state);
        List<DevicePowerBean.ParamsBean> paramsBeans = new ArrayList<>();
        paramsBeans.add(paramsBean);
        devicePowerBean.setParams(paramsBeans);
        // Failures are only logged, split by the two request ids checked below, and success is
        // ignored, so the user gets no feedback from this path.
        mqttCommunication.setDevicePower(devicePowerBean, new MqttDeviceResponse() {
            @Override
            public void onFailed(int requestId, String message) {
                if (requestId == Constants.MQTT_NOT_CONNECT) {
                    Log.i(TAG, deviceId + _mActivity.getResources().getString(R.string.mqtt_not_connect));
                }
                if (requestId == Constants.MQTT_SEND_MESSAGE_FAILURE) {
                    Log.i(TAG, _mActivity.getResources().getString(R.string.mqtt_set_device_power_failure));
                }
            }

            @Override
            public void onSuccess(int requestId, String message) {
            }
        });
    }

    /**
     * "MQTT 下行数据监听"
     */
    private void getMqttNotice(MQTTCommunication mqttCommunication) {
        Log.i(TAG, "开启下行数据监听");
        // The listener is stored under TAG, which lets onResume and onSupportInvisible delete it
        // by the same key; downData is cast to a different result type for each dataType.
        mqttCommunication.getDeviceNotice(new MqttCallBack() {
            @Override
            public void onResponse(int dataType, Object downData) {
                Log.d(TAG, "which: " + dataType);
                if (dataType == 10) { //设备列表返回数据监听
                    DeviceInfoResulte deviceInfoResulte = (DeviceInfoResulte) downData;

                } else if (dataType == 20) {

                } else if (dataType == 30) { //获取设备开关状态返回数据监听
                    DevicePowerResult devicePowerResult = (DevicePowerResult) downData;

                } else if (dataType == 40) { //获取设备定时任务状态返回数据监听
                    DeviceTaskInfoResult deviceTaskInfoResult = (DeviceTaskInfoResult) downData;

                } else if (dataType == 41) { //设置设备定时任务返回数据监听
                    DeviceTaskSetResult deviceTaskSetResult = (DeviceTaskSetResult) downData;

                } else if (dataType == 50) {
                    DeviceRestartInfoResult deviceRestartInfoResult = (DeviceRestartInfoResult) downData;

                } else if (dataType == 60) { //设备状态变化
                    DeviceNotice deviceNotice = (DeviceNotice) downData;

                }
            }
        }, TAG);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBusActivityScope.getDefault(_mActivity).unregister(this);
    }

    /**
     * The old listener is deleted before a new one is added, so repeated resumes leave exactly one
     * listener under TAG.
     */
    @Override
    public void onResume() {
        super.onResume();
        mqttCommunication = MQTTCommunication.getInstance(_mActivity);
        mqttCommunication.deleteDeviceNotice(TAG);
        getMqttNotice(mqttCommunication);
    }

    /**
     * This fragment's handler is published to MyApplication, any leftover dialog is dismissed, and
     * a refresh starts unless a swipe refresh is already running.
     */
    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        if (mySharedPreferences == null)
            mySharedPreferences = MySharedPreferences.getInstance(_mActivity);
        MyApplication.setHandler(mHandler);
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (!mRefreshLayout.isRefreshing()) {
            onRefresh();
        }
    }

    /**
     * Removes the MQTT listener so notices stop while the fragment is hidden; it relies on
     * onResume having set mqttCommunication first.
     */
    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();
        mqttCommunication.deleteDeviceNotice(TAG);
        if (loadingDialog != null)
            loadingDialog.dismiss();
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}

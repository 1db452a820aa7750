/*
 * Lets the user choose which saved devices belong to a scene and whether each should end up on or
 * off, working on the scene action list held by MyApplication. initData loads the devices from
 * MySharedPreferences, builds three maps keyed by device id and pre-ticks them from the current
 * scene actions. initView then hands the device list to RecyclerSceneActionAdapter, whose
 * callbacks update the maps. When the user leaves by the back row or the back key, save rebuilds
 * the scene action list from the ticked devices and stores it in MyApplication, replacing the
 * previous list.
 */
package com.telvovel.qutigerlink.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.telvovel.qutigerlink.R;
import com.telvovel.qutigerlink.adapter.RecyclerSceneActionAdapter;
import com.telvovel.qutigerlink.application.MyApplication;
import com.telvovel.qutigerlink.db.MySharedPreferences;
import com.telvovel.qutigerlink.entity.DeviceEntity;
import com.telvovel.qutigerlink.entity.SceneActionEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SceneActionActivity extends AppCompatActivity implements View.OnClickListener {
    private final String TAG = SceneActionActivity.class.getSimpleName();
    //	UI
    private RelativeLayout rl_scene_action_back;
    private RecyclerView recyclerView;
    private RecyclerSceneActionAdapter adapter;
    //	data
    private MySharedPreferences mySharedPreferences;
    private String sceneId;
    /**
     * Replaced wholesale in initData by the list read from preferences, so the adapter must be
     * built after that call to see the loaded devices.
     */
    private List<DeviceEntity> deviceList = new ArrayList<>();
    private List<SceneActionEntity> sceneActionList;
    /**
     * Device id to display name, copied into each saved action.
     */
    private Map<String, String> nameMap = new HashMap<>();
    /**
     * Device id to whether the device is part of the scene; only true entries become actions in
     * save.
     */
    private Map<String, Boolean> checkMap = new HashMap<>();
    /**
     * Device id to the wanted on/off state; initData puts exactly the same keys here as in
     * checkMap.
     */
    private Map<String, Boolean> switchMap = new HashMap<>();

    /**
     * Positions from the adapter index deviceList, the same list the adapter was given, so each
     * callback maps back to a device id.
     */
    private RecyclerSceneActionAdapter.OnItemListener mOnItemListener = new RecyclerSceneActionAdapter.OnItemListener() {
        @Override
        public void onItemCheck(int position, boolean status) {
            Log.i(TAG, "onItemCheck: " + position + " ," + status);
            checkMap.put(deviceList.get(position).getDeviceId(), status);
        }

        @Override
        public void onItemSwitch(int position, boolean status) {
            Log.i(TAG, "onItemSwitch: " + position + " ," + status);
            switchMap.put(deviceList.get(position).getDeviceId(), status);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scene_action);
        MyApplication.setStatusBar(this);
        Bundle bundle = getIntent().getBundleExtra("bundle");
        sceneId = bundle.getString("sceneId");
        // initData must run first: it reassigns deviceList, and initView passes that reference to
        // the adapter.
        initData();
        initView();
    }

    private void initView() {
        rl_scene_action_back = (RelativeLayout) findViewById(R.id.rl_scene_action_back);
        recyclerView = (RecyclerView) findViewById(R.id.scene_action_recyclerView);
        rl_scene_action_back.setOnClickListener(this);
        LinearLayoutManager recyclerLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(recyclerLayoutManager);
        adapter = new RecyclerSceneActionAdapter(this, deviceList);
        adapter.setOnItemListener(mOnItemListener);
        recyclerView.setAdapter(adapter);
    }

    private void initData() {
        //	场景动作
        mySharedPreferences = MySharedPreferences.getInstance(this);
        // If this is null or empty, the maps stay empty and save later stores an empty action
        // list.
        deviceList = mySharedPreferences.getDeviceEntityList("deviceEntityList");
        Log.e("deviceListSize", "sceneActionList: " + (deviceList == null ? 0 : deviceList.size()));
        sceneActionList = MyApplication.getSceneActionEntityLists();
        if (deviceList != null && deviceList.size() > 0) {
            for (DeviceEntity deviceEntity : deviceList) {
                // Every device starts unticked and off; the loop below then ticks the ones already
                // in the scene.
                checkMap.put(deviceEntity.getDeviceId(), false);
                switchMap.put(deviceEntity.getDeviceId(), false);
                nameMap.put(deviceEntity.getDeviceId(), deviceEntity.getName());
            }
        }

        if (sceneActionList != null && sceneActionList.size() > 0) {
            for (SceneActionEntity sceneActionEntity : sceneActionList) {
                // Actions whose device id is not among the saved devices are skipped, and since
                // save builds only from checkMap keys, they are dropped from the scene.
                if (checkMap.containsKey(sceneActionEntity.getDevice_id())) {
                    checkMap.put(sceneActionEntity.getDevice_id(), true);
                    // Any '1' counts as on, so "010" turns the switch on, and so does "power on",
                    // as on the edit screen.
                    if (sceneActionEntity.getState().contains("1") || "power on".equals(sceneActionEntity.getState())) {
                        switchMap.put(sceneActionEntity.getDevice_id(), true);
                    }
                }
            }
        }
    }

    private void save() {
        // Built fresh from checkMap, so the action order follows HashMap iteration, not the order
        // of the device list.
        sceneActionList = new ArrayList<>();
        for (Map.Entry<String, Boolean> boolEntry : checkMap.entrySet()) {
            if (boolEntry.getValue()) {
                SceneActionEntity sceneActionEntity = new SceneActionEntity();
                sceneActionEntity.setDevice_id(boolEntry.getKey());
                sceneActionEntity.setName(nameMap.get(boolEntry.getKey()));
                // switchMap holds a value for every checkMap key, so unboxing the Boolean here has
                // a value to work with.
                sceneActionEntity.setState(getSwitchStatus(boolEntry.getKey(), switchMap.get(boolEntry.getKey())));
                sceneActionList.add(sceneActionEntity);
            }
        }
        MyApplication.setSceneActionEntityLists(sceneActionList);
    }

    private String getSwitchStatus(String device_id, boolean switchStatus) {
        // The device type is stored under the device id followed by the literal "deviceType"; it
        // decides how many state characters are written.
        String deviceType = mySharedPreferences.getStringValue(device_id + "deviceType");
        // For example, type "0213" switched on gives "111", type "0515" switched off gives
        // "00000", and any other or missing type gives a single "1" or "0".
        if ("0213".equals(deviceType)) {
            if (switchStatus) {
                return "111";
            } else {
                return "000";
            }
        } else if ("0515".equals(deviceType)) {
            if (switchStatus) {
                return "11111";
            } else {
                return "00000";
            }
        } else {
            if (switchStatus) {
                return "1";
            } else {
                return "0";
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_scene_action_back:
                save();
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed starts finishing the activity, but the lines after it still run, so
        // the selection is saved on back as well.
        save();
        finish();
    }
}

/*
 * Edits the on/off state of one action in the shared scene action list, picked by the "position"
 * intent extra, or deletes that action. The device type stored in MySharedPreferences decides
 * which of three switch layouts is shown: three switches, five switches or a single switch.
 * refreshView reads the action's state string into the switches, one character per switch. save
 * writes the switches back into the same character array and republishes the list through
 * MyApplication. initView has to run before initData, and refreshView before save, because each
 * relies on fields the earlier one sets.
 */
package com.telvovel.qutigerlink.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.suke.widget.SwitchButton;
import com.telvovel.qutigerlink.R;
import com.telvovel.qutigerlink.application.MyApplication;
import com.telvovel.qutigerlink.db.MySharedPreferences;
import com.telvovel.qutigerlink.entity.SceneActionEntity;

import java.util.List;

public class SceneActionEditActivity extends AppCompatActivity {

    //    UI
    private TextView tv_device_name;
    private TextView deleteActionTV;
    private RelativeLayout backRl;
    //  switch button
    private SwitchButton singleSB;//    单联 布局
    private LinearLayout singleStatusRL;
    private SwitchButton trebleSB_A;//    三联 布局
    private SwitchButton trebleSB_B;//    三联 布局
    private SwitchButton trebleSB_C;//    三联 布局
    private LinearLayout trebleLL;
    private SwitchButton stripSB_A;//    排插 布局
    private SwitchButton stripSB_B;//    排插 布局
    private SwitchButton stripSB_C;//    排插 布局
    private SwitchButton stripSB_D;//    排插 布局
    private SwitchButton stripSB_USB;//    排插 布局
    private LinearLayout stripLL;
    //    data
    private int positon;
    private SceneActionEntity sceneActionEntity;
    private MySharedPreferences mySharedPreferences;
    private String deviceType;//    设备类型
    private String deviceStatus;//    设备状态
    private List<SceneActionEntity> sceneActionList;
    /**
     * Filled from the state string in refreshView for the "0213" and "0515" types and reused by
     * save, so save edits the characters that were read.
     */
    private char[] outletStates;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_scene_action);
        MyApplication.setStatusBar(this);
        positon = getIntent().getIntExtra("position", 0);
        sceneActionList = MyApplication.getSceneActionEntityLists();
        // The entity comes from the list shared through MyApplication, and that same list is
        // written back on save or delete.
        sceneActionEntity = sceneActionList.get(positon);
        initView();
        // initData calls refreshView, which sets the views, so the views must be found first.
        initData();
    }

    private void initView() {
        tv_device_name = (TextView) findViewById(R.id.tv_device_name);
        deleteActionTV = (TextView) findViewById(R.id.tv_delete_scene_action);
        deleteActionTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteScene(SceneActionEditActivity.this);
            }
        });
        backRl = (RelativeLayout) findViewById(R.id.rl_scene_action_single_back);
        backRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
                finish();
            }
        });
        singleStatusRL = (LinearLayout) findViewById(R.id.ll_action_add_single);
        trebleLL = (LinearLayout) findViewById(R.id.ll_action_add_treble);
        stripLL = (LinearLayout) findViewById(R.id.ll_action_add_strip);

        singleSB = (SwitchButton) findViewById(R.id.sb_action_switch_single);
        trebleSB_A = (SwitchButton) findViewById(R.id.sb_action_switch_treble_A);
        trebleSB_B = (SwitchButton) findViewById(R.id.sb_action_switch_treble_B);
        trebleSB_C = (SwitchButton) findViewById(R.id.sb_action_switch_treble_C);
        stripSB_A = (SwitchButton) findViewById(R.id.sb_action_switch_strip_A);
        stripSB_B = (SwitchButton) findViewById(R.id.sb_action_switch_strip_B);
        stripSB_C = (SwitchButton) findViewById(R.id.sb_action_switch_strip_C);
        stripSB_D = (SwitchButton) findViewById(R.id.sb_action_switch_strip_D);
        stripSB_USB = (SwitchButton) findViewById(R.id.sb_action_switch_strip_USB);
    }

    private void initData() {
        tv_device_name.setText(sceneActionEntity.getName());
        mySharedPreferences = MySharedPreferences.getInstance(this);
        deviceStatus = sceneActionEntity.getState();
        // Same preference key as in SceneActionActivity: the device id followed by "deviceType".
        deviceType = mySharedPreferences.getStringValue(sceneActionEntity.getDevice_id() + "deviceType");
        refreshView();
    }

    /*
    *   刷新界面
    * */
    private void refreshView() {
        if ("0213".equals(deviceType)) {//三联
            trebleLL.setVisibility(View.VISIBLE);
            stripLL.setVisibility(View.GONE);
            singleStatusRL.setVisibility(View.GONE);
            // Each character drives one switch in order; for example "101" checks A and C and
            // leaves B off, while a character other than '1' or '0' leaves that switch as it was.
            outletStates = deviceStatus.toCharArray();
            if (outletStates[0] == '1') {
                trebleSB_A.setChecked(true);
            } else if (outletStates[0] == '0') {
                trebleSB_A.setChecked(false);
            }
            if (outletStates[1] == '1') {
                trebleSB_B.setChecked(true);
            } else if (outletStates[1] == '0') {
                trebleSB_B.setChecked(false);
            }
            if (outletStates[2] == '1') {
                trebleSB_C.setChecked(true);
            } else if (outletStates[2] == '0') {
                trebleSB_C.setChecked(false);
            }
        } else if ("0515".equals(deviceType)) {//排插
            trebleLL.setVisibility(View.GONE);
            stripLL.setVisibility(View.VISIBLE);
            singleStatusRL.setVisibility(View.GONE);
            // Five characters are read, the first four for A to D and the fifth for USB, so
            // "00011" turns on D and USB only.
            outletStates = deviceStatus.toCharArray();
            if (outletStates[0] == '1') {
                stripSB_A.setChecked(true);
            } else if (outletStates[0] == '0') {
                stripSB_A.setChecked(false);
            }
            if (outletStates[1] == '1') {
                stripSB_B.setChecked(true);
            } else if (outletStates[1] == '0') {
                stripSB_B.setChecked(false);
            }
            if (outletStates[2] == '1') {
                stripSB_C.setChecked(true);
            } else if (outletStates[2] == '0') {
                stripSB_C.setChecked(false);
            }
            if (outletStates[3] == '1') {
                stripSB_D.setChecked(true);
            } else if (outletStates[3] == '0') {
                stripSB_D.setChecked(false);
            }
            if (outletStates[4] == '1') {
                stripSB_USB.setChecked(true);
            } else if (outletStates[4] == '0') {
                stripSB_USB.setChecked(false);
            }
        } else {//其他
            trebleLL.setVisibility(View.GONE);
            stripLL.setVisibility(View.GONE);
            singleStatusRL.setVisibility(View.VISIBLE);
            // Both the word form and the digit form are accepted; any other state leaves the
            // single switch unchanged.
            if ("power on".equals(deviceStatus) || "1".equals(deviceStatus)) {
                singleSB.setChecked(true);
            } else if ("power off".equals(deviceStatus) || "0".equals(deviceStatus)) {
                singleSB.setChecked(false);
            }
        }
    }

    /*
    *
    * 保存场景
    * */
    private void save() {
        // Only the first 3 chars of outletStates are overwritten, so any longer tail of the stored state is
        // kept.
        if ("0213".equals(deviceType)) {//三联
            if (trebleSB_A.isChecked()) {
                outletStates[0] = '1';
            } else {
                outletStates[0] = '0';
            }
            if (trebleSB_B.isChecked()) {
                outletStates[1] = '1';
            } else {
                outletStates[1] = '0';
            }
            if (trebleSB_C.isChecked()) {
                outletStates[2] = '1';
            } else {
                outletStates[2] = '0';
            }
            // For example, a stored "010" with A then switched on becomes "110".
            deviceStatus = String.valueOf(outletStates);
        } else if ("0515".equals(deviceType)) {//排插
            // The first five characters are overwritten here, in the order A, B, C, D, USB, so
            // "10100" with USB turned on becomes "10101".
            if (stripSB_A.isChecked()) {
                outletStates[0] = '1';
            } else {
                outletStates[0] = '0';
            }
            if (stripSB_B.isChecked()) {
                outletStates[1] = '1';
            } else {
                outletStates[1] = '0';
            }
            if (stripSB_C.isChecked()) {
                outletStates[2] = '1';
            } else {
                outletStates[2] = '0';
            }
            if (stripSB_D.isChecked()) {
                outletStates[3] = '1';
            } else {
                outletStates[3] = '0';
            }
            if (stripSB_USB.isChecked()) {
                outletStates[4] = '1';
            } else {
                outletStates[4] = '0';
            }
            deviceStatus = String.valueOf(outletStates);
        } else {//其他
            // The single switch is always saved in digit form, so a stored "power on" comes back
            // as "1".
            if (singleSB.isChecked()) {
                deviceStatus = "1";
            } else {
                deviceStatus = "0";
            }
        }
        sceneActionEntity.setState(deviceStatus);
        // The entity is the object already held at this index, so the list keeps the same element
        // in place before it is republished.
        sceneActionList.set(positon, sceneActionEntity);
        MyApplication.setSceneActionEntityLists(sceneActionList);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity, but save still runs afterwards, so the back
        // key keeps the edits just like the back row.
        super.onBackPressed();
        save();
    }

    private void deleteScene(final Context context) {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        alertDialog.setTitle(context.getResources().getString(R.string.scene_action_delete_title));
        alertDialog.setPositiveButton(context.getResources().getString(R.string.btn_sure),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Removes the action and closes the screen without calling save, so switch
                        // changes made before deleting are dropped.
                        sceneActionList.remove(positon);
                        MyApplication.setSceneActionEntityLists(sceneActionList);
                        finish();
                    }
                });
        alertDialog.setNegativeButton(context.getResources().getString(R.string.btn_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        // The back key may cancel the dialog, but a touch outside it does not.
        alertDialog.setCancelable(true);
        AlertDialog dialog = alertDialog.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}

/*
 * Edits the start time of a scene timer: two looping wheels choose hour and minute, and a weekday
 * row opens SceneTimerWeekActivity to choose days. In edit mode the scene's existing start_time
 * JSON is read with Gson to preset the wheels, days and repeat flag; in add mode the wheels start
 * at the current clock time. Wheel listeners and the weekday result keep hourStr, minuteStr,
 * weekdayStr and repeat current. Leaving by the back row or the back button packs these into a
 * DeviceTaskSet.TaskSetkBean, serialises it with fastjson and returns it as "startTime" with
 * result code 1003.
 */
package com.telvovel.qutigerlink.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.telvovel.qutigerlink.R;
import com.telvovel.qutigerlink.adapter.TimerAddWVAdapter;
import com.telvovel.qutigerlink.application.MyApplication;
import com.telvovel.qutigerlink.bean.DeviceTaskSet;
import com.telvovel.qutigerlink.db.MySharedPreferences;
import com.telvovel.qutigerlink.entity.SceneEntity;
import com.telvovel.qutigerlink.utils.WeekUtil;
import com.wx.wheelview.widget.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.TreeSet;

public class SceneTimerAddActivity extends Activity implements View.OnClickListener {
    private final String TAG = SceneTimerAddActivity.class.getSimpleName();
    private RelativeLayout backRL;
    private RelativeLayout rl_add_scene_timer_week;
    private WheelView hourWV;
    private WheelView minuteWV;
    private String hourStr;
    private String minuteStr;
    private MySharedPreferences mySharedPreferences;
    private TreeSet<Integer> weekdayTreeSet;
    private TextView tv_scene_timer_add_week;
    private boolean isAdd;//true 代表新增，false 代表编辑
    private String startTime;
    private SceneEntity sceneEntity;
    private String sceneId;
    /**
     * Prefix character followed by one flag per day, a "1" marking a selected day; the default has
     * no day set, so the label shows the scene_add_timer_one text until days are chosen.
     */
    private String weekdayStr = "A0000000";
    private String repeat = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scene_timer_add);
        // Defaults to false, so a launch without the extra opens in edit mode.
        isAdd = getIntent().getBooleanExtra("isAdd", false);
        MyApplication.setStatusBar(this);
        initView();
        initData();
    }

    private void initView() {
        backRL = (RelativeLayout) findViewById(R.id.rl_scene_timer_add_back);
        rl_add_scene_timer_week = (RelativeLayout) findViewById(R.id.rl_add_scene_timer_week);
        hourWV = (WheelView) findViewById(R.id.wv_scene_timer_add_hour);
        minuteWV = (WheelView) findViewById(R.id.wv_scene_timer_add_minute);
        tv_scene_timer_add_week = (TextView) findViewById(R.id.tv_scene_timer_add_week);

        backRL.setOnClickListener(this);
        rl_add_scene_timer_week.setOnClickListener(this);

        // Both wheels share this one style object and show three rows; setLoop(true) makes each
        // wheel wrap from its last item back to its first.
        WheelView.WheelViewStyle wheelViewStyle = new WheelView.WheelViewStyle();
        wheelViewStyle.selectedTextColor = getResources().getColor(R.color.smssdk_black);
        wheelViewStyle.textColor = getResources().getColor(R.color.smssdk_gray);
        wheelViewStyle.holoBorderColor = getResources().getColor(R.color.colorBackground);
        wheelViewStyle.selectedTextSize = 18;
        hourWV.setWheelAdapter(new TimerAddWVAdapter(this));
        hourWV.setSkin(WheelView.Skin.Holo);
        hourWV.setWheelData(createHours());
        hourWV.setStyle(wheelViewStyle);
        hourWV.setWheelSize(3);
        hourWV.setLoop(true);
        hourWV.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, Object item) {
                // Items are the zero-padded strings from createHours, so a pick stores e.g. "07",
                // not "7".
                hourStr = item.toString();

            }
        });

        minuteWV.setWheelAdapter(new TimerAddWVAdapter(this));
        minuteWV.setSkin(WheelView.Skin.Holo);
        minuteWV.setWheelData(createMinutes());
        minuteWV.setStyle(wheelViewStyle);
        minuteWV.setWheelSize(3);
        minuteWV.setLoop(true);
        minuteWV.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, Object item) {
                minuteStr = item.toString();

            }
        });

    }

    private void initData() {
        mySharedPreferences = MySharedPreferences.getInstance(this);
        weekdayTreeSet = new TreeSet<>();
        sceneEntity = MyApplication.getSceneEntity();
        // getScene_id is read before the null check below, so MyApplication must already hold a
        // scene entity when this screen opens.
        sceneId = sceneEntity.getScene_id();
        if (isAdd) {
            Calendar calendar = Calendar.getInstance();//取得当前日历实例
            int hour = calendar.get(Calendar.HOUR_OF_DAY);//返回指定日历字段的给定值，即返回当前时间的小时
            int minute = calendar.get(Calendar.MINUTE);
            // Add mode stores the unpadded number, e.g. 9:05 gives "9" and "5", while the wheel
            // items are "09" and "05"; the selection index equals the value because createHours
            // and createMinutes place value i at index i.
            hourStr = hour + "";
            minuteStr = minute + "";
            hourWV.setSelection(hour);
            minuteWV.setSelection(minute);

        } else {
            if (sceneEntity != null) {
                startTime = sceneEntity.getStart_time();
                // With no saved start_time, hourStr and minuteStr stay null unless a wheel
                // selection event sets them, and weekdayStr and repeat keep their defaults.
                if (startTime != null && !startTime.equals("")) {
                    Gson gson = new Gson();
                    DeviceTaskSet.TaskSetkBean taskSetkBean = gson.fromJson(startTime, DeviceTaskSet.TaskSetkBean.class);
                    hourStr = taskSetkBean.getHour();
                    minuteStr = taskSetkBean.getMinute();
                    // Integer.valueOf needs plain numeric hour and minute strings; a padded "07"
                    // parses to 7, the matching wheel index.
                    hourWV.setSelection(Integer.valueOf(hourStr));
                    minuteWV.setSelection(Integer.valueOf(minuteStr));
                    weekdayStr = taskSetkBean.getWeekday();
                    repeat = taskSetkBean.getRepeat();
                    setTimer(weekdayStr);
                }
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Builds "00" to "23"; the index of each entry equals its hour, which setSelection relies on.
     */
    private ArrayList<String> createHours() {
        ArrayList<String> data = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            if (i < 10) {
                data.add("0" + i);
            } else {
                data.add("" + i);
            }
        }
        return data;
    }

    /**
     * Builds "00" to "59" the same way, with each index equal to its minute.
     */
    private ArrayList<String> createMinutes() {
        ArrayList<String> data = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            if (i < 10) {
                data.add("0" + i);
            } else {
                data.add("" + i);
            }
        }
        return data;
    }

    /**
     * Rebuilds the weekday set from scratch so days cleared on the week screen disappear. weekday
     * must be non-null and at least one character long, or substring throws.
     */
    private void setTimer(String weekday) {
        weekdayTreeSet = new TreeSet<>();
        // the first character is a prefix; the remaining ones are per-day flags
        String dayFlags = weekday.substring(1, weekday.length());
        for (int i = 0; i < dayFlags.length(); i++) {
            if (String.valueOf(dayFlags.charAt(i)).equals("1")) {
                // Stores the flag position, starting at 0 for the character right after the
                // prefix; the TreeSet keeps positions ascending and unique, so the label lists
                // days in flag order.
                weekdayTreeSet.add(i);
            }
        }
        String week = "";
        if (weekdayTreeSet != null && weekdayTreeSet.size() > 0) {
            Iterator<Integer> iterator = weekdayTreeSet.iterator();
            while (iterator.hasNext()) {
                int weekNum = iterator.next();
                // Example: flags "0100010" give positions 1 and 5, joined as the names WeekUtil
                // returns for 1 and 5 with a full-width comma, and the trailing comma is cut
                // below.
                week += WeekUtil.numToWeek(SceneTimerAddActivity.this, weekNum) + "，";
            }
            if (week.endsWith("，")) {
                week = week.substring(0, week.length() - 1);
            }

            tv_scene_timer_add_week.setText(week);
        } else {
            tv_scene_timer_add_week.setText(getResources().getString(R.string.scene_add_timer_one));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_scene_timer_add_back:
                // Second is fixed at "00" and operation at "1"; index carries the scene id so the
                // caller can tie the time to its scene.
                DeviceTaskSet.TaskSetkBean taskSetkBean = new DeviceTaskSet.TaskSetkBean();
                taskSetkBean.setHour(hourStr);
                taskSetkBean.setMinute(minuteStr);
                taskSetkBean.setSecond("00");
                taskSetkBean.setOperation("1");
                taskSetkBean.setIndex(sceneId);
                taskSetkBean.setRepeat(repeat);
                taskSetkBean.setWeekday(weekdayStr);
                String taskSetkBeanStr = JSON.toJSONString(taskSetkBean);
                Intent intent = new Intent();
                intent.putExtra("startTime", taskSetkBeanStr);
                // The caller receives the JSON under "startTime" with code 1003 whether or not
                // anything changed.
                setResult(1003, intent);
                this.finish();
                break;
            case R.id.rl_add_scene_timer_week:
                Intent intentWeek = new Intent(SceneTimerAddActivity.this, SceneTimerWeekActivity.class);
                intentWeek.putExtra("weekdayStr", weekdayStr);
                intentWeek.putExtra("repeat", repeat);
                this.startActivityForResult(intentWeek, 3000);

                break;
        }

    }

    @Override
    public void onBackPressed() {
        DeviceTaskSet.TaskSetkBean taskSetkBean = new DeviceTaskSet.TaskSetkBean();
        taskSetkBean.setHour(hourStr);
        taskSetkBean.setMinute(minuteStr);
        taskSetkBean.setSecond("00");
        taskSetkBean.setOperation("1");
        taskSetkBean.setIndex(sceneId);
        taskSetkBean.setRepeat(repeat);
        taskSetkBean.setWeekday(weekdayStr);
        String taskSetkBeanStr = JSON.toJSONString(taskSetkBean);
        Intent intent = new Intent();
        intent.putExtra("startTime", taskSetkBeanStr);
        setResult(1003, intent);
        this.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 3000 with result 3001 updates the days; any other code keeps the previous
        // weekdayStr and repeat. The 3001 case expects data to carry both extras.
        switch (requestCode) {
            case 3000:
                switch (resultCode) {
                    case 3001:
                        weekdayStr = data.getStringExtra("weekdayStr");
                        repeat = data.getStringExtra("repeat");
                        Log.i(TAG, "weekdayStr: " + weekdayStr + " ,repeat: " + repeat);
                        setTimer(weekdayStr);
                        break;
                }
                break;
        }


    }


}

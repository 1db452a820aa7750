/*
 * Lets the user tick weekdays for a scene timer and returns the choice to the caller as an
 * eight-character day string plus a repeat flag. onCreate reads the incoming "weekdayStr" and
 * "repeat" extras, initView wires the seven day rows and the back row to onClick, and setTimer
 * restores the ticks from the string. Each row click flips one boolean and its check icon, and
 * handleSave reads only those seven booleans. Both the back row and the system back key run
 * handleSave, which rebuilds the string, sets result code 3001 and finishes, so leaving the page
 * always returns a result.
 */
package com.telvovel.qutigerlink.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telvovel.qutigerlink.R;
import com.telvovel.qutigerlink.application.MyApplication;

import java.util.Iterator;
import java.util.TreeSet;

/**
 * 选择周次的页面,勾选周次后，自动保存并且返回上一个页面
 * 如果不勾选，则按返回键直接返回，上一页面则默认为单次执行。
 */

public class SceneTimerWeekActivity extends Activity implements View.OnClickListener{

    private RelativeLayout rl_scene_timer_week_back;//返回
    /**
     * One check icon per day: VISIBLE means the day is ticked and GONE means it is not, kept in
     * step with the matching boolean below.
     */
    private ImageView iv_scene_timer_week_sunday,iv_scene_timer_week_monday,iv_scene_timer_week_tuesday,iv_scene_timer_week_wednesday,iv_scene_timer_week_thursday,iv_scene_timer_week_friday,iv_scene_timer_week_saturday;//选择星期
    /**
     * Tappable rows; each toggles its day's boolean and icon in onClick.
     */
    private RelativeLayout rl_week_sunday,rl_week_monday,rl_week_tuesday,rl_week_wednesday,rl_week_thursday,rl_week_friday,rl_week_saturday;//选择星期

    //分别代表周日-周六是否选中
    private boolean sunday = false;
    private boolean monday = false;
    private boolean tuesday = false;
    private boolean wednesday = false;
    private boolean thursday = false;
    private boolean friday = false;
    private boolean saturday = false;

    /**
     * Sorted set of selected day indexes, with Monday=0 through Sunday=6. Each index is written to
     * its own position in the string, so the iteration order does not change the output.
     */
    private TreeSet<Integer> weekdayTreeSet;//排序

    /**
     * Day string: the first character is skipped, and characters 1 to 7 are flags for Monday
     * through Sunday, with '1' meaning selected. For example, "A0100001" selects Tuesday and
     * Sunday. The extras in onCreate replace this default.
     */
    private String weekdayStr = "A0000000";
    /**
     * Rewritten in handleSave according to whether any day is ticked, so the value passed in only
     * matters until then.
     */
    private String repeat = "0";//是否重复，默认单次，1为循环


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_scene_timer_week);
        Intent intent = getIntent();
        // Both extras overwrite the field defaults, and setTimer then parses weekdayStr, so the
        // caller is expected to pass it.
        weekdayStr = intent.getStringExtra("weekdayStr");
        repeat = intent.getStringExtra("repeat");
        MyApplication.setStatusBar(SceneTimerWeekActivity.this);
        // initView must run after setContentView so that findViewById finds the views, and it
        // calls setTimer last, once every icon is bound.
        initView();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        //返回
        rl_scene_timer_week_back = (RelativeLayout) findViewById(R.id.rl_scene_timer_week_back);
        iv_scene_timer_week_sunday = (ImageView) findViewById(R.id.iv_scene_timer_week_sunday);
        iv_scene_timer_week_monday = (ImageView) findViewById(R.id.iv_scene_timer_week_monday);
        iv_scene_timer_week_tuesday = (ImageView) findViewById(R.id.iv_scene_timer_week_tuesday);
        iv_scene_timer_week_wednesday = (ImageView) findViewById(R.id.iv_scene_timer_week_wednesday);
        iv_scene_timer_week_thursday = (ImageView) findViewById(R.id.iv_scene_timer_week_thursday);
        iv_scene_timer_week_friday = (ImageView) findViewById(R.id.iv_scene_timer_week_friday);
        iv_scene_timer_week_saturday = (ImageView) findViewById(R.id.iv_scene_timer_week_saturday);
        rl_week_sunday = (RelativeLayout) findViewById(R.id.rl_week_sunday);
        rl_week_monday = (RelativeLayout) findViewById(R.id.rl_week_monday);
        rl_week_tuesday = (RelativeLayout) findViewById(R.id.rl_week_tuesday);
        rl_week_wednesday = (RelativeLayout) findViewById(R.id.rl_week_wednesday);
        rl_week_thursday = (RelativeLayout) findViewById(R.id.rl_week_thursday);
        rl_week_friday = (RelativeLayout) findViewById(R.id.rl_week_friday);
        rl_week_saturday = (RelativeLayout) findViewById(R.id.rl_week_saturday);
        rl_week_sunday.setOnClickListener(this);
        rl_week_monday.setOnClickListener(this);
        rl_week_tuesday.setOnClickListener(this);
        rl_week_wednesday.setOnClickListener(this);
        rl_week_thursday.setOnClickListener(this);
        rl_week_friday.setOnClickListener(this);
        rl_week_saturday.setOnClickListener(this);
        rl_scene_timer_week_back.setOnClickListener(this);

        weekdayTreeSet = new TreeSet<>();
        setTimer();
    }

    /**
     * 根据传入的周次字符串恢复勾选状态
     */
    private void setTimer(){

        // Drops the leading character so that index i of the substring equals day index i, with
        // Monday=0. For "A0010000" the substring is "0010000", and only i=2 (Wednesday) is added.
        String substring = weekdayStr.substring(1,weekdayStr.length());
        for (int i = 0;i<substring.length();i++){
            // Only a literal '1' selects a day; any other character leaves it unticked. Indexes
            // above 6, from a longer string, enter the set but match no branch below.
            if(String.valueOf(substring.charAt(i)).equals("1")){
                weekdayTreeSet.add(i);
            }
        }

        if(weekdayTreeSet!=null&&weekdayTreeSet.size()>0){
            Iterator<Integer> iterator = weekdayTreeSet.iterator();
            //规定周一至周日为：0-6;
            while (iterator.hasNext()) {
                int dow = iterator.next();

                // Maps each index back to its boolean and shows its icon, so later toggles in
                // onClick start from the restored state.
                if(dow==0){
                    monday = true;
                    iv_scene_timer_week_monday.setVisibility(View.VISIBLE);
                }
                else if(dow==1){
                    tuesday = true;
                    iv_scene_timer_week_tuesday.setVisibility(View.VISIBLE);
                }
                else if(dow==2){
                    wednesday = true;
                    iv_scene_timer_week_wednesday.setVisibility(View.VISIBLE);
                }
                else if(dow==3){
                    thursday = true;
                    iv_scene_timer_week_thursday.setVisibility(View.VISIBLE);
                }
                else if(dow==4){
                    friday = true;
                    iv_scene_timer_week_friday.setVisibility(View.VISIBLE);
                }
                else if(dow==5){
                    saturday = true;
                    iv_scene_timer_week_saturday.setVisibility(View.VISIBLE);
                }else if(dow==6){
                    sunday = true;
                    iv_scene_timer_week_sunday.setVisibility(View.VISIBLE);
                }
            }

        }
    }

    /**
     * 保存或者返回。天数有或者无
     */
    private void handleSave(){
        // Starts a fresh set so that days unticked since setTimer are dropped; the set is built
        // only from the current booleans.
        weekdayTreeSet = new TreeSet<>();
        if(monday){
            weekdayTreeSet.add(0);
        }
        if(tuesday){
            weekdayTreeSet.add(1);
        }
        if(wednesday){
            weekdayTreeSet.add(2);
        }
        if(thursday){
            weekdayTreeSet.add(3);
        }
        if(friday){
            weekdayTreeSet.add(4);
        }
        if(saturday){
            weekdayTreeSet.add(5);
        }
        if(sunday){
            weekdayTreeSet.add(6);
        }

        // Template with all seven flags off. The first character of the result is always 'A',
        // whatever string was passed in.
        StringBuilder sb = new StringBuilder("A0000000");
        if(weekdayTreeSet!=null&&weekdayTreeSet.size()>0){
            // At least one ticked day means a repeating timer.
            repeat = "1";
            Iterator<Integer> iterator = weekdayTreeSet.iterator();
            //规定周一至周日为：0-6;
            while (iterator.hasNext()) {
                int dow = iterator.next();
                // Day index d sits at string position d+1 because of the leading character. For
                // example, Monday (0) and Friday (4) give "A1000100".
                sb = sb.replace(dow+1,dow+2,"1");
            }
        }else {
            // With no day ticked the timer runs once, and weekdayStr stays "A0000000".
            repeat = "0";
        }
        weekdayStr = sb.toString();


        Intent intent = new Intent();
        intent.putExtra("weekdayStr",weekdayStr);
        intent.putExtra("repeat",repeat);
        // Result code 3001 and both extras go to the activity that started this one, and finish
        // returns control there right away.
        setResult(3001,intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The back row saves rather than just closing, the same as the system back key.
            case R.id.rl_scene_timer_week_back://返回涉及到保存事件
                handleSave();
                break;
            // Each day case toggles its boolean and icon together; nothing is returned until
            // handleSave runs.
            case R.id.rl_week_sunday:
                if(sunday){
                    sunday = false;
                    iv_scene_timer_week_sunday.setVisibility(View.GONE);
                }else {
                    sunday = true;
                    iv_scene_timer_week_sunday.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.rl_week_monday:
                if(monday){
                    monday = false;
                    iv_scene_timer_week_monday.setVisibility(View.GONE);
                }else {
                    monday = true;
                    iv_scene_timer_week_monday.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.rl_week_tuesday:
                if(tuesday){
                    tuesday = false;
                    iv_scene_timer_week_tuesday.setVisibility(View.GONE);
                }else {
                    tuesday = true;
                    iv_scene_timer_week_tuesday.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.rl_week_wednesday:
                if(wednesday){
                    wednesday = false;
                    iv_scene_timer_week_wednesday.setVisibility(View.GONE);
                }else {
                    wednesday = true;
                    iv_scene_timer_week_wednesday.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.rl_week_thursday:
                if(thursday){
                    thursday = false;
                    iv_scene_timer_week_thursday.setVisibility(View.GONE);
                }else {
                    thursday = true;
                    iv_scene_timer_week_thursday.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.rl_week_friday:
                if(friday){
                    friday = false;
                    iv_scene_timer_week_friday.setVisibility(View.GONE);
                }else {
                    friday = true;
                    iv_scene_timer_week_friday.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.rl_week_saturday:
                if(saturday){
                    saturday = false;
                    iv_scene_timer_week_saturday.setVisibility(View.GONE);
                }else {
                    saturday = true;
                    iv_scene_timer_week_saturday.setVisibility(View.VISIBLE);
                }
                break;
        }

    }

    /**
     * 设置返回事件，此处也是涉及到保存效果
     */
    @Override
    public void onBackPressed() {
        //handleSave会设置结果并关闭页面
        handleSave();
    }
}

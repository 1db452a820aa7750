/*
 * Entry screen that records "isFirstStart" as true and then routes the user by login state. A
 * logged-in user is sent straight to MainActivity, or to NewsActivity when the launch intent
 * carries isPush, and this screen finishes. Otherwise the screen stays open: after delayTime
 * milliseconds, moveLine slides the button panel upward, and the buttons open registration or
 * password login. setStatusBar lays the content under the status bar according to the API level.
 */
package com.telvovel.qutigerlink.activity;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvovel.qutigerlink.R;
import com.telvovel.qutigerlink.db.MySharedPreferences;

/**
 * @describe:引导页
 */
public class GuiderActivity extends Activity implements View.OnClickListener {
    private TextView tv_create_new_user;
    private TextView tv_to_login;
    private LinearLayout ll_guider_content;
    private MySharedPreferences mySharedPreferences;
    /**
     * Delay in milliseconds before the panel animation starts for users who are not logged in.
     */
    private int delayTime = 500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //保持屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_guider);
        // Called after setContentView so the window flags apply to the inflated layout.
        setStatusBar();
        tv_create_new_user = (TextView)findViewById(R.id.tv_create_new_user);
        tv_to_login = (TextView)findViewById(R.id.tv_to_login);
        ll_guider_content = (LinearLayout) findViewById(R.id.ll_guider_content);

        tv_to_login.setOnClickListener(this);
        tv_create_new_user.setOnClickListener(this);
        tv_to_login.setOnClickListener(this);
        initData();
    }

    private void initData(){
        mySharedPreferences = MySharedPreferences.getInstance(this);
        // Written every time this screen is created, before the login check.
        mySharedPreferences.setBooleanValue("isFirstStart",true);
        boolean isLogin = mySharedPreferences.getBooleanValue("isLogin");
        Intent intent = getIntent();
        if(intent != null) {
            // A missing extra defaults to false, which selects MainActivity for logged-in users.
            boolean isPush = intent.getBooleanExtra("isPush", false);
            skipDelay(isLogin, isPush);
        }else {
            skipDelay(isLogin,false);
        }
    }

    @Override
    public void onClick(View v) {
            switch(v.getId()){
                //立即创建用户
                case R.id.tv_create_new_user:
                    handleRegister();
                    break;
                //已有账号直接登录
                case R.id.tv_to_login:
                    handleLogin();
                    break;
            }
    }

    /**
     * 处理注册模块
     */
    private void handleRegister() {
        // The guider is not finished here, so Back from registration returns to it.
        Intent intent = new Intent();
        intent.setClass(this, RegisterActivity.class);
        startActivity(intent);
    }

    /**
     * 处理登录模块
     */
    private void handleLogin() {
        Intent intent = new Intent();
        intent.setClass(this, LoginWithPasswordActivity.class);
        startActivity(intent);
    }

    private void skipDelay(boolean isLogin,boolean isPush){
        mySharedPreferences.setBooleanValue("isAPPRestart ", true);
        Intent intent = new Intent();
        if(isLogin) {
            if(isPush){
                intent.setClass(GuiderActivity.this, NewsActivity.class);
                intent.putExtra("isPush",isPush);
            }else{
                intent.setClass(GuiderActivity.this, MainActivity.class);
            }
            startActivity(intent);
            // Finishing keeps Back from returning to the guider after automatic routing.
            GuiderActivity.this.finish();
        }else{
            // Only users who are not logged in see the animation; the Runnable runs on the thread
            // that created the Handler.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    moveLine();
                }
            },delayTime);
        }

    }

    private void moveLine(){
        WindowManager wm = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics dm =new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        float screenDensity = dm.density;
        int pixDensity = dm.densityDpi;
        // Screen height in pixels divided by density. Example: 1920 px at density 3.0 gives 640;
        // the panel's Y then animates from (640-50)*3 = 1770 px to (640-150)*3 = 1470 px, so its
        // top rises from 50 to 150 units above the bottom edge.
        int heightPx = (int)(height / screenDensity  );
        ValueAnimator va = ValueAnimator.ofFloat(( heightPx - 50 )* screenDensity ,(heightPx - 150)* screenDensity);
        va.setDuration(500);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Visibility is set on every frame, so the panel is shown from the first animated
                // frame onward.
                ll_guider_content.setVisibility(View.VISIBLE);
                ll_guider_content.setY((float) animation.getAnimatedValue());
                ll_guider_content.invalidate();
            }
        });

//开始动画
        va.start();
    }
    /**
     * On Lollipop and later, the layout extends under a transparent status bar. On KitKat,
     * FLAG_TRANSLUCENT_STATUS is added to the existing window flags. Older versions are left
     * unchanged.
     */
    public void setStatusBar(){

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
            localLayoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | localLayoutParams.flags);
        }
    }

}

/*
 * Shows the user's push-notification history, fetched from the server each time the screen comes
 * to the front. onCreate wires the views and reads preferences, then onResume clears the "hasNew"
 * flag, opens a loading dialog and sends a signed GetPushMessage request through
 * GetPushMessageDaoImpl. The reply reaches mHandler as a success or failure message. The handler
 * closes the dialog, turns the JSON "result" array into NewsEntity rows and switches between the
 * list layout and the empty layout. Leaving by the title-bar back button or the back key goes
 * through handleLeftBtn, which also reopens MainActivity when the screen was started with the
 * isPush extra.
 */
package com.telvovel.qutigerlink.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.telvovel.qutigerlink.R;
import com.telvovel.qutigerlink.adapter.NewsAdapter;
import com.telvovel.qutigerlink.api.Paths;
import com.telvovel.qutigerlink.application.MyApplication;
import com.telvovel.qutigerlink.constant.Constants;
import com.telvovel.qutigerlink.custom.CustomTitleBar;
import com.telvovel.qutigerlink.daoimpl.GetPushMessageDaoImpl;
import com.telvovel.qutigerlink.db.MySharedPreferences;
import com.telvovel.qutigerlink.entity.NewsEntity;
import com.telvovel.qutigerlink.utils.DialogUtil;
import com.telvovel.qutigerlink.utils.EncryptUtil;
import com.telvovel.qutigerlink.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息通知页面
 */

public class NewsActivity extends Activity {

    /**
     * Log tag, used only for the raw server reply in mHandler.
     */
    private final String TAG = NewsActivity.class.getSimpleName();
    private CustomTitleBar customTitleBar;
    private ListView newsLV;
    private LinearLayout noNewsLL, newsLL;
    private Dialog loadingDialog;
    private MySharedPreferences mySharedPreferences;
    /**
     * Picks which localized suffix string is appended to each row; it is read again in onResume so
     * a language change made elsewhere applies on return.
     */
    private boolean isChinese;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        MyApplication.setStatusBar(this);
        initView();
        initData();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        customTitleBar = (CustomTitleBar) findViewById(R.id.ctb_news);
        newsLV = (ListView) findViewById(R.id.lv_news);
        noNewsLL = (LinearLayout) findViewById(R.id.ll_news_nonews);
        newsLL = (LinearLayout) findViewById(R.id.ll_news);
        customTitleBar.setOnTitleClickListener(titleOnClickListener);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // initData runs in onCreate, before the first onResume, so mySharedPreferences is already
        // set when onResume uses it.
        mySharedPreferences = MySharedPreferences.getInstance(this);
        mySharedPreferences.setBooleanValue("hasNew", false);
        isChinese = mySharedPreferences.getBooleanValue("isChinese");
    }

    @Override
    protected void onResume() {
        super.onResume();
        //重置消息状态为无消息
        mySharedPreferences.setBooleanValue("hasNew", false);
        // A new loading dialog is opened on every resume; mHandler closes it whichever result
        // arrives.
        loadingDialog = DialogUtil.createLoadingDialog(NewsActivity.this);
        isChinese = mySharedPreferences.getBooleanValue("isChinese");
        getPushMessage();
    }

    /**
     * Only the left (back) button of the title bar does anything; the right and middle callbacks
     * are empty.
     */
    CustomTitleBar.TitleOnClickListener titleOnClickListener = new CustomTitleBar.TitleOnClickListener() {

        @Override
        public void onRightClick() {

        }

        @Override
        public void onMiddleClick() {

        }

        @Override
        public void onLeftClick() {
            handleLeftBtn();
        }
    };

    /**
     * 标题返回按钮点击事件
     */
    private void handleLeftBtn() {
        // An intent carrying isPush=true opens MainActivity before this screen finishes; any other
        // launch just finishes.
        if (getIntent().getBooleanExtra("isPush", false)) {
            Intent intent = new Intent();
            intent.setClass(this, MainActivity.class);
            startActivity(intent);
            finish();
        } else {
            finish();
        }
    }

    /**
     * Appends ten identical entries, built from the item title and date strings, to the caller's
     * list, which is changed in place.
     */
    public void setData(ArrayList<NewsEntity> newsEntities) {
        for (int i = 0; i < 10; ++i) {
            newsEntities.add(new NewsEntity(getResources().getString(R.string.news_item_title),
                    getResources().getString(R.string.news_item_date)));
        }
    }

    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The dialog is closed first, so it is dismissed even for message codes the switch
            // does not handle.
            DialogUtil.closeDialog(loadingDialog);
            switch (msg.what) {
                case Constants.GET_PUSH_MESSAGE_REQUEST_SUCCESS:
                    Log.i(TAG, "获取的通知列表-->>" + msg.obj);
                    JSONObject resutMsg = (JSONObject) msg.obj;
                    try {
                        String success = resutMsg.getString("success");
                        // The flag is compared as the string "true"; any other value leaves both
                        // layouts unchanged and shows no toast.
                        if (success.equals("true")) {
                            JSONArray result = resutMsg.getJSONArray("result");
                            ArrayList<NewsEntity> newsEntities = new ArrayList<NewsEntity>();
                            // getJSONArray throws when the key is absent, so a missing "result"
                            // goes to the catch block; an empty array shows the no-news layout.
                            if (result != null && result.length() > 0) {
                                newsLL.setVisibility(View.VISIBLE);
                                noNewsLL.setVisibility(View.GONE);
                                for (int i = 0; i < result.length(); i++) {
                                    JSONObject object = (JSONObject) result.get(i);
                                    // The value is discarded, but the call still throws when
                                    // "loc_key" is absent, which abandons the whole list.
                                    object.getString("loc_key");
                                    String loc_args = object.getString("loc_args");
                                    String push_time = object.getString("push_time");
                                    String blueTooth = "";
                                    String compete = "";
                                    //判断字符串中是否包含逗号
                                    if (loc_args.contains(",")) {
                                        // The text is split at the last comma, for example
                                        // "Dev1,A,3" gives blueTooth "Dev1,A" and compete "3";
                                        // with no comma both stay empty and the row holds only the
                                        // suffix after two spaces.
                                        int position = loc_args.lastIndexOf(",");
                                        blueTooth = loc_args.substring(0, position);
                                        compete = loc_args.substring(position + 1, loc_args.length());
                                    }
                                    //注意有中英文判断
                                    if (isChinese) {
                                        loc_args = blueTooth + " " + compete + " " + getResources().getString(R.string.news_item_timer_compete_zh);
                                    } else {
                                        loc_args = blueTooth + " " + compete + " " + getResources().getString(R.string.news_item_timer_compete_ot);
                                    }
                                    newsEntities.add(new NewsEntity(loc_args, push_time));
                                }
                                //清除桌面应用图标角标
                                ShortcutBadger.applyCount(NewsActivity.this, 0);
                                MySharedPreferences.getInstance(NewsActivity.this).setIntValue("badgeCount ", 0);
                                // 重置消息状态为无消息
                                mySharedPreferences.setBooleanValue("hasNew", false);
                                // A new adapter replaces the previous one on every successful
                                // load, so the rows always reflect the latest fetch.
                                NewsAdapter newsAdapter = new NewsAdapter(NewsActivity.this, newsEntities);
                                newsLV.setAdapter(newsAdapter);
                            } else {
                                newsLL.setVisibility(View.GONE);
                                noNewsLL.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Any parse error shows this resource string as a toast after the stack
                        // trace is printed.
                        ToastUtil.shortToast(NewsActivity.this, getResources().getString(R.string.main_add_device_code_error));
                    }
                    break;
                case Constants.GET_PUSH_MESSAGE_REQUEST_FAILURE:
                    ToastUtil.shortToast(NewsActivity.this, getResources().getString(R.string.internet_error_text));
                    break;
            }

        }
    };

    /**
     * 获取推送消息
     */
    private void getPushMessage() {
        // The same datetime and nonce that are signed here must also be passed to the DAO call
        // below, so they are generated once and reused.
        String datetime = EncryptUtil.getDatetime();
        String signatureNonce = EncryptUtil.getSignatureNonce();
        String user_id = mySharedPreferences.getStringValue("loginUserId");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("datetime", datetime);
        params.put("signature_nonce", signatureNonce);
        params.put("action", "GetPushMessage");
        params.put("user_id", user_id);
        String signature = EncryptUtil.getSignature(params);
        new GetPushMessageDaoImpl().postGetPushMessage(Paths.appUrl, signature, datetime, signatureNonce,
                "GetPushMessage", user_id, mHandler);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity first; handleLeftBtn then either finishes
        // again or starts MainActivity for a push launch.
        super.onBackPressed();
        handleLeftBtn();
    }
}

/*
 * Collects a feedback text and a contact phone number, and shows a device description that is
 * rebuilt on every resume. On submit, handleSubmit checks the stored login user id, the content
 * and the phone, opens a loading dialog and passes the data with mHandler to
 * DaoController.feedback. mHandler closes that dialog and either finishes the screen or shows an
 * error toast, depending on the message code and the JSON reply. The two focus listeners move each
 * field's hint into its view tag while it is focused, and a touch on the root layout takes focus
 * away from the fields.
 */
package com.telvovel.qutigerlink.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvovel.qutigerlink.R;
import com.telvovel.qutigerlink.application.MyApplication;
import com.telvovel.qutigerlink.constant.Constants;
import com.telvovel.qutigerlink.controller.DaoController;
import com.telvovel.qutigerlink.custom.CustomTitleBar;
import com.telvovel.qutigerlink.db.MySharedPreferences;
import com.telvovel.qutigerlink.utils.DialogUtil;
import com.telvovel.qutigerlink.utils.SystemUtil;
import com.telvovel.qutigerlink.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @describe:意见反馈
 */
public class FeedbackActivity extends Activity implements View.OnClickListener{
    private final String TAG = FeedbackActivity.class.getSimpleName();
    private CustomTitleBar customTitleBar;
    private EditText contentET;
    private EditText phoneET;
    private TextView submitTV;
    private TextView typeTV;
    private MySharedPreferences mySharedPreferences;
    /**
     * Created in handleSubmit and closed at the start of every handleMessage call, so exactly one
     * request is expected to be pending per dialog.
     */
    private Dialog loadingDialog;
    private LinearLayout ll;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        MyApplication.setStatusBar(this);
        // initView must run first because later steps read the views it looks up; onResume also
        // relies on typeTV being set here.
        initView();
        initData();
    }

    private void initView(){
        customTitleBar = (CustomTitleBar) findViewById(R.id.ctb_feedback);
        contentET = (EditText) findViewById(R.id.et_feedback_content);
        phoneET = (EditText) findViewById(R.id.et_feedback_phone);
        typeTV = (TextView) findViewById(R.id.tv_feedback_type);
        submitTV = (TextView) findViewById(R.id.tv_feedback_submit);
        ll = (LinearLayout) findViewById(R.id.main_ll);

        customTitleBar.setOnTitleClickListener(titleOnClickListener);
        submitTV.setOnClickListener(this);
        // Both fields share one listener, which tells them apart by view id.
        contentET.setOnFocusChangeListener(onFocusChangeListener);
        phoneET.setOnFocusChangeListener(onFocusChangeListener);
        // Lets a tap anywhere on the main layout pull focus off an EditText, which brings its hint
        // back.
        ll.setOnTouchListener(onTouchListener);
    }

    private void initData(){
        mySharedPreferences = MySharedPreferences.getInstance(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            //提交
            case R.id.tv_feedback_submit:
                handleSubmit();
                break;
        }
    }

    /**
     * Handed to DaoController.feedback as the channel for the result of the submit request.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Closing the dialog before the switch hides it in every outcome: success, server
            // error, bad JSON, network failure and unknown codes.
            DialogUtil.closeDialog(loadingDialog);
            switch (msg.what){
                case Constants.FEEDBACK_REQUEST_SUCCESS:
                    Log.i(TAG, "提交意见反馈返回-->>" + msg.obj);
                    JSONObject object = (JSONObject) msg.obj;
                    try {
                        // A reply with no "success" or "error_message" key throws JSONException
                        // and falls through to the generic network error toast below.
                        if(object.getString("success").equals("true")){
                            ToastUtil.shortToast(FeedbackActivity.this,getResources().getString(R.string.feedback_submit_success));
                            // Only a successful submit closes the screen; on any error the entered
                            // text stays, so the user can retry.
                            finish();
                        }else{
                            Log.i(TAG,"error_message-->>" + object.getString("error_message"));
                            ToastUtil.shortToast(FeedbackActivity.this,object.getString("error_message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.shortToast(FeedbackActivity.this,getResources().getString(R.string.internet_error_text));
                    }
                    break;
                case Constants.FEEDBACK_REQUEST_FAILURE:
                    ToastUtil.shortToast(FeedbackActivity.this,getResources().getString(R.string.internet_error_text));
                    break;
            }

        }
    };
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The layout is made focusable only on touch, so it does not take initial focus from
            // the fields when the screen opens.
            ll.setFocusable(true);
            ll.setFocusableInTouchMode(true);
            ll.requestFocus();
            // Returning false leaves the touch unconsumed, so child views and scrolling still get
            // the event.
            return false;
        }
    };

    private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            switch (v.getId()) {
                case R.id.et_feedback_content:
                    setHintEt(contentET,hasFocus);
                    break;
                case R.id.et_feedback_phone:
                    setHintEt(phoneET, hasFocus);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * On focus gain, the current hint is saved in the view tag and then cleared; on loss, it is
     * restored from the tag. For example, a hint "Phone" becomes tag "Phone" and an empty hint,
     * then "Phone" again. Restoring relies on a gain having happened first, which is what sets the
     * tag.
     */
    private void setHintEt(EditText et,boolean isFocus){
        if (isFocus) {
            et.setTag(et.getHint().toString());
            et.setHint("");
        } else {
            et.setHint(et.getTag().toString());
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilt on each resume, so handleSubmit always sends the description shown on screen.
        typeTV.setText(getPhoneType());
    }

    CustomTitleBar.TitleOnClickListener titleOnClickListener = new CustomTitleBar.TitleOnClickListener() {
        @Override
        public void onLeftClick() {
            handleLeftBtn();
        }

        @Override
        public void onMiddleClick() {

        }

        @Override
        public void onRightClick() {

        }
    };
    private void handleLeftBtn(){
        finish();
    }

    /**
     * 获取手机型号
     */
    private String getPhoneType(){
        String phoneBrand = SystemUtil.getDeviceBrand();
        String phoneModel = SystemUtil.getSystemModel();
        String osVersion = SystemUtil.getSystemVersion();
        String appVersion = SystemUtil.getAppVersion(this);
        // Example: brand "X", model "Y", OS "9" and app version "1.0" give "X , Y , Android 9 ,
        // app1.0"; there is no space after "app".
        String type = phoneBrand + " , " + phoneModel + " , Android " + osVersion + " , app" + appVersion ;
        return type;
    }

    /**
     * 提交反馈
     */
    private void handleSubmit(){
        // Checks run in order: user id, then content, then phone; the first empty value shows its
        // toast and stops without a request. Text made only of spaces passes, because
        // TextUtils.isEmpty only tests for null or zero length.
        String userid = mySharedPreferences.getStringValue("loginUserId");
        String content = contentET.getText().toString();
        String phone = phoneET.getText().toString();
        // The device description is taken from the text view rather than rebuilt, so it matches
        // what onResume last displayed.
        String phoneType = typeTV.getText().toString();

        if(TextUtils.isEmpty(userid)){
            ToastUtil.shortToast(this,getResources().getString(R.string.feedback_userid_notempty));
            return;
        }
        if(TextUtils.isEmpty(content)){
            ToastUtil.shortToast(this,getResources().getString(R.string.feedback_content_notempty));
            return;
        }
        if(TextUtils.isEmpty(phone)){
            ToastUtil.shortToast(this,getResources().getString(R.string.feedback_phone_notempty));
            return;
        }
        //数据已经填写完整
        loadingDialog = DialogUtil.createLoadingDialog(this);
        Log.i(TAG,"updateMessage-->>" + content + " " + phone + " " + phoneType);
        // Returns right away; the outcome arrives later in mHandler.
        DaoController.feedback(userid,content,phone,phoneType,mHandler);
    }
}

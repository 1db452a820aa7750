/*
 * Lets the user edit their nickname and save it to the server. initData prefills the field from
 * the stored "loginNickName", or from a default string when none is stored. It then attaches a
 * watcher that shows the clear icon only while there is text, and raises the soft keyboard after a
 * short delay. Saving rejects an empty name, signs an UpdateUser request and sends it through
 * PersonalDaoImpl. mHandler stores the new name locally and closes the screen only when the server
 * reports success; otherwise it shows the server's error message.
 */
package com.telvovel.qutigerlink.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvovel.qutigerlink.R;
import com.telvovel.qutigerlink.api.Paths;
import com.telvovel.qutigerlink.application.MyApplication;
import com.telvovel.qutigerlink.constant.Constants;
import com.telvovel.qutigerlink.daoimpl.PersonalDaoImpl;
import com.telvovel.qutigerlink.db.MySharedPreferences;
import com.telvovel.qutigerlink.utils.DialogUtil;
import com.telvovel.qutigerlink.utils.EncryptUtil;
import com.telvovel.qutigerlink.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户设置昵称页面
 */

public class NickNameActivity extends Activity implements View.OnClickListener {

    private Dialog loadingDialog;
    private RelativeLayout backTV;
    private EditText nickNameET;
    private TextView saveTV;
    private ImageView clearIV;
    /**
     * Captured in handleSave and written to preferences by mHandler on success, so the value saved
     * locally is the one that was sent, not whatever the field holds later.
     */
    private String nickName;
    private MySharedPreferences mySharedPreferences;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nickname);
        MyApplication.setStatusBar(this);
        initView();
        initData();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        backTV = (RelativeLayout) findViewById(R.id.rl_nickname_back);
        nickNameET = (EditText) findViewById(R.id.et_nickname_content);
        saveTV = (TextView) findViewById(R.id.tv_nickname_save);
        clearIV = (ImageView) findViewById(R.id.iv_nickname_clear);
        backTV.setOnClickListener(this);
        saveTV.setOnClickListener(this);
        clearIV.setOnClickListener(this);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        mySharedPreferences = MySharedPreferences.getInstance(this);
        // A stored name prefills the field with the cursor at its end and shows the clear icon;
        // otherwise the default string is used and the icon keeps its layout state until the text
        // first changes.
        if (!TextUtils.isEmpty(mySharedPreferences.getStringValue("loginNickName"))) {
            nickNameET.setText(mySharedPreferences.getStringValue("loginNickName"));
            nickNameET.setSelection(mySharedPreferences.getStringValue("loginNickName").length());
            clearIV.setVisibility(View.VISIBLE);
        } else {
            nickNameET.setText(getResources().getString(R.string.personal_nickname_content));
            nickNameET.setSelection(getResources().getString(R.string.personal_nickname_content).length());
        }
        nickNameET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear icon is visible while the field has one or more characters and hidden
                // once it is empty.
                if (nickNameET.getEditableText().length() >= 1) {
                    clearIV.setVisibility(View.VISIBLE);
                } else {
                    clearIV.setVisibility(View.GONE);
                }
            }
        });
        // Called after the watcher is attached, so it works on the already prefilled field.
        setEditTextState(nickNameET);
    }

    /**
     * 设置自动弹出软件盘
     */
    private void setEditTextState(final EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        // showSoftInput is deferred by 200 ms on the Timer's background thread; the task cancels
        // its own timer so it runs once and the thread ends.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editText, 0);
                timer.cancel();
            }
        }, 200);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_nickname_back:
                handleLeftBtn();
                break;
            case R.id.tv_nickname_save:
                handleSave();
                break;
            case R.id.iv_nickname_clear:
                // Emptying the field fires the watcher, which hides the clear icon.
                nickNameET.setText("");
                break;
        }
    }

    /**
     * 处理返回按钮点击逻辑
     */
    private void handleLeftBtn() {
        finish();
    }

    /**
     * 处理保存按钮点击逻辑
     */
    private void handleSave() {
        String datetime = EncryptUtil.getDatetime();
        String signatureNonce = EncryptUtil.getSignatureNonce();
        String user_id = mySharedPreferences.getStringValue("loginUserId");
        nickName = nickNameET.getText().toString();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("datetime", datetime);
        params.put("signature_nonce", signatureNonce);
        params.put("action", "UpdateUser");
        params.put("user_id", user_id);
        params.put("nick_name", nickName);
        String signature = EncryptUtil.getSignature(params);
        // The signature is built before this check, but an empty name returns with a toast before
        // any dialog or request is made.
        if (TextUtils.isEmpty(nickName)) {
            ToastUtil.shortToast(NickNameActivity.this, getResources().getString(R.string.personal_nickname_notempty));
            return;
        }
        // The dialog is opened only after validation, so the early return never leaves one open.
        loadingDialog = DialogUtil.createLoadingDialog(NickNameActivity.this);
        new PersonalDaoImpl().postPersonal(Paths.appUrl, signature, datetime, signatureNonce, "UpdateUser",
                user_id, "nick_name", nickName, mHandler);
    }

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DialogUtil.closeDialog(loadingDialog); // 关闭进度对话框
            switch (msg.what) {
                case Constants.PERSONAL_REQUEST_SUCCESS:
                    JSONObject resutMsg = (JSONObject) msg.obj;
                    try {
                        String success = resutMsg.getString("success");
                        if (success.equals("true")) {
                            // Local preferences change only after the server confirms, keeping the
                            // stored nickname in step with the server.
                            mySharedPreferences.setStringValue("loginNickName", nickName);
                            ToastUtil.shortToast(NickNameActivity.this, getResources().getString(R.string.personal_change_success));
                            finish();
                        } else {
                            // A missing "error_message" throws, and the catch block only prints
                            // the trace, so no toast appears in that case.
                            String error_message = resutMsg.getString("error_message");
                            ToastUtil.shortToast(NickNameActivity.this, error_message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case Constants.PERSONAL_REQUEST_FAILURE:
                    // A transport failure shows a generic network error and keeps the screen open
                    // so the user can retry.
                    ToastUtil.shortToast(NickNameActivity.this, getResources().getString(R.string.internet_error_text));
                    break;
            }
        }
    };
}

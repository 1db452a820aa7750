/*
 * Edits the user's display name: the field is prefilled from the stored loginName or a default
 * string resource, the soft keyboard opens, and Save sends a signed UpdateUser request through
 * PersonalDaoImpl. The DAO reports back through mHandler, which closes the loading dialog and,
 * when the reply's success field is the string "true", stores the new name under loginName and
 * finishes. The name field keeps the exact text handleSave submitted, so mHandler saves what was
 * sent even if the user edits the field before the reply.
 */
package com.telvovel.qutigerlink.activity;

import android.annotation.SuppressLint;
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

public class NameActivity extends Activity implements View.OnClickListener {

    private RelativeLayout backTV;//返回
    private TextView saveTV;//保存
    private EditText nameET;//名字
    private ImageView clearIV;//清除内容
    /**
     * Written in handleSave and read later in mHandler when the reply arrives.
     */
    private String name;//昵称
    private MySharedPreferences mySharedPreferences;
    /**
     * Created only when a request is actually sent; mHandler closes it on every message it
     * handles.
     */
    private Dialog loadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_name);
        MyApplication.setStatusBar(this);
        initView();
        initData();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        backTV = findViewById(R.id.rl_name_back);
        nameET = findViewById(R.id.et_name_content);
        saveTV = findViewById(R.id.tv_name_save);
        clearIV = findViewById(R.id.iv_name_clear);
        backTV.setOnClickListener(this);
        saveTV.setOnClickListener(this);
        clearIV.setOnClickListener(this);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        mySharedPreferences = MySharedPreferences.getInstance(this);
        // The text is set before the TextWatcher is added, so this setText does not run
        // afterTextChanged; the clear icon is made visible by hand, and in the default branch
        // keeps its layout visibility.
        if (!TextUtils.isEmpty(mySharedPreferences.getStringValue("loginName"))) {
            nameET.setText(mySharedPreferences.getStringValue("loginName"));
            // Moves the cursor to the end of the prefilled text.
            nameET.setSelection(mySharedPreferences.getStringValue("loginName").length());
            clearIV.setVisibility(View.VISIBLE);
        } else {
            nameET.setText(getResources().getString(R.string.personal_realname_content));
            nameET.setSelection(getResources().getString(R.string.personal_realname_content).length());
        }
        nameET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // One or more characters show the clear icon; an emptied field hides it.
                if (nameET.getEditableText().length() >= 1) {
                    clearIV.setVisibility(View.VISIBLE);
                } else {
                    clearIV.setVisibility(View.GONE);
                }
            }
        });
        setEditTextState(nameET);
    }

    /**
     * 输入框弹出软键盘
     */
    private void setEditTextState(final EditText editText) {
        // Focus is requested first; showSoftInput is then issued 200 ms later from the Timer's
        // background thread, and cancelling inside run ends the timer after this single task.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        //设置延时操作
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editText, 0);
                timer.cancel();
            }
        }, 200);
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_name_back:
                handleLeftBtn();
                break;
            case R.id.iv_name_clear:
                // Clearing the text fires afterTextChanged, which hides the clear icon.
                nameET.setText("");
                break;
            case R.id.tv_name_save:
                handleSave();
                break;
            default:
                break;
        }
    }

    /**
     * 点击保存按钮请求接口
     */
    private void handleSave() {
        // The datetime and nonce are generated once and used both inside the signed params and as
        // separate postPersonal arguments, so the two must be the same values.
        String datetime = EncryptUtil.getDatetime();
        String signatureNonce = EncryptUtil.getSignatureNonce();
        String userId = mySharedPreferences.getStringValue("loginUserId");
        name = nameET.getText().toString();
        Map<String, Object> params = new HashMap<>();
        params.put("datetime", datetime);
        params.put("signature_nonce", signatureNonce);
        params.put("action", "UpdateUser");
        params.put("user_id", userId);//userID
        params.put("name", name);//姓名
        String sig = EncryptUtil.getSignature(params);
        // An empty name gets a toast and no request, so no loading dialog is opened in that case.
        if (TextUtils.isEmpty(name)) {
            ToastUtil.shortToast(this, getResources().getString(R.string.personal_name_notempty));
        } else {
            loadingDialog = DialogUtil.createLoadingDialog(this);
            PersonalDaoImpl personalDaoImpl = new PersonalDaoImpl();
            // The literal "name" selects which field is updated and name is its new value; the
            // outcome comes back as a message to mHandler.
            personalDaoImpl.postPersonal(Paths.appUrl, sig, datetime, signatureNonce, "UpdateUser", userId, "name", name, mHandler);
        }
    }

    /**
     * 请求数据网络接口
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Closing the dialog before the switch dismisses it on success, on server error and on
            // network failure alike.
            DialogUtil.closeDialog(loadingDialog);
            switch (msg.what) {
                case Constants.PERSONAL_REQUEST_SUCCESS:
                    JSONObject postObj = (JSONObject) msg.obj;
                    try {
                        // success is compared as a string; if a key is missing, getString throws
                        // JSONException, which is only printed and leaves the screen open with
                        // nothing shown.
                        if (postObj.getString("success").equals("true")) {
                            mySharedPreferences.setStringValue("loginName", name);
                            ToastUtil.shortToast(NameActivity.this, getResources().getString(R.string.personal_change_success));
                            finish();
                        } else {
                            // The server's own error_message text is shown, and the screen stays
                            // open for another attempt.
                            String message = postObj.getString("error_message");
                            ToastUtil.shortToast(NameActivity.this, message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case Constants.PERSONAL_REQUEST_FAILURE://访问网络失败
                    ToastUtil.shortToast(NameActivity.this, getResources().getString(R.string.internet_error_text));
                    break;
            }
        }
    };

    /**
     * 左侧返回按钮事件
     */
    private void handleLeftBtn() {
        finish();
    }
}

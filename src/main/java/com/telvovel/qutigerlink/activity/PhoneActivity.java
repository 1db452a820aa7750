/*
 * Lets the user change the phone number on their account: the field is prefilled from the locally
 * stored login phone, and saving sends an "UpdateUser" request through PersonalDaoImpl. The reply
 * comes back as a Message to mHandler, which closes the loading dialog. On success it writes the
 * submitted number back to MySharedPreferences and closes the screen. The phone field records what
 * was submitted, so the handler stores exactly that value and not the current field text.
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

public class PhoneActivity extends Activity implements View.OnClickListener{

    private RelativeLayout backTV;
    private TextView saveTV;
    private EditText phoneET;
    private ImageView clearIV;

    private MySharedPreferences mySharedPreferences;

    /**
     * Set in handleSave before the request is sent and read by mHandler on success, so it must be
     * assigned before postPersonal is called.
     */
    private String phone;

    /**
     * Created only when a non-empty number is submitted; mHandler closes it whenever any reply
     * message arrives.
     */
    private Dialog  loadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone);
        MyApplication.setStatusBar(PhoneActivity.this);

        initView();
        initData();
    }
    private void initView() {
        backTV = (RelativeLayout)findViewById(R.id.rl_phonenum_back);
        phoneET = (EditText)findViewById(R.id.et_phone_content);
        saveTV = (TextView)findViewById(R.id.tv_phone_save);
        clearIV = (ImageView)findViewById(R.id.iv_phone_clear);
        backTV.setOnClickListener(this);
        saveTV.setOnClickListener(this);
        clearIV.setOnClickListener(this);
    }
    private void initData() {
        mySharedPreferences = MySharedPreferences.getInstance(PhoneActivity.this);
        // Prefill and show the clear icon only when a login phone is stored; otherwise the field
        // starts empty with the icon left as the layout defines it.
        if(!TextUtils.isEmpty(mySharedPreferences.getStringValue("loginPhone"))){
            phoneET.setText(mySharedPreferences.getStringValue("loginPhone"));
            // Moves the caret past the last character, so an 11-digit stored number puts it at
            // index 11, ready for editing at the end.
            phoneET.setSelection(mySharedPreferences.getStringValue("loginPhone").length());
            clearIV.setVisibility(View.VISIBLE);
        }
        phoneET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Keeps the clear icon in step with the field: visible while at least one
                // character remains, hidden when empty, including after the clear button empties
                // it.
                if (phoneET.getEditableText().length() < 1){
                    clearIV.setVisibility(View.GONE);
                }else {
                    clearIV.setVisibility(View.VISIBLE);
                }
            }
        });
        setEditTextState(phoneET);
    }

    /**
     * 设置EditText为获取键盘焦点
     */
    private void setEditTextState(final EditText editText) {
        //设置EditText的显示方式为可获得焦点并且调出键盘，同事显示光标
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();

        // The 200 ms delay gives the window time to attach before the keyboard is asked to open;
        // an immediate showSoftInput can be ignored.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) editText.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                //打开键盘显示
                imm.showSoftInput(editText, 0);
                // Cancelling after the single run ends the Timer's background thread, which would
                // otherwise stay alive.
                timer.cancel();
            }
        }, 200);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_phonenum_back:
                handleLeftBtn();
                break;
            case R.id.tv_phone_save:
                handleSave();
                break;
            case R.id.iv_phone_clear:
                // Emptying the text triggers afterTextChanged, which hides the clear icon.
                phoneET.setText("");
                break;
        }
    }

    private void handleSave() {
        String datetime = EncryptUtil.getDatetime();
        String signatureNonce = EncryptUtil.getSignatureNonce();
        String userId = mySharedPreferences.getStringValue("loginUserId");
        phone = phoneET.getText().toString();
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("datetime", datetime);
        paramsMap.put("signature_nonce", signatureNonce);
        paramsMap.put("action", "UpdateUser");
        paramsMap.put("user_id",userId);
        paramsMap.put("phone",phone);
        // The signature covers all five entries, so the phone value signed here must match the one
        // passed to postPersonal below.
        String param = EncryptUtil.getSignature(paramsMap);
        // An empty number never reaches the server; a toast is shown and no dialog is opened.
        if (!TextUtils.isEmpty(phone)){
            loadingDialog = DialogUtil.createLoadingDialog(PhoneActivity.this);
            PersonalDaoImpl personalDao = new PersonalDaoImpl();
            // The outcome is delivered to mHandler as PERSONAL_REQUEST_SUCCESS with a JSONObject
            // in obj, or as PERSONAL_REQUEST_FAILURE.
            personalDao.postPersonal(Paths.appUrl,param,datetime,signatureNonce,"UpdateUser",userId,"phone",phone,mHandler);
        }else {
            ToastUtil.shortToast(PhoneActivity.this, getResources().getString(R.string.personal_phone_notempty));
        }
    }

    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Closed before the switch, so the dialog goes away for every message, including codes
            // not handled below.
            DialogUtil.closeDialog(loadingDialog);
            switch (msg.what) {
                case Constants.PERSONAL_REQUEST_SUCCESS:
                    JSONObject json = (JSONObject) msg.obj;
                    try {
                        // The server signals success with the string "true"; any other value shows
                        // its error_message and keeps the screen open for another try.
                        if (json.getString("success").equals("true")) {
                            mySharedPreferences.setStringValue("loginPhone", phone);
                            ToastUtil.shortToast(PhoneActivity.this, getResources().getString(R.string.personal_change_success));
                            finish();
                        } else {
                            String error_message = json.getString("error_message");
                            ToastUtil.shortToast(PhoneActivity.this, error_message);
                        }

                    } catch (JSONException e) {
                        // A reply missing "success" or "error_message" lands here: the dialog is
                        // already closed, no toast appears and the screen stays open.
                        e.printStackTrace();
                    }
                    break;
                case Constants.PERSONAL_REQUEST_FAILURE:
                    ToastUtil.shortToast(PhoneActivity.this, getResources().getString(R.string.internet_error_text));
                    break;
            }
        }
    };

    /**
     * 处理左按钮
     */
    private void handleLeftBtn() {
        finish();
    }


}

/*
 * Drives phone-number login with an SMS code: the user picks a country, requests a code, types it
 * in, and agrees to the privacy terms before the submit button is enabled. A code request starts a
 * 60-second resend countdown and registers smsHandler with MobSmsUtil. A successful code check in
 * smsHandler calls postLogin, which signs the request and sends it through LoginDaoImpl. The reply
 * comes back on apiHandler, which saves the returned account fields to MySharedPreferences and
 * opens MainActivity. The same handlers also receive platform sign-in callbacks and push-ID update
 * replies.
 */
package com.telvovel.qutigerlink.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.smssdk.SMSSDK;
import cn.smssdk.utils.SMSLog;

import com.telvovel.qutigerlink.R;
import com.telvovel.qutigerlink.api.Paths;
import com.telvovel.qutigerlink.application.MyApplication;
import com.telvovel.qutigerlink.constant.Constants;
import com.telvovel.qutigerlink.country.CountryPageActivity;
import com.telvovel.qutigerlink.custom.CustomTitleBar;
import com.telvovel.qutigerlink.daoimpl.LoginDaoImpl;
import com.telvovel.qutigerlink.db.MySharedPreferences;
import com.telvovel.qutigerlink.entity.LoginBindEntity;
import com.telvovel.qutigerlink.sms.MobSmsUtil;
import com.telvovel.qutigerlink.utils.AccountJudgeUtil;
import com.telvovel.qutigerlink.utils.DialogUtil;
import com.telvovel.qutigerlink.utils.EncryptUtil;
import com.telvovel.qutigerlink.utils.NetHelper;
import com.telvovel.qutigerlink.utils.SetUiUtil;
import com.telvovel.qutigerlink.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener, Handler.Callback {

    private final String TAG = LoginActivity.class.getSimpleName();

    /**
     * Number of input fields that must be non-empty before login can be enabled: the phone field
     * and the code field.
     */
    private final int EDITTEXT_AMOUNT = 2;

    private MySharedPreferences mySharedPreferences;  //SharedPreferences实例
    private TextWatcher mTextWatcher;

    private Dialog loadingDialog; //加载提示框

    private LinearLayout loginMainLL; //登录页面主布局对象

    private CustomTitleBar customTitleBar; //定义自定义标题栏对象
    private TextView countryTV;
    private TextView countryNameTV;
    private TextView privacyTV;
    private CheckBox agreeCB;
    private EditText phoneET;
    private EditText validatecodeET;
    private TextView getValidatecodeTV;
    private TextView loginTV;

    private int loginStyle;//登录方式
    private RelativeLayout countryRL;
    private Handler mobQuickHandler; //第三方登录结果句柄
    private Bitmap iconBp = null;  //用户头像Bitmap
    private LinearLayout validatecodeLL;
    private String loginType; //登录方式
    private String loginValue;//登录值
    /**
     * Starts true, so before the checkbox first changes, only the input fields decide whether
     * submit is enabled.
     */
    private boolean isAgree = true;//用户是否同意隐私协议
    private boolean isFullWrite = false; //手机验证码是否输入完整
    /**
     * How many of the two fields currently hold text. The shared TextWatcher raises it when a
     * field leaves the empty state and lowers it when a field becomes empty.
     */
    private int mEditTextHaveInputCount = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while this page is showing, so the display does not sleep during the
        // countdown or while the user waits for the SMS.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_login);
        MyApplication.setStatusBar(this); //设置系统状态栏
        initView();
        initData();
    }

    private void initView() {

        MyApplication.addActivity(this); //将activity添加到管理器

        countryTV = (TextView) findViewById(R.id.tv_login_country_content);
        countryNameTV = (TextView) findViewById(R.id.tv_login_country_title);
        privacyTV = (TextView) findViewById(R.id.tv_login_privacy);
        agreeCB = (CheckBox) findViewById(R.id.cb_login_agree_privacy);
        phoneET = (EditText) findViewById(R.id.et_login_phone_content);

        validatecodeET = (EditText) findViewById(R.id.et_login_validatecode_content);
        getValidatecodeTV = (TextView) findViewById(R.id.tv_login_validatecode_get);
        loginTV = (TextView) findViewById(R.id.tv_login_submit);
        customTitleBar = (CustomTitleBar) findViewById(R.id.ctb_login);
        countryRL = (RelativeLayout) findViewById(R.id.rl_login_country);
        validatecodeLL = (LinearLayout) findViewById(R.id.ll_login_validatecode);
        loginMainLL = (LinearLayout) findViewById(R.id.ll_login_main_);
        // A touch on the background moves focus away from both fields and hides the keyboard; see
        // onTouchListener.
        loginMainLL.setOnTouchListener(onTouchListener);
        // Both fields share one listener, which hides the hint while a field has focus and puts it
        // back when focus leaves.
        validatecodeET.setOnFocusChangeListener(onFocusChangeListener);
        phoneET.setOnFocusChangeListener(onFocusChangeListener);


        countryRL.setOnClickListener(this);
        customTitleBar.setOnTitleClickListener(titleOnClickListener);
        getValidatecodeTV.setOnClickListener(this);
        loginTV.setOnClickListener(this);
        privacyTV.setOnClickListener(this);
        // The service-terms link leads to the same privacy page as the privacy link.
        findViewById(R.id.tv_login_server).setOnClickListener(this);

        /**
         * 用户是否同意隐私协议
         */
        agreeCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Submit is enabled only when the box is checked and both fields hold text;
                // unchecking always disables it.
                isAgree = b;
                if (isAgree && isFullWrite) {
                    loginTV.setBackground(getResources().getDrawable(R.drawable.bg_personal_logout));
                    loginTV.setEnabled(true);
                } else {
                    loginTV.setBackground(getResources().getDrawable(R.drawable.bg_login_submit_untouchble));
                    loginTV.setEnabled(false);
                }
            }
        });

        // One watcher is attached to both fields. It only reacts when a field moves between empty
        // and non-empty. Example: typing into the empty phone field makes beforeTextChanged see an
        // empty field, so the count becomes 1. Typing into the empty code field makes it 2, which
        // enables submit if the user agreed. Clearing the phone field makes onTextChanged see
        // empty text, so the count drops to 1 and submit is disabled.
        mTextWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int startx, int before,//监听文本框输入状态
                                      int count) {
                // The text is empty only after the last character was removed, so this branch runs
                // once per field each time it becomes empty.
                if (TextUtils.isEmpty(s)) {
                    mEditTextHaveInputCount--;
                    isFullWrite = false;
                    loginTV.setBackground(getResources().getDrawable(R.drawable.bg_login_submit_untouchble));
                    loginTV.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int startx, int count,
                                          int after) {
                // An empty field before the change means this edit is the field's first character,
                // so the count is raised only once per fill.
                if (TextUtils.isEmpty(s)) {
                    mEditTextHaveInputCount++;
                    if (mEditTextHaveInputCount == EDITTEXT_AMOUNT) {
                        isFullWrite = true;
                        if (isAgree) {
                            loginTV.setBackground(getResources().getDrawable(R.drawable.bg_personal_logout));
                            loginTV.setEnabled(true);
                        }

                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        phoneET.addTextChangedListener(mTextWatcher);
        validatecodeET.addTextChangedListener(mTextWatcher);

    }

    private void initData() {

        mySharedPreferences = MySharedPreferences.getInstance(this);
        // Resets the country to the default every time the page is created; onResume then shows
        // whatever countryId the preferences hold.
        mySharedPreferences.setStringValue("countryId", getResources().getString(R.string.default_country_id));//默认国家ID

        // Runs on the main looper with this activity as its callback; platformActionListener posts
        // its results here.
        mobQuickHandler = new Handler(Looper.getMainLooper(), this);
        // The first countdown is made here. clearTimer later nulls it, and handleGetValidatecode
        // builds a new one when needed.
        myCountDownTimer = new MyCountDownTimer(60 * 1000, 1000);//初始化定时任务，间隔为1秒钟，总时长设置为1分钟

    }

    /**
     * 自定义标题栏点击回调接口实现对象
     */
    CustomTitleBar.TitleOnClickListener titleOnClickListener = new CustomTitleBar.TitleOnClickListener() {
        @Override
        public void onLeftClick() {
            finish();
        }

        @Override
        public void onRightClick() {

        }

        @Override
        public void onMiddleClick() {

        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the page comes to the front, including after returning from the country
        // page, so the code and country name views are refreshed from the stored countryId.
        SetUiUtil.setCountryId(this, mySharedPreferences, countryTV, countryNameTV);  //设置国际区号

    }

    /**
     * 处理选择国家
     */
    private void handleCountry() {
        Intent it = new Intent();
        it.setClass(LoginActivity.this, CountryPageActivity.class);
        startActivity(it);
    }

    /**
     * 处理隐私政策和服务协议
     */
    private void handlePrivacy() {
        Intent it = new Intent();
        it.setClass(LoginActivity.this, PrivacyActivity.class);
        startActivity(it);
    }

    /**
     * 处理获取验证码
     */
    private void handleGetValidatecode() {
        if (NetHelper.IsHaveInternet(LoginActivity.this)) { //有网络
            // The country code is read from the view's text, not from preferences, so it matches
            // what the user sees.
            String countryId = countryTV.getText().toString().trim();
            loginValue = phoneET.getText().toString().trim();
            // The check returns true when the phone field is empty, which stops the request before
            // any dialog or timer starts.
            if (AccountJudgeUtil.judgePhoneEmpty(this, loginValue))
                return;
            loadingDialog = DialogUtil.createLoadingDialog(this);

            if (myCountDownTimer == null) {
                myCountDownTimer = new MyCountDownTimer(60 * 1000, 1000);//初始化定时任务，间隔为1秒钟，总时长设置为1分钟
            }
            // The countdown starts before the SMS service replies; smsHandler stops it and resets
            // the button if the request fails.
            myCountDownTimer.start();
            // The handler is registered just before each request, and smsHandler unregisters it
            // once it has processed the reply.
            MobSmsUtil.registerEventHandler(smsHandler);
            MobSmsUtil.getVerificationCode(countryId, loginValue);
        } else {
            ToastUtil.shortToast(LoginActivity.this, getResources().getString(R.string.internet_error_text));
        }
    }

    /**
     * 处理确定登录
     */
    private void handleSubmit() {
        if (NetHelper.IsHaveInternet(LoginActivity.this)) {
            loginValue = phoneET.getText().toString().trim();
            String validateCode = validatecodeET.getText().toString().trim();

            // The phone and code are both checked for emptiness, and the request stops on the
            // first failed check.
            if (AccountJudgeUtil.judgePhoneEmpty(this, loginValue))
                return;
            if (AccountJudgeUtil.judgeValidateCodeEmpty(this, validateCode))
                return;
            loadingDialog = DialogUtil.createLoadingDialog(this);

            String countryId = countryTV.getText().toString().trim();
            String code = validatecodeET.getText().toString().trim();

            MobSmsUtil.registerEventHandler(smsHandler);
            // Only the code check happens here; the actual login runs later from smsHandler once
            // SMSSDK reports EVENT_SUBMIT_VERIFICATION_CODE complete.
            MobSmsUtil.submitVerificationCode(countryId, loginValue, code);

        } else {
            ToastUtil.shortToast(LoginActivity.this, getResources().getString(R.string.internet_error_text));
        }
    }

    /**
     * 发送登录信息
     *
     * @param loginType  登录方式
     * @param loginValue 登录值
     * @param icon       头像
     * @param nickName   昵称
     */
    private void postLogin(String loginType, String loginValue, String icon, String nickName) {

        // Builds the fields to be signed: a timestamp and nonce, the fixed action LoginUser, empty
        // profile fields, and one entry keyed by the login type. The positional arguments to
        // LoginDaoImpl.postLogin repeat these same values, so a field changed in the map should be
        // changed in the call as well. Otherwise the sent values and the signed values would
        // differ.
        String datetime = EncryptUtil.getDatetime();
        String signatureNonce = EncryptUtil.getSignatureNonce();
        String registrationID = mySharedPreferences.getStringValue("registrationID"); //获取设备注册ID
        // Stored in fields so that apiHandler can save loginType after the reply arrives.
        this.loginType = loginType;
        this.loginValue = loginValue;

        Map<String, Object> map = new HashMap<>();
        map.put("datetime", datetime);
        map.put("signature_nonce", signatureNonce);
        map.put("action", "LoginUser");
        map.put("name", "");//姓名
        map.put("nick_name", nickName); //昵称
        map.put("gender", "");//性别
        map.put("birthday", "");//生日
        map.put("phone", "");//登录绑定的手机号
        map.put("icon", icon); //头像
        map.put("registration_id", registrationID);//设备注册ID
        // The key comes from the caller. For SMS login this puts "sms" mapped to the
        // country-code-and-phone value built in smsHandler.
        map.put(this.loginType, this.loginValue);
        String sign = EncryptUtil.getSignature(map);
        LoginDaoImpl loginDaoImpl = new LoginDaoImpl();
        Base64.decode(icon, Base64.DEFAULT);
        loginDaoImpl.postLogin(Paths.appUrl, sign, datetime, signatureNonce, "LoginUser", "", nickName, "", "", "", icon, registrationID, this.loginType, this.loginValue, apiHandler);
    }

    /**
     * 调用API接口后的消息传递
     */
    @SuppressLint("HandlerLeak")
    Handler apiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The loading dialog is closed for every reply, whether it succeeded or failed.
            DialogUtil.closeDialog(loadingDialog);
            switch (msg.what) {
                case Constants.LOGIN_REQUEST_SUCCESS: //登录成功返回
                    Log.i(TAG, "登录返回");
                    JSONObject responseJson = (JSONObject) msg.obj;
                    try {
                        // The server reports success as the string "true"; any other value shows
                        // the server's error_message instead.
                        if (responseJson.getString("success").equals("true")) {//访问成功

                            // The login flag is written before the result is parsed. If a later
                            // key is missing, the JSONException branch shows an error, but this
                            // flag and any fields already saved stay written.
                            mySharedPreferences.setBooleanValue("isLogin", true);//设置登录状态为已登录
                            mySharedPreferences.setStringValue("loginType", loginType);//保存登录方式
                            //获取用户信息
                            JSONObject resultJson = (JSONObject) responseJson.getJSONArray("result").get(0);
                            Log.i("LoginActivity", "resultJson已获取");
                            String userId = resultJson.getString("user_id");//用户ID
                            Log.i("LoginActivity", "userId为：" + userId);
                            mySharedPreferences.setStringValue("loginUserId", userId);

                            String id = resultJson.getString("id");//id
                            Log.i("LoginActivity", "id为：" + id);
                            mySharedPreferences.setStringValue("loginId", id);

                            String fullName = resultJson.getString("name");//姓名
                            Log.i("LoginActivity", "name为：" + fullName);
                            mySharedPreferences.setStringValue("loginName", fullName);

                            String nickName = resultJson.getString("nick_name");//昵称
                            Log.i("LoginActivity", "nickName为：" + nickName);
                            mySharedPreferences.setStringValue("loginNickName", nickName);

                            String gender = resultJson.getString("gender");//性别
                            Log.i("LoginActivity", "gender为：" + gender);
                            mySharedPreferences.setStringValue("loginGender", gender);


                            String birthday = resultJson.getString("birthday");//生日
                            Log.i("LoginActivity", "birthday为：" + birthday);
                            mySharedPreferences.setStringValue("loginBirthday", birthday);

                            String phone = resultJson.getString("phone");//绑定的手机号
                            Log.i("LoginActivity", "phone为：" + phone);
                            mySharedPreferences.setStringValue("loginPhone", phone);


                            String icon = resultJson.getString("icon");//账号设置的头像
                            Log.i("LoginActivity", "icon为：" + icon);
                            mySharedPreferences.setStringValue("loginIcon", icon);

                            String sms = resultJson.getString("sms");//手机验证登录绑定的手机号
                            Log.i("LoginActivity", "sms为：" + sms);
                            mySharedPreferences.setStringValue("loginSms", sms);
                            // The default login value is built from the stored countryId and the
                            // current phone field text, not from the server reply. For example,
                            // with a country_plus string of "+", a countryId of 86 and phone
                            // 13800000000, it gives +8613800000000.
                            mySharedPreferences.setStringValue("loginValue", getResources().getString(R.string.country_plus) + mySharedPreferences.getStringValue("countryId") + phoneET.getText().toString().trim()); //设置登录默认值为手机验证码登录值


                            String qq = resultJson.getString("qq");//qq登录绑定的账号
                            Log.i("LoginActivity", "qq为：" + qq);
                            mySharedPreferences.setStringValue("loginQq", qq);

                            String weixin = resultJson.getString("weixin");//微信登录绑定的微信号
                            Log.i("LoginActivity", "weixin为：" + weixin);
                            mySharedPreferences.setStringValue("loginWeixin", weixin);

                            String twitter = resultJson.getString("twitter");//推特登录绑定的账号
                            Log.i("LoginActivity", "twitter为：" + twitter);
                            mySharedPreferences.setStringValue("loginTwitter", twitter);

                            String facebook = resultJson.getString("facebook");//facebook登录绑定的账号
                            Log.i("LoginActivity", "facebook为：" + facebook);
                            mySharedPreferences.setStringValue("loginFacebook", facebook);

                            // The five bound account identifiers are also stored together as one
                            // object, separate from the individual keys above.
                            LoginBindEntity loginBindEntity = new LoginBindEntity(sms, weixin, qq, twitter, facebook); //创建登录绑定账号对象
                            mySharedPreferences.setLoginBindEntity("loginBindEntity", loginBindEntity); //保存登录绑定账号信息

                            String deviceName = resultJson.getString("device_name");//设备名称
                            Log.i("LoginActivity", "deviceName为：" + deviceName);
                            mySharedPreferences.setStringValue("loginDeviceName", deviceName);

                            String deviceSecret = resultJson.getString("device_secret");//设备密钥
                            Log.i("LoginActivity", "deviceSecret已获取");
                            mySharedPreferences.setStringValue("loginDeviceSecret", deviceSecret);


                            String ddeviceNameUS = resultJson.getString("device_name_us");//虚拟设备名称
                            Log.i("LoginActivity", "ddeviceNameUS为：" + ddeviceNameUS);
                            mySharedPreferences.setStringValue("loginDeviceNameUS", ddeviceNameUS);

                            String deviceSecretUS = resultJson.getString("device_secret_us");//虚拟设备密钥
                            Log.i("LoginActivity", "deviceSecretUS已获取");
                            mySharedPreferences.setStringValue("loginDeviceSecretUS", deviceSecretUS);

                            ToastUtil.shortToast(LoginActivity.this, getResources().getString(R.string.login_success));
                            Intent intent = new Intent();
                            intent.setClass(LoginActivity.this, MainActivity.class);
                            startActivity(intent);
                            // Finishing this page after starting MainActivity means Back from the
                            // main page does not return to login.
                            finish();
                        } else {//访问获取API出错
                            String errorMessage = responseJson.getString("error_message");//错误信息
                            ToastUtil.shortToast(LoginActivity.this, errorMessage);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.shortToast(LoginActivity.this, getResources().getString(R.string.server_field_error));
                    }
                    break;
                case Constants.LOGIN_REQUEST_FAILURE: //登录请求失败
                    ToastUtil.shortToast(LoginActivity.this, getResources().getString(R.string.internet_error_text));
                    break;
                // Replies to a push user-ID update are only logged; they never change the UI.
                case Constants.PERSONAL_REQUEST_SUCCESS: //修改JPush用户ID返回
                    JSONObject jPushUserIDObject = (JSONObject) msg.obj;
                    try {
                        if (jPushUserIDObject.getString("success").equals("true")) {//修改JPush用户ID成功
                            Log.d(TAG, "修改JPush用户ID成功！");
                        } else {//获取API出错
                            String errorMessage = jPushUserIDObject.getString("error_message");//错误信息
                            Log.d(TAG, errorMessage);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case Constants.PERSONAL_REQUEST_FAILURE: //修改JPush用户ID请求失败
                    Log.d(TAG, "修改JPush用户ID失败！");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * This is the callback for mobQuickHandler. Returning false passes every message, including
     * the 1, 2 and 3 codes from platformActionListener, on to the Handler's own handleMessage.
     */
    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    private MyCountDownTimer myCountDownTimer;    //复写 CountDownTimer 类的 onTick, onFinish方法，来实现倒计时验证码

    /**
     * Each tick shows the whole seconds left and keeps the button unclickable. When it ends, the
     * button shows the regain text and can be clicked again.
     */
    private class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long l) {
            getValidatecodeTV.setClickable(false);
            // Integer division drops the fraction, so 59,999 ms left shows as 59.
            getValidatecodeTV.setText(l / 1000 + "");
        }

        @Override
        public void onFinish() {
            getValidatecodeTV.setText(getResources().getString(R.string.login_regain_validatecode));
            getValidatecodeTV.setClickable(true);
        }
    }


    /**
     * 处理监听的单击事件
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.rl_login_country:
                handleCountry();
                break;
            case R.id.tv_login_privacy:
                handlePrivacy();
                break;
            case R.id.tv_login_server:
                handlePrivacy();
                break;
            case R.id.tv_login_validatecode_get:
                handleGetValidatecode();
                break;
            case R.id.tv_login_submit:
                handleSubmit();
                break;
        }
    }

    private Platform currentPf;

    /**
     * Only callbacks for the user-info action are forwarded, with code 3 for complete, 2 for error
     * and 1 for cancel. Every callback closes the loading dialog, and every error is logged
     * whatever the action.
     */
    PlatformActionListener platformActionListener = new PlatformActionListener() {
        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            DialogUtil.closeDialog(loadingDialog);
            if (i == Platform.ACTION_USER_INFOR) { //用户信息
                Message msg = new Message();
                msg.what = 3; //授权完成
                msg.arg2 = i;
                msg.obj = new Object[]{platform.getName(), hashMap};
                mobQuickHandler.sendMessage(msg);
            }
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            DialogUtil.closeDialog(loadingDialog);
            if (i == Platform.ACTION_USER_INFOR) {
                Message msg = new Message();
                msg.what = 2; //授权出错
                msg.arg2 = i;
                msg.obj = throwable;
                mobQuickHandler.sendMessage(msg);
            }
            throwable.printStackTrace();
            Log.w(TAG, throwable.toString());
        }

        @Override
        public void onCancel(Platform platform, int i) {
            DialogUtil.closeDialog(loadingDialog);
            if (i == Platform.ACTION_USER_INFOR) { //用户信息
                Message msg = new Message();
                msg.what = 1; //授权取消
                msg.arg2 = i;
                msg.obj = platform;
                mobQuickHandler.sendMessage(msg);
            }
        }
    };

    /**
     * 控制edittext提示文字显示和隐藏的焦点改变回调监听器
     */
    private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            switch (view.getId()) {
                case R.id.et_login_phone_content:
                    setHintEt(phoneET, b);
                    break;
                case R.id.et_login_validatecode_content:
                    setHintEt(validatecodeET, b);
                    break;
            }
        }
    };

    /**
     * 设置EditText提示文字隐藏和显示
     */
    private void setHintEt(EditText view, boolean hasFocus) {
        // On focus, the hint is saved into the view's tag before being cleared. On losing focus,
        // it is read back from that tag, so a focus loss always needs an earlier focus gain on the
        // same view.
        if (hasFocus) {
            view.setTag(view.getHint().toString());
            view.setHint("");
        } else {
            view.setHint(view.getTag().toString());
        }
    }

    /**
     * 点击屏幕，控制输入法隐藏
     */
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // The layout has to be made focusable first; requestFocus then takes focus from the
            // fields, which also restores their hints through onFocusChangeListener.
            loginMainLL.setFocusable(true);
            loginMainLL.setFocusableInTouchMode(true);
            loginMainLL.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            // Returning false leaves the touch unconsumed, so other views still receive it.
            return false;
        }
    };

    private void clearTimer() {
        if (myCountDownTimer != null) {
            myCountDownTimer.cancel();
            // Nulling the field makes the next code request build a fresh timer rather than
            // restart a cancelled one.
            myCountDownTimer = null;
        }
    }


    @SuppressLint("HandlerLeak")
    Handler smsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // SMSSDK passes the event in arg1, the result in arg2 and the payload or Throwable in
            // obj.
            int event = msg.arg1;
            int result = msg.arg2;
            Object data = msg.obj;
            Log.e(TAG, "event=" + event + "-----------result=" + result + "-----------data=" + data);
            // A code that was sent keeps the resend countdown running.
            if (result != SMSSDK.RESULT_COMPLETE || event != SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                if (myCountDownTimer != null) {
                    // onFinish is called by hand because cancel alone does not run it. This puts
                    // back the regain text and makes the button clickable before the timer is
                    // dropped.
                    myCountDownTimer.onFinish();
                }
                clearTimer();
            }
            if (result == SMSSDK.RESULT_COMPLETE) {
                System.out.println("--------result" + event);
                //回调完成
                if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {//验证码验证成功后，提交用户信息
                    loginType = "sms";
                    String countryId = countryTV.getText().toString().trim();
                    String phone = phoneET.getText().toString().trim();
                    // The first character of the shown country code is dropped and a dash joins it
                    // to the phone. For example, a text of "+86" and phone 13800000000 give
                    // 86-13800000000.
                    String loginValue = countryId.substring(1) + "-" + phone;
                    postLogin(loginType, loginValue, "", "");
                } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) { //获取验证码成功
                    DialogUtil.closeDialog(loadingDialog);
                    ToastUtil.shortToast(LoginActivity.this, getResources().getString(R.string.sms_send_success));
                }
            } else {//回调失败

                DialogUtil.closeDialog(loadingDialog);
                try {
                    ((Throwable) data).printStackTrace();
                    Throwable throwable = (Throwable) data;
                    // The failure message is parsed as JSON and its detail field is shown. If the
                    // message is not JSON, or obj is not a Throwable, the exception is caught and
                    // logged, and no toast is shown.
                    JSONObject object = new JSONObject(throwable.getMessage());
                    String des = object.optString("detail");
                    object.optInt("status");
                    if (!TextUtils.isEmpty(des)) {
                        ToastUtil.shortToast(LoginActivity.this, des);
                        // This return skips the unregister call below, so the handler stays
                        // registered after a failure that has a detail message.
                        return;
                    }
                } catch (Exception e) {
                    SMSLog.getInstance().w(e);
                }

            }
            // Reached after every success, and after failures without a detail message; the next
            // request registers the handler again.
            MobSmsUtil.unregisterEventHandler();
        }
    };
}

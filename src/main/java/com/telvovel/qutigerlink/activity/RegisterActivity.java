/*
 * Drives sign-up by phone number or email address with a verification code and password, then
 * stores the returned profile and opens MainActivity. Phone codes are requested and checked
 * through MobSmsUtil, whose events arrive on smsHandler. Email checks, email code requests and
 * both registration calls go through DAO classes that report on apiHandler. Each step starts the
 * next from inside those handlers: code verified, then existence check, then registration. The
 * fields isEmail, loginValue, sms, loginPaswsword and loginType carry state between steps, and
 * myCountDownTimer limits how often a code can be requested.
 */
package com.telvovel.qutigerlink.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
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
import com.telvovel.qutigerlink.custom.CustomTitleBar.TitleOnClickListener;
import com.telvovel.qutigerlink.daoimpl.CheckEmailExistDaoImpl;
import com.telvovel.qutigerlink.daoimpl.CheckPhoneExistDaoImpl;
import com.telvovel.qutigerlink.daoimpl.EmailRegisterDaoImpl;
import com.telvovel.qutigerlink.daoimpl.GetEmailCodeDaoImpl;
import com.telvovel.qutigerlink.daoimpl.RegisterDaoImpl;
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
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Handler.Callback only for mobQuickHandler; all clickable views except the title bar
 * route through onClick.
 */
public class RegisterActivity extends Activity implements OnClickListener, Callback{

	private final String TAG = RegisterActivity.class.getSimpleName();
	/**
	 * Counts down the 60-second wait before another code can be requested; clearTimer sets it to
	 * null, so every start site rebuilds it when it is missing.
	 */
	private MyCountDownTimer myCountDownTimer;
	private Dialog loadingDialog;               //对话框
	/**
	 * Must equal the number of fields that share mTextWatcher (phone, code, password); when
	 * mEditTextHaveInputCount reaches this value the form counts as full.
	 */
	private final int EDITTEXT_AMOUNT = 3; 		//输入框总数
	/**
	 * Runs on the main looper with this activity as its callback; only platformActionListener
	 * posts to it.
	 */
	private Handler mobQuickHandler;
	private MySharedPreferences mySharedPreferences;

	private TextView countryTV; 
	private CheckBox agreeCB;
	private EditText phoneET, validatecodeET, passwordET; 
	private TextView getValidatecodeTV, registeTV,serverTV,privacyTV,countryNameTV;
	private RelativeLayout countryRL;
	private CustomTitleBar customTitleBar;
	TitleOnClickListener titleOnClickListener = new TitleOnClickListener() {
		@Override
		public void onRightClick() {}

		@Override
		public void onMiddleClick() {}

		@Override
		public void onLeftClick() {
			finish();
		}
	};
	/**
	 * Set only when a code is requested, so handleSubmit follows the email or SMS path chosen at
	 * that moment, even if the field has been edited since.
	 */
	private boolean isEmail = false;

	private LinearLayout registerMainLL;
	/**
	 * emailValue is the address used for the email code request; sms is the verified phone key in
	 * the form dial code, dash, number, which checkPhone and register both use.
	 */
	private String emailValue, passwordValue, sms,loginValue;
	/**
	 * Either "email" or "sms"; saved to preferences on a successful registration and passed to
	 * register as the third-party type.
	 */
	private String loginType;

	/**
	 * The submit button is enabled only while both flags are true; isAgree starts true, so filling
	 * all three fields enables submit until the box is unchecked.
	 */
	private boolean isAgree = true, isFullWrite = false;
	/**
	 * Number of watched fields counted as non-empty, adjusted by mTextWatcher as fields go from
	 * empty to filled and back.
	 */
	private int mEditTextHaveInputCount = 0;
	/**
	 * Raw password captured when the SMS code is confirmed; register salts and hashes it before
	 * sending.
	 */
	private String loginPaswsword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_register);
		MyApplication.setStatusBar(this);
		initView();
		initData();
	}

	private TextWatcher mTextWatcher;  
	private void initView(){
		MyApplication.addActivity(this);
		privacyTV = (TextView) findViewById(R.id.tv_register_privacy);
		serverTV = (TextView) findViewById(R.id.tv_register_server);
		countryTV = (TextView) findViewById(R.id.tv_register_country_content);
		countryNameTV = (TextView) findViewById(R.id.tv_register_country_title);
		agreeCB = (CheckBox) findViewById(R.id.cb_register_agree_privacy);
		registeTV = (TextView) findViewById(R.id.tv_register_submit);
		phoneET = (EditText) findViewById(R.id.et_register_phone_content);
		validatecodeET = (EditText) findViewById(R.id.et_register_validatecode_content);
		countryRL = (RelativeLayout) findViewById(R.id.rl_register_country);
		passwordET = (EditText) findViewById(R.id.et_register_password_content);
		registerMainLL = (LinearLayout) findViewById(R.id.ll_register_main);
		customTitleBar = (CustomTitleBar) findViewById(R.id.ctb_register);
		getValidatecodeTV = (TextView) findViewById(R.id.tv_register_validatecode_get);

		// Touching empty space on the form hides the keyboard and takes focus away from the
		// inputs.
		registerMainLL.setOnTouchListener(onTouchListener);
		// The three inputs share one focus listener that blanks their hint while focused.
		validatecodeET.setOnFocusChangeListener(onFocusChangeListener);
		phoneET.setOnFocusChangeListener(onFocusChangeListener);
		passwordET.setOnFocusChangeListener(onFocusChangeListener);

		countryRL.setOnClickListener(this);
		customTitleBar.setOnTitleClickListener(titleOnClickListener);
		getValidatecodeTV.setOnClickListener(this);
		privacyTV.setOnClickListener(this);
		serverTV.setOnClickListener(this);
		registeTV.setOnClickListener(this);
		agreeCB.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton checkBox, boolean state) {
				isAgree = state;

				// Recomputes the button state from both conditions, so unchecking the box disables
				// submit even when all fields are filled.
				if(isAgree && isFullWrite)
				{
					//有勾选登录按钮可点击
					registeTV.setBackground(getResources().getDrawable(R.drawable.bg_personal_logout));
					registeTV.setEnabled(true);

				}else
				{
					registeTV.setBackground(getResources().getDrawable(R.drawable.bg_login_submit_untouchble));
					registeTV.setEnabled(false);
				}
			}
		});
		// Shared by all three inputs, it tracks how many are non-empty without knowing which field
		// changed.
		mTextWatcher = new TextWatcher() {  

			@Override  
			public void beforeTextChanged(CharSequence s, int start, int count,  
					int after) {  

				// Here s is the text before the edit, so an empty s means this field is about to
				// get its first characters. For example, typing into phone, code and password in
				// turn moves the count 0, 1, 2, 3, and the third edit enables submit if the box is
				// checked.
				if (TextUtils.isEmpty(s)) {  
					mEditTextHaveInputCount ++;  
					if (mEditTextHaveInputCount == EDITTEXT_AMOUNT) {  
						//全部编辑框有值
						isFullWrite  = true;

						if(isAgree)
						{
							//有勾选登录按钮可点击
							registeTV.setBackground(getResources().getDrawable(R.drawable.bg_personal_logout));
							registeTV.setEnabled(true);
						}
					}  
				} 
			}  

			@Override  
			public void onTextChanged(CharSequence s, int start, int before,  
					int count) { 
				// Here s is the text after the edit, so an empty s means the field was just
				// cleared. The count drops and submit is disabled at once, whatever the checkbox
				// state.
				if (TextUtils.isEmpty(s)) { 	
					mEditTextHaveInputCount --;   
					isFullWrite  = false;
					//编辑框有清空
					registeTV.setBackground(getResources().getDrawable(R.drawable.bg_login_submit_untouchble));
					registeTV.setEnabled(false);
				}
			}  

			@Override  
			public void afterTextChanged(Editable s) {  

			}  

		};  

		phoneET.addTextChangedListener(mTextWatcher);  
		passwordET.addTextChangedListener(mTextWatcher);  
		validatecodeET.addTextChangedListener(mTextWatcher);  
	}

	private void initData() {
		// Resets the stored country to the default each time the page is created; onResume then
		// shows whatever is stored, including a later choice made in CountryPageActivity.
		mySharedPreferences = MySharedPreferences.getInstance(this);
		mySharedPreferences.setStringValue("countryId", getResources().getString(R.string.default_country_id));
		mobQuickHandler = new Handler(Looper.getMainLooper(), this);
		// 60000 ms with a 1000 ms tick gives a 60-second resend wait.
		myCountDownTimer = new MyCountDownTimer(60000,1000);
	}

	private class MyCountDownTimer extends CountDownTimer{

		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		} 

		@Override
		public void onTick(long millisUntilFinished) {
			// The label also serves as the countdown display and stays unclickable until onFinish.
			// For example, 42300 ms remaining shows "42".
			getValidatecodeTV.setClickable(false);
			getValidatecodeTV.setText(millisUntilFinished / 1000 + "");
		}

		@Override
		public void onFinish() {
			getValidatecodeTV.setText(getResources().getString(R.string.login_regain_validatecode));
			getValidatecodeTV.setClickable(true);

		}
	}

	/**
	 * On focus the hint is stored in the view's tag and blanked; on blur it is read back from the
	 * tag. Focus must therefore be gained before it is lost for the tag to hold the hint.
	 */
	private void setHintEt(EditText et, boolean hasFocus){
		if(hasFocus){
			et.setTag(et.getHint().toString());
			et.setHint("");  
		}else{
			et.setHint(et.getTag().toString());
		}
	}

	private OnFocusChangeListener onFocusChangeListener = new OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			switch (v.getId()) {
			case R.id.et_register_phone_content:
				setHintEt(phoneET, hasFocus);
				break;
			case R.id.et_register_validatecode_content:
				setHintEt(validatecodeET, hasFocus);
				break;
			case R.id.et_register_password_content:
				setHintEt(passwordET, hasFocus);
				break;
			default:
				break;
			}
		}
	};

	//获取国家区号
	@Override
	protected void onResume() {
		super.onResume();
		// Runs again after returning from CountryPageActivity, so the dial code and country name
		// shown match the stored selection.
		SetUiUtil.setCountryId(this, mySharedPreferences, countryTV, countryNameTV);
	}

	//隐藏软键盘点击事件
	private OnTouchListener onTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Making the layout focusable and requesting focus pulls focus off the inputs, which
			// also restores their hints.
			registerMainLL.setFocusable(true);
			registerMainLL.setFocusableInTouchMode(true);
			registerMainLL.requestFocus();
			InputMethodManager imm = (InputMethodManager) 
					getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0); 
			// Returning false leaves the touch unconsumed, so other listeners still receive it.
			return false;
		}
	};

	private void handleCountry(){
		Intent intent = new Intent();
		intent.setClass(this, CountryPageActivity.class);
		startActivity(intent);
	}


	private void handleGetValidatecode(){
		//调用sdk发送短信验证码
		if(NetHelper.IsHaveInternet(this)){	
			// The visible dial-code text is what goes to the SMS SDK as the country code.
			String countryId = countryTV.getText().toString();
			loginValue = phoneET.getText().toString();
			// If judgePhoneEmpty returns true, nothing is sent and the countdown does not start.
			if(AccountJudgeUtil.judgePhoneEmpty(this,loginValue)) return;
			// Any "@" switches to the email flow, and the address must also pass isEmail before
			// anything is sent.
			if(loginValue.contains("@")) // 输入的是否是邮箱 
			{
				emailValue = phoneET.getText().toString();
				if(!AccountJudgeUtil.isEmail(this, emailValue)) return;
				isEmail = true;
				loadingDialog = DialogUtil.createLoadingDialog(this);
				// clearTimer leaves this field null after a failure, so the timer is rebuilt
				// before it starts.
				if (myCountDownTimer==null) {
					myCountDownTimer = new MyCountDownTimer(60000, 1000);
				}
				// The countdown starts before the existence check returns; apiHandler resets it if
				// the address is already registered.
				myCountDownTimer.start();
				// The email code is requested only after checkEmail reports the address unused;
				// see the CHECK_EMAIL_EXIST_SUCCESS case in apiHandler.
				checkEmail(emailValue); 
			}else
			{
				isEmail = false;
				loadingDialog = DialogUtil.createLoadingDialog(this);
				if (myCountDownTimer==null) {
					myCountDownTimer = new MyCountDownTimer(60000, 1000);
				}
				myCountDownTimer.start();
				// smsHandler is registered before asking for the code so the SDK's result event
				// reaches it; smsHandler unregisters itself when done.
				MobSmsUtil.registerEventHandler(smsHandler);
				MobSmsUtil.getVerificationCode(countryId, loginValue);

			}		
		}else{
			ToastUtil.shortToast(this, getResources().getString(R.string.internet_error_text));
		}
	}

	private void handleSubmit(){
		if(NetHelper.IsHaveInternet(this)){
			loginValue = phoneET.getText().toString();
			String validatecodeValue = validatecodeET.getText().toString();
			passwordValue = passwordET.getText().toString();
			// The checks short-circuit, so only the first empty field is reported.
			if(AccountJudgeUtil.judgePhoneEmpty(this, loginValue)
					||AccountJudgeUtil.judgeValidateCodeEmpty(this, validatecodeValue)
					||AccountJudgeUtil.judgePasswordEmpty(this, passwordValue)){
				return ;
			}
			// The dialog stays up until a handler closes it: apiHandler on the email path, and
			// smsHandler or a later apiHandler message on the phone path.
			loadingDialog = DialogUtil.createLoadingDialog(this);
			if(isEmail) // 如果是邮箱登录
			{
				loginType = "email";
				// Email registration sends the typed code to the server together with the account
				// details; the app does no separate verification step for it.
				emailRegister(loginValue,validatecodeValue,passwordValue);
			}else // 手机号码登录
			{
				String countryId = countryTV.getText().toString();
				MobSmsUtil.registerEventHandler(smsHandler);
				// The SMS SDK checks the code. A successful EVENT_SUBMIT_VERIFICATION_CODE in
				// smsHandler continues with checkPhone and then register.
				MobSmsUtil.submitVerificationCode(countryId, loginValue, validatecodeValue);
			}
		}else{
			ToastUtil.shortToast(this, getResources().getString(R.string.internet_error_text));
		}		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_register_country:
			handleCountry();
			break;
		case R.id.tv_register_validatecode_get:
			handleGetValidatecode();
			break;
		case R.id.tv_register_submit:
			handleSubmit();
			break;
		case R.id.tv_register_privacy:
			handlePrivacy();
			break;
		// The service-terms link opens the same PrivacyActivity as the privacy link.
		case R.id.tv_register_server:
			handlePrivacy();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {

		return false;
	}


	//取消并清除计时器
	private void clearTimer(){
		// CountDownTimer.cancel stops further ticks but does not run onFinish, so callers invoke
		// onFinish first when the label must be restored.
		if(myCountDownTimer!=null){
			myCountDownTimer.cancel();
			myCountDownTimer = null;
		}
	}
	private void handlePrivacy(){
		Intent intent = new Intent();
		intent.setClass(this, PrivacyActivity.class);
		startActivity(intent);
	}


	@SuppressLint("HandlerLeak")
	Handler smsHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int event = msg.arg1;
			int result = msg.arg2;
			Object data = msg.obj;

			Log.e(TAG, "event="+event+"-----------result="+result+"-----------data="+data);

			// A code that was sent keeps the resend countdown running.
			if (result != SMSSDK.RESULT_COMPLETE || event != SMSSDK.EVENT_GET_VERIFICATION_CODE) {
				if (myCountDownTimer!=null) {
					myCountDownTimer.onFinish();
				}
				clearTimer();
			}
			if (result == SMSSDK.RESULT_COMPLETE) {
				if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
					//输入验证码正确
					String countryId = countryTV.getText().toString();
					// Builds the phone key by dropping the first character of the dial-code text;
					// for example "+86" and "5550100" give "86-5550100".
					sms = countryId.substring(1) + "-" + phoneET.getText().toString();
					loginPaswsword = passwordET.getText().toString();
					loginType = "sms";
					//请求后台是否已经注册
					checkPhone(sms);	
				}else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
					//获得验证码成功
					DialogUtil.closeDialog(loadingDialog);
					ToastUtil.shortToast(RegisterActivity.this, getResources().getString(R.string.sms_send_success));
				}

			} else {
				DialogUtil.closeDialog(loadingDialog);
				// On failure obj is treated as a Throwable whose message is parsed as JSON. A
				// non-empty "detail" is shown and the method returns early, skipping
				// unregisterEventHandler; anything unparseable is only logged.
				try {
					((Throwable) data).printStackTrace();
					Throwable throwable = (Throwable) data;
					// 获得验证码失败的错误提示
					JSONObject object = new JSONObject(throwable.getMessage());
					String des = object.optString("detail");// 错误描述
					object.optInt("status");// 错误代码
					if (!TextUtils.isEmpty(des)) {
						ToastUtil.shortToast(RegisterActivity.this, des);
						return;
					}
				} catch (Exception e) {
					//无法解析的异常
					SMSLog.getInstance().w(e);
				}
			}
			// Reached after success and after unparseable errors; handleGetValidatecode and
			// handleSubmit register the handler again before each new SDK request.
			MobSmsUtil.unregisterEventHandler();
		};
	};

	//检查手机号码是否已注册
	private void checkPhone(String phone){
		// The signature covers the datetime, a fresh nonce, the action name and the phone key. The
		// DAO sends the same values alongside it, so any change must be made in both places.
		String dateTime = EncryptUtil.getDatetime();
		String signatureNonce = EncryptUtil.getSignatureNonce();
		Map<String, Object> signatureMap = new HashMap<String, Object>();
		signatureMap.put("datetime", dateTime);
		signatureMap.put("signature_nonce", signatureNonce);
		signatureMap.put("action", "ExistSMS");
		signatureMap.put("sms", phone);
		String signature = EncryptUtil.getSignature(signatureMap);
		CheckPhoneExistDaoImpl checkDao = new CheckPhoneExistDaoImpl();
		// The reply reaches apiHandler under the CHECK_PHONE_EXIST cases.
		checkDao.checkPhoneExist(Paths.appUrl, signature, dateTime, signatureNonce, 
				"ExistSMS", phone, apiHandler);		
	}
	//检查邮箱有没有注册
	private void checkEmail(String email)
	{
		String dateTime = EncryptUtil.getDatetime();
		String signatureNonce = EncryptUtil.getSignatureNonce();
		Map<String, Object> signatureMap = new HashMap<String, Object>();
		signatureMap.put("datetime", dateTime);
		signatureMap.put("signature_nonce", signatureNonce);
		signatureMap.put("action", "ExistEmail");
		signatureMap.put("email", email);
		String signature = EncryptUtil.getSignature(signatureMap);
		CheckEmailExistDaoImpl checkDao = new CheckEmailExistDaoImpl();
		// The reply reaches apiHandler under the CHECK_EMAIL_EXIST cases.
		checkDao.checkEmailExist(Paths.appUrl, signature, dateTime, signatureNonce, 
				"ExistEmail", email, apiHandler);	
	}
	//通过邮箱获取验证码
	private void getEmailValidatecode(String email)
	{

		String dateTime = EncryptUtil.getDatetime();
		String signatureNonce = EncryptUtil.getSignatureNonce();
		Map<String, Object> signatureMap = new HashMap<String, Object>();
		signatureMap.put("datetime", dateTime);
		signatureMap.put("signature_nonce", signatureNonce);
		signatureMap.put("action", "GetEmailCode");
		signatureMap.put("email", email);
		String chinese = "0";
		// The flag is "1" only when the default locale is exactly Locale.CHINA; other Chinese
		// locales send "0".
		boolean isChinese = (Locale.getDefault().equals(Locale.CHINA))? true : false;
		if(isChinese)
		{
			chinese = "1";
		}
		signatureMap.put("chinese", chinese);
		String signature = EncryptUtil.getSignature(signatureMap);
		GetEmailCodeDaoImpl getDao = new GetEmailCodeDaoImpl();
		// The reply reaches apiHandler under the GET_EMAIL_EXIST cases.
		getDao.getEmailCode(Paths.appUrl, signature, dateTime, signatureNonce, 
				"GetEmailCode", email, chinese, apiHandler);	
	}
	//手机注册
	private void register(String type, String phone, String password){
		// The typed password is not sent. A fixed prefix, "&" and the password are joined and
		// MD5-hashed, and that hash is both signed and posted.
		String signature_password = "PASSWORD_SALT_PLACEHOLDER" + "&" +password;
		password = EncryptUtil.md5(signature_password);
		String dateTime = EncryptUtil.getDatetime();
		String signatureNonce = EncryptUtil.getSignatureNonce();
		// registrationID is read from preferences and sent with the new account.
		String registrationID = mySharedPreferences.getStringValue("registrationID");
		Map<String, Object> signatureMap = new HashMap<String, Object>();
		signatureMap.put("datetime", dateTime);
		signatureMap.put("signature_nonce", signatureNonce);
		signatureMap.put("action", "LoginThirdParty");
		signatureMap.put("name", "");
		signatureMap.put("nick_name", "");
		signatureMap.put("gender", "");
		signatureMap.put("birthday", "");
		signatureMap.put("phone", phone);
		signatureMap.put("password", password);
		// The phone key doubles as the third-party id, with the type taken from loginType, so
		// phone accounts are created through the LoginThirdParty action.
		signatureMap.put("thirdParty_id", phone);
		signatureMap.put("thirdParty_type", type);
		signatureMap.put("registration_id", registrationID);
		signatureMap.put("icon", "");
		String signature = EncryptUtil.getSignature(signatureMap);
		String qq = "";
		RegisterDaoImpl registerDao = new RegisterDaoImpl();
		byte[] decodberPic = Base64.decode(qq, Base64.DEFAULT);
		// The empty strings fill name, nick name, gender, birthday and icon, matching the empty
		// values in the signed map; the order must match postRegister's parameters.
		registerDao.postRegister(Paths.appUrl, signature, dateTime, 
				signatureNonce, "LoginThirdParty", "", "", "", "",
				phone, password, "", registrationID, 
				type, phone, apiHandler);


	}
	// 邮箱注册
	private void emailRegister(String email, String code,String password) {
		// Same salted MD5 as register, so both account types send the same hash format.
		String signature_password = "PASSWORD_SALT_PLACEHOLDER" + "&" +password;
		password = EncryptUtil.md5(signature_password);
		String dateTime = EncryptUtil.getDatetime();
		String signatureNonce = EncryptUtil.getSignatureNonce();
		String registrationID = mySharedPreferences.getStringValue("registrationID");
		Map<String, Object> signatureMap = new HashMap<String, Object>();
		signatureMap.put("datetime", dateTime);
		signatureMap.put("signature_nonce", signatureNonce);
		signatureMap.put("action", "RegistEmail");
		signatureMap.put("name", "");
		signatureMap.put("nick_name", "");
		signatureMap.put("gender", "");
		signatureMap.put("birthday", "");
		signatureMap.put("email", email);
		signatureMap.put("code", code);
		signatureMap.put("password", password);
		signatureMap.put("registration_id", registrationID);
		signatureMap.put("icon", "");
		String region;
		// 获取当前所在时区
		TimeZone tz = TimeZone.getDefault();
		// 获取代表当前默认时区信息的TimeZone类型显示名称
		String zoneName = tz.getDisplayName(false, TimeZone.SHORT);
		// 获取TimeZone对象所代表的时区名称
		String strTz = tz.getID();
		// Region is "cn-shanghai" only when the short display name is "GMT+08:00" and the zone id
		// is "Asia/Shanghai". Any other zone, including other UTC+8 zones, gives "us-west-1".
		if("GMT+08:00".equals(zoneName) && "Asia/Shanghai".equals(strTz))
		{
			region = "cn-shanghai";
		}else
		{
			region = "us-west-1";
		}

		// The region is part of both the signature and the posted fields.
		signatureMap.put("region", region);
		String signature = EncryptUtil.getSignature(signatureMap);
		EmailRegisterDaoImpl emailRegisterDao = new EmailRegisterDaoImpl();
		emailRegisterDao.postRegister(Paths.appUrl, signature, dateTime, 
				signatureNonce, "RegistEmail", "", "", "", "",
				email, password, "", registrationID, 
				code, region, apiHandler);

	}
	@SuppressLint("HandlerLeak")
	Handler apiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			JSONObject object;
			DialogUtil.closeDialog(loadingDialog);
			switch (msg.what) {
			case Constants.GET_EMAIL_EXIST_SUCCESS:  // 获取邮箱验证码成功
				Log.i(TAG, "获取邮箱验证码返回的值-->>"+msg.obj);
				DialogUtil.closeDialog(loadingDialog);
				object = (JSONObject) msg.obj;
				try {
					// Only the string "true" counts as success. A missing "success" key throws
					// JSONException and shows the server error toast.
					if(object.getString("success").equals("true")){
						ToastUtil.shortToast(RegisterActivity.this, getResources().getString(R.string.get_email_success));
					}else
					{
						ToastUtil.shortToast(RegisterActivity.this, getResources().getString(R.string.get_email_failure));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.shortToast(RegisterActivity.this, getResources().getString(R.string.server_field_error));
				}
				break;
			case Constants.GET_EMAIL_EXIST_FAILURE:  // 获取邮箱验证失败
				ToastUtil.shortToast(RegisterActivity.this, getResources().getString(R.string.internet_error_text));
				break;
			case Constants.CHECK_EMAIL_EXIST_SUCCESS:  // 检查邮箱是否已经注册返回的结果
				Log.i(TAG, "检查邮箱是否已经注册返回的值-->>"+msg.obj);
				object = (JSONObject) msg.obj;
				try {
					// Here "true" means the address is already registered, so the countdown is
					// ended and reset; otherwise the email code request follows.
					if(object.getString("success").equals("true")){
						ToastUtil.shortToast(RegisterActivity.this, getResources().getString(R.string.email_is_exist));
						if (myCountDownTimer!=null) {
							myCountDownTimer.onFinish();
						}
						clearTimer();
					}else
					{
						// 邮箱没有注册，接着获取验证码
						getEmailValidatecode(emailValue);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.shortToast(RegisterActivity.this, getResources().getString(R.string.server_field_error));
				}
				break;
			case Constants.CHECK_EMAIL_EXIST_FAILURE:  // 检查邮箱是否已经注册失败
				ToastUtil.shortToast(RegisterActivity.this, getResources().getString(R.string.internet_error_text));
				break;
			case Constants.CHECK_PHONE_EXIST_SUCCESS://检查手机号码是否注册
				Log.i(TAG, "检查手机号码是否已经注册返回的值-->>"+msg.obj);
				//如果success为true表示已经注册
				object = (JSONObject) msg.obj;
				try {
					// An unused number goes on to register with the phone key and password saved
					// when the code was verified.
					if(object.getString("success").equals("true")){
						ToastUtil.shortToast(RegisterActivity.this, getResources().getString(R.string.phone_is_exist));
					}else{
						register(loginType,sms,loginPaswsword);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.shortToast(RegisterActivity.this, getResources().getString(R.string.server_field_error));
				}
				break;
			case Constants.CHECK_PHONE_EXIST_FAILURE://检查手机号码是否注册失败
				ToastUtil.shortToast(RegisterActivity.this, getResources().getString(R.string.internet_error_text));
				break;
			case Constants.REGISTER_REQUEST_SUCCESS://third_party注册成功
				object = (JSONObject) msg.obj;
				try {
					if(object.getString("success").equals("true")){
						// Marks the user as logged in and copies each profile field from the first
						// element of "result" into preferences. A missing key throws before
						// MainActivity opens, leaving any earlier keys already written.
						mySharedPreferences.setBooleanValue("isLogin", true);
						mySharedPreferences.setStringValue("loginType", loginType);
						JSONObject resultJson = (JSONObject) object.getJSONArray("result").get(0);
						String userId = resultJson.getString("user_id");
						Log.i(TAG, "userId为："+userId);
						mySharedPreferences.setStringValue("loginUserId", userId);
						String id = resultJson.getString("id");
						Log.i(TAG, "id为："+id);
						mySharedPreferences.setStringValue("loginId", id);
						String name = resultJson.getString("name");
						Log.i(TAG, "name为："+name);
						mySharedPreferences.setStringValue("loginName", name);
						String nickName = resultJson.getString("nick_name");
						Log.i(TAG, "nickName为："+nickName);
						mySharedPreferences.setStringValue("loginNickName", nickName);
						String gender = resultJson.getString("gender");
						Log.i(TAG, "gender为："+gender);
						mySharedPreferences.setStringValue("loginGender", gender);
						String birthday = resultJson.getString("birthday");
						Log.i(TAG, "birthday为："+birthday);
						mySharedPreferences.setStringValue("loginBirthday", birthday);
						String phone = resultJson.getString("phone");
						Log.i(TAG, "phone为："+phone);
						mySharedPreferences.setStringValue("loginPhone", phone);
						String icon = resultJson.getString("icon");
						Log.i(TAG, "icon为："+icon);
						mySharedPreferences.setStringValue("loginIcon", icon);
						String sms = resultJson.getString("sms");
						Log.i(TAG, "sms为："+sms);
						mySharedPreferences.setStringValue("loginSms", sms);
						// The stored login value joins the country_plus string, the stored country
						// id and the raw input, for example "+", "86" and "5550100" giving
						// "+865550100".
						mySharedPreferences.setStringValue("loginValue", getResources().getString(R.string.country_plus)+mySharedPreferences.getStringValue("countryId")+loginValue);
						String qq = resultJson.getString("qq");
						Log.i(TAG, "qq为："+qq);
						mySharedPreferences.setStringValue("loginQq", qq);
						String weixin = resultJson.getString("weixin");
						Log.i(TAG, "weixin为："+weixin);
						mySharedPreferences.setStringValue("loginWeixin", weixin);
						String twitter = resultJson.getString("twitter");
						Log.i(TAG, "twitter为："+twitter);
						mySharedPreferences.setStringValue("loginTwitter", twitter);
						String facebook = resultJson.getString("facebook");
						Log.i(TAG, "facebook为："+facebook);
						mySharedPreferences.setStringValue("loginFacebook", facebook);
						// The five binding values are also stored together as one entity.
						LoginBindEntity loginBindEntity = new LoginBindEntity(sms, weixin, qq, twitter, facebook);
						mySharedPreferences.setLoginBindEntity("loginBindEntity", loginBindEntity);
						String device_name = resultJson.getString("device_name");
						Log.i(TAG, "deviceName为："+device_name);
						mySharedPreferences.setStringValue("loginDeviceName", device_name);
						String device_secret = resultJson.getString("device_secret");
						mySharedPreferences.setStringValue("loginDeviceSecret", device_secret);
						String device_nameUS = resultJson.getString("device_name_us");
						Log.i(TAG, "ddeviceNameUS为："+device_nameUS);
						mySharedPreferences.setStringValue("loginDeviceNameUS", device_nameUS);
						String device_secretUS = resultJson.getString("device_secret_us");
						mySharedPreferences.setStringValue("loginDeviceSecretUS", device_secretUS);
						ToastUtil.shortToast(RegisterActivity.this, getResources().getString(R.string.registe_success));
						Intent intent = new Intent();
						intent.setClass(RegisterActivity.this, MainActivity.class);
						startActivity(intent);
						// finish removes the registration page after MainActivity starts.
						finish();		
					}else{
						object.getString("error_message");
						ToastUtil.shortToast(RegisterActivity.this, getResources().getString(R.string.registe_failure));
						// 注册失败，计时器取消
						clearTimer();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.shortToast(RegisterActivity.this, getResources().getString(R.string.server_field_error));
					// 服务器数据错误，计时器取消
					clearTimer();
				}
				break;
			case Constants.REGISTER_REQUEST_FAILURE://注册失败
				ToastUtil.shortToast(RegisterActivity.this, getResources().getString(R.string.internet_error_text));
				// 注册失败，计时器取消
				clearTimer();
				break;

			case Constants.REGISTER_EMAIL_SUCCESS :  // 	邮箱注册
				object = (JSONObject) msg.obj;
				try {
					// Mirrors the REGISTER_REQUEST_SUCCESS handling key for key, so any change to
					// the stored keys belongs in both cases.
					if(object.getString("success").equals("true")){
						mySharedPreferences.setBooleanValue("isLogin", true);
						mySharedPreferences.setStringValue("loginType", loginType);
						JSONObject resultJson = (JSONObject) object.getJSONArray("result").get(0);
						String userId = resultJson.getString("user_id");
						Log.i(TAG, "userId为："+userId);
						mySharedPreferences.setStringValue("loginUserId", userId);
						String id = resultJson.getString("id");
						Log.i(TAG, "id为："+id);
						mySharedPreferences.setStringValue("loginId", id);
						String name = resultJson.getString("name");
						Log.i(TAG, "name为："+name);
						mySharedPreferences.setStringValue("loginName", name);
						String nickName = resultJson.getString("nick_name");
						Log.i(TAG, "nickName为："+nickName);
						mySharedPreferences.setStringValue("loginNickName", nickName);
						String gender = resultJson.getString("gender");
						Log.i(TAG, "gender为："+gender);
						mySharedPreferences.setStringValue("loginGender", gender);
						String birthday = resultJson.getString("birthday");
						Log.i(TAG, "birthday为："+birthday);
						mySharedPreferences.setStringValue("loginBirthday", birthday);
						String phone = resultJson.getString("phone");
						Log.i(TAG, "phone为："+phone);
						mySharedPreferences.setStringValue("loginPhone", phone);
						String icon = resultJson.getString("icon");
						Log.i(TAG, "icon为："+icon);
						mySharedPreferences.setStringValue("loginIcon", icon);
						String sms = resultJson.getString("sms");
						Log.i(TAG, "sms为："+sms);
						mySharedPreferences.setStringValue("loginSms", sms);
						mySharedPreferences.setStringValue("loginValue", getResources().getString(R.string.country_plus)+mySharedPreferences.getStringValue("countryId")+loginValue);
						String qq = resultJson.getString("qq");
						Log.i(TAG, "qq为："+qq);
						mySharedPreferences.setStringValue("loginQq", qq);
						String weixin = resultJson.getString("weixin");
						Log.i(TAG, "weixin为："+weixin);
						mySharedPreferences.setStringValue("loginWeixin", weixin);
						String twitter = resultJson.getString("twitter");
						Log.i(TAG, "twitter为："+twitter);
						mySharedPreferences.setStringValue("loginTwitter", twitter);
						String facebook = resultJson.getString("facebook");
						Log.i(TAG, "facebook为："+facebook);
						mySharedPreferences.setStringValue("loginFacebook", facebook);
						LoginBindEntity loginBindEntity = new LoginBindEntity(sms, weixin, qq, twitter, facebook);
						mySharedPreferences.setLoginBindEntity("loginBindEntity", loginBindEntity);
						String deviceName = resultJson.getString("device_name");
						Log.i(TAG, "deviceName为："+deviceName);
						mySharedPreferences.setStringValue("loginDeviceName", deviceName);
						String deviceSecret = resultJson.getString("device_secret");
						mySharedPreferences.setStringValue("loginDeviceSecret", deviceSecret);
						String deviceNameUS = resultJson.getString("device_name_us");
						Log.i(TAG, "ddeviceNameUS为："+deviceNameUS);
						mySharedPreferences.setStringValue("loginDeviceNameUS", deviceNameUS);
						String deviceSecretUS = resultJson.getString("device_secret_us");
						mySharedPreferences.setStringValue("loginDeviceSecretUS", deviceSecretUS);
						ToastUtil.shortToast(RegisterActivity.this, getResources().getString(R.string.registe_success));
						Intent intent = new Intent();
						intent.setClass(RegisterActivity.this, MainActivity.class);
						startActivity(intent);
						finish();		
					}else
					{
						// Unlike the phone case, a rejected email registration does not call
						// clearTimer, so the countdown keeps running.
						object.getString("error_message");
						ToastUtil.shortToast(RegisterActivity.this, getResources().getString(R.string.registe_failure));
					}

				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.shortToast(RegisterActivity.this, getResources().getString(R.string.server_field_error));
				}
				break;
			case Constants.REGISTER_EMAIL_FAILURE :  // 邮箱注册失败
				ToastUtil.shortToast(RegisterActivity.this, getResources().getString(R.string.internet_error_text));
				break;
			case Constants.PERSONAL_REQUEST_SUCCESS:
				JSONObject resultJson = (JSONObject) msg.obj;
				try {
					// Profile update results are only logged and do not change the screen.
					if(resultJson.getString("success").equals("true"))
					{
						Log.d(TAG, "修改JPush用户ID成功！");
					}else
					{
						String errorMessage = resultJson.getString("error_message");
						Log.d(TAG, errorMessage);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case Constants.PERSONAL_REQUEST_FAILURE:
				Log.d(TAG, "修改JPush用户ID失败！");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Forwards user-info results from a ShareSDK platform to mobQuickHandler, with what set to 1
	 * for cancel, 2 for error and 3 for success, and the action in arg2.
	 */
	PlatformActionListener platformActionListener = new PlatformActionListener() {

		@Override
		public void onError(Platform platform, int action, Throwable t) {

			DialogUtil.closeDialog(loadingDialog);
			if (action == Platform.ACTION_USER_INFOR) {
				Message msg = new Message();
				msg.what = 2;
				msg.arg2 = action;
				msg.obj = t;
				mobQuickHandler.sendMessage(msg);
			}
			t.printStackTrace();
			Log.w(TAG, t.toString());
		}

		@Override
		public void onComplete(Platform platform, int action,
				HashMap<String, Object> res) {
			DialogUtil.closeDialog(loadingDialog);
			if (action == Platform.ACTION_USER_INFOR) {
				Message msg = new Message();
				msg.what = 3;
				msg.arg2 = action;
				// obj carries the platform name and the returned user map as a two-element array.
				msg.obj = new Object[] { platform.getName(), res };
				mobQuickHandler.sendMessage(msg);
			}
		}

		@Override
		public void onCancel(Platform platform, int action) {
			DialogUtil.closeDialog(loadingDialog);
			if (action == Platform.ACTION_USER_INFOR) {
				Message msg = new Message();
				msg.what = 1;
				msg.arg2 = action;
				msg.obj = platform;
				mobQuickHandler.sendMessage(msg);
			}
		}
	};
}

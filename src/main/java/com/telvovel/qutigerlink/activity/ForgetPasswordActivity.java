/*
 * Resets a forgotten password by phone or by email. A code request either goes through MobSmsUtil,
 * whose events reach smsHandler, or makes a signed email-existence check whose reply reaches
 * apiHandler and then asks the server for an email code. On submit, the phone path first has the
 * SMS code verified, then checks that the number is registered, then sends the new password; the
 * email path sends the address, code and password in one signed call. Fields such as isEmail, sms,
 * loginPaswsword and loadingDialog carry state between these asynchronous steps, so a code must be
 * requested before submitting.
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
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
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
import com.telvovel.qutigerlink.daoimpl.CheckEmailExistDaoImpl;
import com.telvovel.qutigerlink.daoimpl.CheckPhoneExistDaoImpl;
import com.telvovel.qutigerlink.daoimpl.GetEmailCodeDaoImpl;
import com.telvovel.qutigerlink.daoimpl.ResetPswDaoImpl;
import com.telvovel.qutigerlink.daoimpl.ResetPswEmailDaoImpl;
import com.telvovel.qutigerlink.db.MySharedPreferences;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重置密码页面
 */
public class ForgetPasswordActivity extends Activity implements View.OnClickListener, Handler.Callback {

	private final String TAG = ForgetPasswordActivity.class.getSimpleName();
	/**
	 * Keeps the screen on while the page is shown, then runs initView before initData; onResume
	 * later reads the countryId preference that initData writes.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_forget_password);

		MyApplication.setStatusBar(this);

		initView();
		initData();
	}

	private CustomTitleBar customTitleBar;
	/**
	 * Only the left title button acts, and it closes the page; the right and middle clicks do
	 * nothing.
	 */
	com.telvovel.qutigerlink.custom.CustomTitleBar.TitleOnClickListener titleOnClickListener = new CustomTitleBar.TitleOnClickListener() {

		@Override
		public void onRightClick() {

		}

		@Override
		public void onMiddleClick() {

		}

		@Override
		public void onLeftClick() {
			finish();
		}
	};

	private RelativeLayout countryRL;
	private EditText phoneET, validatecodeET, passwordET;
	private TextView getValidatecodeTV, resetPasswordTV, countryTV, countryNameTV;
	private MySharedPreferences mySharedPreferences;
	/**
	 * Main-looper handler that receives the what 1, 2 and 3 messages posted by
	 * platformActionListener; the activity itself is its callback.
	 */
	private Handler mobQuickHandler;
	private LinearLayout resetPasswordMainLL;

	/**
	 * Registers the activity with MyApplication, binds the views and attaches the listeners. One
	 * shared TextWatcher on all three inputs enables the submit button only when every field holds
	 * text.
	 */
	private void initView() {
		MyApplication.addActivity(this);
		countryTV = (TextView) findViewById(R.id.tv_password_country_content);
		countryNameTV = (TextView) findViewById(R.id.tv_password_country_title);
		resetPasswordTV = (TextView) findViewById(R.id.tv_password_submit);
		phoneET = (EditText) findViewById(R.id.et_password_phone_content);
		validatecodeET = (EditText) findViewById(R.id.et_password_validatecode_content);
		countryRL = (RelativeLayout) findViewById(R.id.rl_password_country);
		passwordET = (EditText) findViewById(R.id.et_password_password_content);
		customTitleBar = (CustomTitleBar) findViewById(R.id.ctb_password);
		getValidatecodeTV = (TextView) findViewById(R.id.tv_password_validatecode_get);
		resetPasswordMainLL = (LinearLayout) findViewById(R.id.ll_password_main);

		validatecodeET.setOnFocusChangeListener(onFocusChangeListener);
		phoneET.setOnFocusChangeListener(onFocusChangeListener);
		passwordET.setOnFocusChangeListener(onFocusChangeListener);
		countryRL.setOnClickListener(this);
		customTitleBar.setOnTitleClickListener(titleOnClickListener);
		getValidatecodeTV.setOnClickListener(this);
		resetPasswordTV.setOnClickListener(this);
		resetPasswordMainLL.setOnTouchListener(onTouchListener);

		// mEditTextHaveInputCount tracks how many of the three fields are non-empty. When a field
		// goes from empty to one character, beforeTextChanged sees empty text and increments. When
		// its last character is deleted, onTextChanged sees empty text and decrements and disables
		// the button. Example: phone and code are filled, so the count is 2; typing the first
		// password character raises it to 3, which equals EDITTEXT_AMOUNT and enables submit.
		mTextWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (TextUtils.isEmpty(s)) {
					mEditTextHaveInputCount--;
					resetPasswordTV.setBackground(getResources().getDrawable(R.drawable.bg_login_submit_untouchble));
					resetPasswordTV.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				if (TextUtils.isEmpty(s)) {
					mEditTextHaveInputCount++;
					if (mEditTextHaveInputCount == EDITTEXT_AMOUNT) {
						resetPasswordTV.setBackground(getResources().getDrawable(R.drawable.bg_personal_logout));
						resetPasswordTV.setEnabled(true);
					}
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

	/**
	 * Writes the default countryId on every creation, so a country picked on an earlier visit is
	 * not kept. The timer runs 60 s with one-second ticks; handleGetValidatecode rebuilds it
	 * whenever clearTimer has set it to null.
	 */
	private void initData() {
		mySharedPreferences = MySharedPreferences.getInstance(this);
		mySharedPreferences.setStringValue("countryId", getResources().getString(R.string.default_country_id));
		mobQuickHandler = new Handler(Looper.getMainLooper(), this);
		myCountDownTimer = new MyCountDownTimer(60000, 1000);
	}

	/**
	 * Routes focus changes from the three inputs to setHintEt by view id; other ids are ignored.
	 */
	private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			switch (v.getId()) {
				case R.id.et_password_phone_content:
					setHintEt(phoneET, hasFocus);
					break;
				case R.id.et_password_validatecode_content:
					setHintEt(validatecodeET, hasFocus);
					break;
				case R.id.et_password_password_content:
					setHintEt(passwordET, hasFocus);
					break;
			}
		}
	};

	/**
	 * On focus, stashes the hint in the view's tag and clears it; on blur, restores it from the
	 * tag. The blur branch depends on an earlier focus having set the tag, and the focus branch
	 * needs a non-null hint.
	 */
	private void setHintEt(EditText editText, boolean hasFocus) {
		if (hasFocus) {
			editText.setTag(editText.getHint().toString());
			editText.setHint("");
		} else {
			editText.setHint(editText.getTag().toString());
		}
	}

	/**
	 * Rereads countryId on every resume, so a value stored while CountryPageActivity was open
	 * shows in both country views after returning.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		SetUiUtil.setCountryId(this, mySharedPreferences, countryTV, countryNameTV);
	}

	private void handleCountry() {
		Intent intent = new Intent();
		intent.setClass(ForgetPasswordActivity.this, CountryPageActivity.class);
		startActivity(intent);
	}

	/**
	 * Set only by handleGetValidatecode. handleSubmit picks the email or SMS path from this flag,
	 * not from the current field text, so it reflects the last code request.
	 */
	private boolean isEmail = false;
	private Dialog loadingDialog;
	/**
	 * Does nothing beyond the judge helper's own handling when the account is empty. Input
	 * containing '@' must also pass AccountJudgeUtil.isEmail before the existence check runs; that
	 * check then requests the email code through apiHandler.
	 */
	private void handleGetValidatecode() {
		if (NetHelper.IsHaveInternet(this)) {
			String country = countryTV.getText().toString();
			loginValue = phoneET.getText().toString();
			if (AccountJudgeUtil.judgePhoneEmpty(this, loginValue)) {

			} else {
				if (loginValue.contains("@")) {
					emailValue = phoneET.getText().toString();
					if (AccountJudgeUtil.isEmail(this, emailValue)) {
						isEmail = true;
						loadingDialog  = DialogUtil.createLoadingDialog(this);
						checkEmail(emailValue);
					}
				} else {
					// The phone path starts the resend countdown before the SMS request. The email
					// path never starts it.
					isEmail = false;
					loadingDialog  = DialogUtil.createLoadingDialog(this);
					if (myCountDownTimer == null) {
						myCountDownTimer = new MyCountDownTimer(60000, 1000);
					}
					myCountDownTimer.start();
					// The handler is registered just before each SMS call; smsHandler unregisters
					// it after handling an event.
					MobSmsUtil.registerEventHandler(smsHandler);
					MobSmsUtil.getVerificationCode(country, loginValue);
				}
			}
		} else ToastUtil.shortToast(this, getResources().getString(R.string.internet_error_text));
	}

	/**
	 * sms and loginPaswsword are filled when the SMS code is verified and read later by apiHandler
	 * once the phone-exists reply arrives. loginType is written but not read here.
	 */
	private String sms;
	private String loginPaswsword;
	private String loginType;
	private String loginValue;
	private String passwordValue;
	private String emailValue;
	/**
	 * Validates account, code and password in that order and stops at the first empty one. The
	 * loading dialog is closed by smsHandler or apiHandler when the reply arrives.
	 */
	private void handleSubmit() {
		if (NetHelper.IsHaveInternet(this)) {
			loginValue = phoneET.getText().toString();
			String validateCode = validatecodeET.getText().toString();
			passwordValue = passwordET.getText().toString();
			if (AccountJudgeUtil.judgePhoneEmpty(this, loginValue) || AccountJudgeUtil.judgeValidateCodeEmpty(this, validateCode) || AccountJudgeUtil.judgePasswordEmpty(this, passwordValue)) {

			} else {
				loadingDialog = DialogUtil.createLoadingDialog(this);
				if (isEmail) {
					loginType = "email";
					resetPasswordWithEmail(loginValue, validateCode, passwordValue);
				} else {
					String country = countryTV.getText().toString();
					// The phone path does not reset the password here; it first asks MobSmsUtil to
					// verify the code, and smsHandler continues the chain.
					MobSmsUtil.registerEventHandler(smsHandler);
					MobSmsUtil.submitVerificationCode(country, loginValue, validateCode);
				}
			}
		} else ToastUtil.shortToast(this, getResources().getString(R.string.internet_error_text));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.rl_password_country:
				handleCountry();
				break;
			case R.id.tv_password_validatecode_get:
				handleGetValidatecode();
				break;
			case R.id.tv_password_submit:
				handleSubmit();
				break;
		}
	}


	/**
	 * Returning false lets mobQuickHandler fall through to Handler's own handleMessage.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	/**
	 * Receives MobSmsUtil events: arg1 is the event, arg2 the result and obj the data or error. A
	 * verified code leads to checkPhone, and a sent code leads to a success toast. A failure shows
	 * the error's detail text when it has one.
	 */
	@SuppressLint("HandlerLeak")
	Handler smsHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			int event = msg.arg1;
			int result = msg.arg2;
			Object data = msg.obj;
			Log.e(TAG, "event="+event+"-----------result="+result+"-----------data="+data );
			// A code that was sent keeps the resend countdown running.
			if (result != SMSSDK.RESULT_COMPLETE || event != SMSSDK.EVENT_GET_VERIFICATION_CODE) {
				// Every outcome except a successful send ends the countdown. onFinish is called
				// directly because CountDownTimer.cancel does not invoke it, so the button would
				// keep the last tick's number. clearTimer then drops the timer so the next request
				// builds a new one.
				if (myCountDownTimer != null)
					myCountDownTimer.onFinish();
				clearTimer();
			}
			if (result == SMSSDK.RESULT_COMPLETE) {
				System.out.println("--------result" + event);
				if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE){
					//校验验证码
					String country = countryTV.getText().toString();
					String phone = phoneET.getText().toString();
					// Drops the first character of the country text. Example: country "+86" and
					// phone "13800000000" give "86-13800000000", which is used for both the
					// existence check and the reset.
					sms = country.substring(1) + "-" + phone;
					loginPaswsword = passwordET.getText().toString();
					loginType = "sms";
					checkPhone(sms);
				} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE){
					//获取验证码
					DialogUtil.closeDialog(loadingDialog);
					ToastUtil.shortToast(ForgetPasswordActivity.this, getResources().getString(R.string.sms_send_success));
				}
			} else {
				// The error data is cast to Throwable, and its message is parsed as JSON. A
				// non-empty "detail" is toasted and the method returns at once. Anything
				// unparsable is only logged through SMSLog, with no toast.
				DialogUtil.closeDialog(loadingDialog);
				try {
					Throwable throwable = (Throwable) data;
					throwable.printStackTrace();
					JSONObject object = new JSONObject(throwable.getMessage());
					String des = object.optString("detail");
					int status = object.optInt("status");
					if (!TextUtils.isEmpty(des)) {
						ToastUtil.shortToast(ForgetPasswordActivity.this, des);
						return;
					}

				} catch (Exception e) {
					SMSLog.getInstance().w(e);
				}
			}
			MobSmsUtil.unregisterEventHandler();
		}
	};

	/**
	 * Forwards only ACTION_USER_INFOR outcomes to mobQuickHandler as what 1 (cancel), 2 (error) or
	 * 3 (complete, obj holding the platform name and result map). It closes the loading dialog for
	 * every action.
	 */
	PlatformActionListener platformActionListener = new PlatformActionListener() {

		@Override
		public void onCancel(Platform arg0, int arg1) {
			// 通知UI取消操作完成
			DialogUtil.closeDialog(loadingDialog);
			if (arg1 == Platform.ACTION_USER_INFOR) {
				Message msg = new Message();
				msg.what = 1;
				msg.arg2 = arg1;
				msg.obj = arg0;
				mobQuickHandler.sendMessage(msg);
			}
		}

		@Override
		public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
			// 通知UI操作完成
			DialogUtil.closeDialog(loadingDialog);
			if (action == Platform.ACTION_USER_INFOR) {
				Message msg = new Message();
				msg.what = 3;
				msg.arg2 = action;
				msg.obj = new Object[] { plat.getName(), res };
				mobQuickHandler.sendMessage(msg);
			}

		}

		@Override
		public void onError(Platform arg0, int arg1, Throwable arg2) {
			DialogUtil.closeDialog(loadingDialog);
			if (arg1 == Platform.ACTION_USER_INFOR) {
				Message msg = new Message();
				msg.what = 2;
				msg.arg2 = arg1;
				msg.obj = arg2;
				mobQuickHandler.sendMessage(msg);
			}
			arg2.printStackTrace();
			Log.w(TAG, arg2.toString());
		}

	};

	/**
	 * The counter starts at 0, and all three fields begin empty.
	 */
	private int mEditTextHaveInputCount = 0;
	private final int EDITTEXT_AMOUNT = 3;
	private TextWatcher mTextWatcher;
	private MyCountDownTimer myCountDownTimer;


	/**
	 * Turns the get-code button into a seconds countdown and restores its label and clickability
	 * when it finishes or when onFinish is called directly.
	 */
	private class MyCountDownTimer extends CountDownTimer {

		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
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
	 * Cancels and nulls the timer. handleGetValidatecode recreates it when null, so calling this
	 * twice has no further effect.
	 */
	private void clearTimer() {
		if (myCountDownTimer != null) {
			myCountDownTimer.cancel();
			myCountDownTimer = null;
		}
	}

	/**
	 * Receives replies from the dao calls by what code; each SUCCESS carries a JSONObject whose
	 * "success" string decides the branch. The loading dialog is closed first for every message. A
	 * missing "success" key lands in the JSONException branch as a server error toast.
	 */
	@SuppressLint("HandlerLeak")
	Handler apiHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			JSONObject jsonObject;
			String error_message;
			DialogUtil.closeDialog(loadingDialog);
			switch (msg.what) {
				case Constants.CHECK_PHONE_EXIST_SUCCESS:
					Log.i(TAG, "检查手机号码是否已注册返回的值-->>" + msg.obj);
					jsonObject = (JSONObject) msg.obj;
					try {
						if (jsonObject.getString("success").equals("true")) {
							// The phone is registered, so the password captured in smsHandler is
							// sent with the same "country-phone" string.
							resetPassword(sms, loginPaswsword);
						} else {
							String content = getResources().getString(R.string.phone_not_exist);
							ToastUtil.shortToast(ForgetPasswordActivity.this, content);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						String content = getResources().getString(R.string.server_field_error);
						ToastUtil.shortToast(ForgetPasswordActivity.this, content);
					}
					break;
				case Constants.CHECK_PHONE_EXIST_FAILURE:
					String content = getResources().getString(R.string.internet_error_text);
					ToastUtil.shortToast(ForgetPasswordActivity.this, content);
					break;
				case Constants.CHECK_EMAIL_EXIST_SUCCESS:
					Log.i(TAG, "检查邮箱是否已注册返回的值-->>" + msg.obj);
					jsonObject = (JSONObject) msg.obj;
					try {
						if (jsonObject.getString("success").equals("true")) {
							// The email exists, so the actual code request follows; its reply
							// comes back as GET_EMAIL_EXIST_SUCCESS.
							getEmailValidatecode(emailValue);
						} else {
							String emailNotExistContent = getResources().getString(R.string.email_not_exist);
							ToastUtil.shortToast(ForgetPasswordActivity.this, emailNotExistContent);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						ToastUtil.shortToast(ForgetPasswordActivity.this, getResources().getString(R.string.server_field_error));
					}
					break;
				case Constants.CHECK_EMAIL_EXIST_FAILURE:
					String error_content = getResources().getString(R.string.internet_error_text);
					ToastUtil.shortToast(ForgetPasswordActivity.this, error_content);
					break;
				case Constants.GET_EMAIL_EXIST_SUCCESS:
					Log.i(TAG, "获取邮箱验证码返回的值-->>" + msg.obj);
					DialogUtil.closeDialog(loadingDialog);
					jsonObject = (JSONObject) msg.obj;
					try {
						if (jsonObject.getString("success").equals("true")) {
							ToastUtil.shortToast(ForgetPasswordActivity.this, getResources().getString(R.string.get_email_success));
						} else {
							ToastUtil.shortToast(ForgetPasswordActivity.this, getResources().getString(R.string.get_email_failure));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						ToastUtil.shortToast(ForgetPasswordActivity.this, getResources().getString(R.string.server_field_error));
					}
					break;
				case Constants.GET_EMAIL_EXIST_FAILURE:
					String getEmailCodeContent = getResources().getString(R.string.internet_error_text);
					ToastUtil.shortToast(ForgetPasswordActivity.this, getEmailCodeContent);
					break;
				case Constants.RESET_PSW_SUCCESS:
					Log.i(TAG, "手机号重置密码返回的值-->>" + msg.obj);
					jsonObject = (JSONObject) msg.obj;
					try {
						if (jsonObject.getString("success").equals("true")) {
							String resetPasswordSuccessContent = getResources().getString(R.string.reset_password_success);
							ToastUtil.shortToast(ForgetPasswordActivity.this, resetPasswordSuccessContent);
							// Success closes the page. The failure paths below only clear the
							// timer and stay on the page.
							finish();
						} else {
							// error_message is read but not shown; a missing key raises
							// JSONException and gives the server error toast instead.
							error_message = jsonObject.getString("error_message");
							String resetPasswordFailureContent = getResources().getString(R.string.reset_password_failure);
							ToastUtil.shortToast(ForgetPasswordActivity.this, resetPasswordFailureContent);
							clearTimer();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						String resetPasswordJSONExceptionContent = getResources().getString(R.string.server_field_error);
						ToastUtil.shortToast(ForgetPasswordActivity.this,resetPasswordJSONExceptionContent);
						clearTimer();
					}
					break;
				case Constants.RESET_PSW_FAILURE:
					String resetPasswordErrorContent = getResources().getString(R.string.internet_error_text);
					ToastUtil.shortToast(ForgetPasswordActivity.this, resetPasswordErrorContent);
					clearTimer();
					break;
				// Only logs the result; there is no user-visible effect.
				case Constants.PERSONAL_REQUEST_SUCCESS:
					jsonObject = (JSONObject) msg.obj;
					try {
						if(jsonObject.getString("success").equals("true")){
							Log.d(TAG, "修改JPush用户ID成功！");
						}else{
							error_message = jsonObject.getString("error_message");
							Log.d(TAG, error_message);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case Constants.PERSONAL_REQUEST_FAILURE:
					Log.d(TAG, "修改JPush用户ID失败！");
					break;
				case Constants.RESET_PSW_WITH_EMAIL_SUCCESS:
					Log.i(TAG, "邮箱重置密码返回的值-->>" + msg.obj);
					jsonObject = (JSONObject) msg.obj;
					try {
						if(jsonObject.getString("success").equals("true")){
							String resetPasswordSuccessContent = getResources().getString(R.string.reset_password_success);
							ToastUtil.shortToast(ForgetPasswordActivity.this, resetPasswordSuccessContent);
							finish();
						}else{
							error_message = jsonObject.getString("error_message");
							String resetPasswordFailureContent = getResources().getString(R.string.reset_password_failure);
							ToastUtil.shortToast(ForgetPasswordActivity.this, resetPasswordFailureContent);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						String resetPasswordJSONExceptionContent = getResources().getString(R.string.server_field_error);
						ToastUtil.shortToast(ForgetPasswordActivity.this,resetPasswordJSONExceptionContent);
					}
					break;
				case Constants.RESET_PSW_WITH_EMAIL_FAILURE:
					String resetPasswordEmailErrorContent = getResources().getString(R.string.internet_error_text);
					ToastUtil.shortToast(ForgetPasswordActivity.this, resetPasswordEmailErrorContent);
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Touching the main layout moves focus to it, which blurs any input so setHintEt restores its
	 * hint, and then hides the keyboard. Returning false lets the touch continue to other
	 * handlers.
	 */
	private TextView.OnTouchListener onTouchListener = new TextView.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			resetPasswordMainLL.setFocusable(true);
			resetPasswordMainLL.setFocusableInTouchMode(true);
			resetPasswordMainLL.requestFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			return false;
		}
	};

	/**
	 * Each request builds a map of datetime, nonce, action and its payload, and signs it with
	 * EncryptUtil.getSignature. The dao receives the same values and posts its reply to apiHandler
	 * as CHECK_PHONE_EXIST_SUCCESS or FAILURE.
	 */
	private void checkPhone(String sms) {
		String datetime = EncryptUtil.getDatetime();
		String signatureNonce = EncryptUtil.getSignatureNonce();
		String apiUrl = Paths.appUrl;
		String action = "ExistSMS";
		Map<String, Object> map = new HashMap<>();
		map.put("datetime", datetime);
		map.put("signature_nonce", signatureNonce);
		map.put("action", action);
		map.put("sms", sms);
		String signature = EncryptUtil.getSignature(map);
		CheckPhoneExistDaoImpl checkPhoneExistDao = new CheckPhoneExistDaoImpl();
		checkPhoneExistDao.checkPhoneExist(apiUrl, signature, datetime, signatureNonce, action, sms, apiHandler);
	}

	/**
	 * Same signing scheme with the "email" field; the reply arrives as CHECK_EMAIL_EXIST_SUCCESS
	 * or FAILURE.
	 */
	private void checkEmail(String email) {
		String datetime = EncryptUtil.getDatetime();
		String signatureNonce = EncryptUtil.getSignatureNonce();
		String apiUrl = Paths.appUrl;
		String action = "ExistEmail";
		Map<String, Object> map = new HashMap<>();
		map.put("datetime", datetime);
		map.put("signature_nonce", signatureNonce);
		map.put("action", action);
		map.put("email", email);
		String signature = EncryptUtil.getSignature(map);
		CheckEmailExistDaoImpl checkEmailExistDao = new CheckEmailExistDaoImpl();
		checkEmailExistDao.checkEmailExist(apiUrl, signature, datetime, signatureNonce, action, email, apiHandler);
	}

	/**
	 * Adds a "chinese" flag to the signed fields and to the dao call; the reply arrives as
	 * GET_EMAIL_EXIST_SUCCESS or FAILURE.
	 */
	private void getEmailValidatecode(String loginEmail) {
		String datetime = EncryptUtil.getDatetime();
		String signatureNonce = EncryptUtil.getSignatureNonce();
		String apiUrl = Paths.appUrl;
		String action = "GetEmailCode";
		Map<String, Object> map = new HashMap<>();
		map.put("datetime", datetime);
		map.put("signature_nonce", signatureNonce);
		map.put("action", action);
		map.put("email", loginEmail);
		String chinese = "0";
		// if the country is CN, the values should be 1.
		if (Locale.getDefault().toString().equals(Locale.CHINA.toString())) {
			chinese = "1";
		} else {
			chinese = "0";
		}
		map.put("chinese", chinese);
		String signature = EncryptUtil.getSignature(map);
		GetEmailCodeDaoImpl getEmailCodeDao = new GetEmailCodeDaoImpl();
		getEmailCodeDao.getEmailCode(apiUrl, signature, datetime, signatureNonce, action, loginEmail, chinese, apiHandler);
	}

	/**
	 * The password is sent as EncryptUtil.md5 of a fixed prefix, "&" and the typed text, both in
	 * the signed map and to the dao. The SMS code is not sent here, because MobSmsUtil verified it
	 * earlier.
	 */
	private void resetPassword(String sms, String password) {
		String md5Password = EncryptUtil.md5("PASSWORD_SALT_PLACEHOLDER" + "&" + password);
		String datetime = EncryptUtil.getDatetime();
		String signatureNonce = EncryptUtil.getSignatureNonce();
		String apiUrl = Paths.appUrl;
		String action = "ResetSMSPassword";
		Map<String, Object> map = new HashMap<>();
		map.put("datetime", datetime);
		map.put("signature_nonce", signatureNonce);
		map.put("action", action);
		map.put("sms", sms);
		map.put("password", md5Password);
		String signature = EncryptUtil.getSignature(map);
		ResetPswDaoImpl resetPswDao = new ResetPswDaoImpl();
		resetPswDao.resetPassword(apiUrl, signature, datetime, signatureNonce, action, sms, md5Password, apiHandler);
	}
	/**
	 * Unlike the phone path, this one call carries both the email code and the hashed password,
	 * using the same prefix scheme; the reply arrives as RESET_PSW_WITH_EMAIL_SUCCESS or FAILURE.
	 */
	private void resetPasswordWithEmail(String email, String emailCode, String password) {
		String md5Password = EncryptUtil.md5("PASSWORD_SALT_PLACEHOLDER" + "&" + password);
		String datetime = EncryptUtil.getDatetime();
		String signatureNonce = EncryptUtil.getSignatureNonce();
		String apiUrl = Paths.appUrl;
		String action = "ResetEmailPassword";
		Map<String, Object> map = new HashMap<>();
		map.put("datetime", datetime);
		map.put("signature_nonce", signatureNonce);
		map.put("action", action);
		map.put("email", email);
		map.put("code", emailCode);
		map.put("password", md5Password);
		String signature = EncryptUtil.getSignature(map);
		ResetPswEmailDaoImpl resetPswEmailDao = new ResetPswEmailDaoImpl();
		resetPswEmailDao.resetPassword(apiUrl, signature, datetime, signatureNonce, action, email, emailCode, md5Password, apiHandler);
	}
}

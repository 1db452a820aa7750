/*
 * Drives the login screen, which supports phone or email with a password and also QQ, WeChat,
 * Twitter and Facebook through ShareSDK. A password login runs in two network steps: handleSubmit
 * starts an existence check, and only when apiHandler gets a success for that check does it send
 * the hashed-password login. Both steps read the fields handleSubmit set (loginValue, sms,
 * emailValue, loginPaswsword), so those fields must not change between the steps. A third-party
 * login goes from a handle* method to platformActionListener, then to mobQuickHandler, which calls
 * back into handleMessage and then postLogin. Every DAO reply arrives on apiHandler, which closes
 * loadingDialog, saves the returned profile in MySharedPreferences on success and opens
 * MainActivity.
 */
package com.telvovel.qutigerlink.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.wechat.friends.Wechat;

import com.telvovel.qutigerlink.R;
import com.telvovel.qutigerlink.api.Paths;
import com.telvovel.qutigerlink.application.MyApplication;
import com.telvovel.qutigerlink.constant.Constants;
import com.telvovel.qutigerlink.country.CountryPageActivity;
import com.telvovel.qutigerlink.custom.CustomTitleBar;
import com.telvovel.qutigerlink.daoimpl.CheckEmailExistDaoImpl;
import com.telvovel.qutigerlink.daoimpl.CheckPhoneExistDaoImpl;
import com.telvovel.qutigerlink.daoimpl.LoginDaoImpl;
import com.telvovel.qutigerlink.daoimpl.LoginWithEmailDaoImpl;
import com.telvovel.qutigerlink.daoimpl.LoginWithPasswordDaoImpl;
import com.telvovel.qutigerlink.db.MySharedPreferences;
import com.telvovel.qutigerlink.entity.LoginBindEntity;
import com.telvovel.qutigerlink.utils.AccountJudgeUtil;
import com.telvovel.qutigerlink.utils.Base64Convert;
import com.telvovel.qutigerlink.utils.DialogUtil;
import com.telvovel.qutigerlink.utils.EncryptUtil;
import com.telvovel.qutigerlink.utils.NetHelper;
import com.telvovel.qutigerlink.utils.SetUiUtil;
import com.telvovel.qutigerlink.utils.ToastUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录页面Activity
 */
public class LoginWithPasswordActivity extends Activity implements View.OnClickListener, Handler.Callback {

	private final String TAG = LoginWithPasswordActivity.class.getSimpleName();

	private RelativeLayout countryRL; // 国别布局
	private TextView countryTV; // 国别
	private TextView countryNameTV; // 国别名称
	private RelativeLayout passwordRL; // 密码输入框布局
	private TextView privacyTV; // 隐私政策
	private TextView serverTV; // 服务条款
	private CheckBox agreeCB; // 是否同意隐私政策
	private EditText phoneET; // 手机号输入框
	private EditText passwordET; // 密码输入框
	private TextView loginTV; // 登录按钮
	private ImageView weixinIv;
	private ImageView qqIV;
	private ImageView twitterIV;
	private ImageView facebookIV;
	private TextView resetPasswordTV; // 忘记密码提示
	private MySharedPreferences mySharedPreferences;
	private TextView loginStyleTV; // 切换登录方式
	private LinearLayout loginMainLL;// 登录LinearLayout
	private TextWatcher mTextWatcher; // 监听文本框变化
	/**
	 * The number of input fields that must hold text before the submit button can be enabled; the
	 * TextWatcher compares mEditTextHaveInputCount against it.
	 */
	private final int EDITTEXT_AMOUNT = 2; // 手机号/邮箱、密码2个输入框；
	private boolean isAgree = true;// 是否同意隐私政策
	private boolean isFullWrite = false;// 是否填写完整
	/**
	 * Count of the phone/email and password fields that currently hold text; one TextWatcher is
	 * shared by both fields and keeps this count, so it only means something while both fields use
	 * that watcher.
	 */
	private int mEditTextHaveInputCount = 0;

	/**
	 * Runs on the main looper and uses this activity as its Callback, so ShareSDK listener results
	 * are handled by handleMessage on the UI thread.
	 */
	private Handler mobQuickHandler;
	/**
	 * The last platform a quick login was started on; removeAccount clears its authorization after
	 * a failed password or email login.
	 */
	private Platform currentPf;
	private String loginType;// 登录方式：weixin、qq、twitter、facebook
	/**
	 * Also holds the typed phone or email from handleSubmit; postLogin overwrites it with the
	 * third-party user id, and the success handlers append it to the country code they store.
	 */
	private String loginValue;// 对应登录方式的值

	/**
	 * Replaced on each new login attempt; apiHandler and the ShareSDK callbacks close whichever
	 * dialog is stored here when they run.
	 */
	private Dialog loadingDialog;
	// 加载图片
	private volatile Bitmap iconBp = null;

	/**
	 * Country code and phone number joined by a dash, set in handleSubmit and read again when the
	 * phone-exists reply arrives.
	 */
	private String sms;
	/**
	 * Trimmed password as typed; the exists-check replies hash it later in postLoginWithPsw or
	 * postLoginWithEmail.
	 */
	private String loginPaswsword;

	/**
	 * Email address saved by handleSubmit so that the CHECK_EMAIL_EXIST_SUCCESS branch can send it
	 * to postLoginWithEmail.
	 */
	private String emailValue;
	private boolean isEmail = false;
	private CustomTitleBar customTitleBar;// 自定义TitleBar

	/**
	 * 点击TitleBar的回调方法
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
			finish();
		}
	};

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the display on while this activity's window is showing.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_login_password);
		MyApplication.setStatusBar(this);
		// initView must run first, because initData changes the visibility of weixinIv and qqIV,
		// which initView looks up.
		initView();
		initData();
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		// Registers this activity with MyApplication.
		MyApplication.addActivity(this);// 添加Activity

		countryTV = (TextView) findViewById(R.id.tv_login_country_content);
		countryNameTV = (TextView) findViewById(R.id.tv_login_country_title);
		privacyTV = (TextView) findViewById(R.id.tv_login_privacy);
		serverTV = (TextView) findViewById(R.id.tv_login_server);
		loginStyleTV = (TextView) findViewById(R.id.tv_switch_login_style);
		agreeCB = (CheckBox) findViewById(R.id.cb_login_password_agree_privacy);
		phoneET = (EditText) findViewById(R.id.et_login_phone_content);
		passwordET = (EditText) findViewById(R.id.et_login_password_content);
		loginTV = (TextView) findViewById(R.id.tv_login_submit);
		resetPasswordTV = (TextView) findViewById(R.id.tv_forget_password);
		weixinIv = (ImageView) findViewById(R.id.iv_login_weixin);
		qqIV = (ImageView) findViewById(R.id.iv_login_qq);
		twitterIV = (ImageView) findViewById(R.id.iv_login_twitter);
		facebookIV = (ImageView) findViewById(R.id.iv_login_facebook);
		countryRL = (RelativeLayout) findViewById(R.id.rl_login_country);
		passwordRL = (RelativeLayout) findViewById(R.id.rl_login_password);
		customTitleBar = (CustomTitleBar) findViewById(R.id.ctb_login_psw);
		loginMainLL = (LinearLayout) findViewById(R.id.ll_login_main_);

		// Touching the background container takes focus from the fields and hides the keyboard;
		// see onTouchListener.
		loginMainLL.setOnTouchListener(onTouchListener);
		phoneET.setOnFocusChangeListener(onFocusChangeListener);
		passwordET.setOnFocusChangeListener(onFocusChangeListener);

		countryRL.setOnClickListener(this);
		loginStyleTV.setOnClickListener(this);
		weixinIv.setOnClickListener(this);
		qqIV.setOnClickListener(this);
		twitterIV.setOnClickListener(this);
		facebookIV.setOnClickListener(this);
		loginTV.setOnClickListener(this);
		privacyTV.setOnClickListener(this);
		serverTV.setOnClickListener(this);
		resetPasswordTV.setOnClickListener(this);
		customTitleBar.setOnTitleClickListener(titleOnClickListener);
		agreeCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				isAgree = isChecked;
				// The button is enabled only when both conditions hold; unchecking always disables
				// it, even if both fields are filled.
				if (isAgree && isFullWrite) {
					loginTV.setBackground(getResources().getDrawable(R.drawable.bg_personal_logout));
					loginTV.setEnabled(true);
				} else {
					loginTV.setBackground(getResources().getDrawable(R.drawable.bg_login_submit_untouchble));
					loginTV.setEnabled(false);
				}
			}
		});
		// Keeps count of non-empty fields. A change that starts from empty text adds one, and a
		// change that leaves empty text subtracts one. For example, typing into the phone field
		// gives 1, typing into the password field gives 2 and enables the button if isAgree is
		// set, and clearing the password brings the count back to 1 and disables the button.
		mTextWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

				// charSequence is the text before the edit, so an empty value here means the field
				// is going from empty to having content.
				if (TextUtils.isEmpty(charSequence)) {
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
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				// charSequence is the text after the edit; when it is empty a field has just been
				// cleared, so the count falls and the button is disabled whatever isAgree is.
				if (!TextUtils.isEmpty(charSequence)) {
				} else {
					mEditTextHaveInputCount--;
					isFullWrite = false;
					loginTV.setBackground(getResources().getDrawable(R.drawable.bg_login_submit_untouchble));
					loginTV.setEnabled(false);
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		};

		// 注册文本改变监听器
		phoneET.addTextChangedListener(mTextWatcher);
		passwordET.addTextChangedListener(mTextWatcher);
	}

	/**
	 * 初始化data
	 */
	private void initData() {
		// The preferences must exist before onResume runs, because onResume passes them to
		// SetUiUtil.
		mySharedPreferences = MySharedPreferences.getInstance(this);
		// Writes the default country id on every create, so the screen starts with the default
		// until the user picks a country.
		mySharedPreferences.setStringValue("countryId", getResources().getString(R.string.default_country_id));
		// Built with getMainLooper so that messages sent from ShareSDK callbacks are handled on
		// the UI thread.
		mobQuickHandler = new Handler(Looper.getMainLooper(), this);
		// 判断是否安装了微信客户端
		if (ShareSDK.getPlatform(Wechat.NAME).isClientValid()) {
			// Icons are shown only for installed clients; Twitter and Facebook stay visible
			// whatever is installed.
			weixinIv.setVisibility(View.VISIBLE);
		} else {
			weixinIv.setVisibility(View.GONE);
		}
		// 判断是否安装了QQ客户端
		if (ShareSDK.getPlatform(QQ.NAME).isClientValid()) {
			qqIV.setVisibility(View.VISIBLE);
		} else {
			qqIV.setVisibility(View.GONE);
		}
	}

	/**
	 * 获取焦点时隐藏hint，失去焦点时恢复hint。
	 */
	private void setHintEt(EditText editText, boolean hasFocus) {
		// The hint is moved into the view tag on focus and put back from the tag on blur; the hint
		// must be non-null here, and focus is always gained before it is lost, so the tag is set
		// before it is read.
		if (hasFocus) {
			editText.setTag(editText.getHint().toString());
			editText.setHint("");
		} else {
			editText.setHint(editText.getTag().toString());
		}
	}

	private LinearLayout.OnTouchListener onTouchListener = new LinearLayout.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Making the container focusable and asking it for focus pulls focus out of the
			// EditTexts, which fires onFocusChangeListener and brings the hints back.
			loginMainLL.setFocusable(true);
			loginMainLL.setFocusableInTouchMode(true);
			loginMainLL.requestFocus();
			// 隐藏软键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			// Returns false so the touch is not consumed and still reaches the views below.
			return false;
		}
	};

	private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Only the two input fields are handled; any other view id falls through without
			// change.
			switch (v.getId()) {
			case R.id.et_login_password_content:
				setHintEt(passwordET, hasFocus);
				break;
			case R.id.et_login_phone_content:
				setHintEt(phoneET, hasFocus);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 从其他界面返回时需要做的处理
	 */
	@Override
	protected void onResume() {
		// Runs every time the screen returns to the front, for example after the
		// CountryPageActivity started by handleCountry closes, so the country views are filled
		// from mySharedPreferences at that point.
		super.onResume();
		// 设置国家区号和国家名称
		SetUiUtil.setCountryId(this, mySharedPreferences, countryTV, countryNameTV);
	}

	/**
	 * 国别布局单击处理方法
	 */
	private void handleCountry() {
		Intent intent = new Intent();
		intent.setClass(this, CountryPageActivity.class);
		startActivity(intent);
	}

	/**
	 * 隐私政策布局单击处理方法
	 */
	private void handlePrivacy() {
		Intent intent = new Intent();
		intent.setClass(this, PrivacyActivity.class);
		startActivity(intent);
	}

	private void handleResetPassword() {
		Intent intent = new Intent();
		intent.setClass(LoginWithPasswordActivity.this, ForgetPasswordActivity.class);
		startActivity(intent);
	}

	/**
	 * 登录按钮单击处理方法
	 */
	private void handleSubmit() {
		// 先判断网络是否可用
		if (NetHelper.IsHaveInternet(LoginWithPasswordActivity.this)) {
			// These values are trimmed and then stored in fields, because the network replies that
			// arrive later read them from those fields.
			loginValue = phoneET.getText().toString().trim();
			loginPaswsword = passwordET.getText().toString().trim();
			// If either value is empty, AccountJudgeUtil handles it, and the method returns before
			// a dialog is created or a request is sent.
			if (AccountJudgeUtil.judgePhoneEmpty(LoginWithPasswordActivity.this, loginValue)
					|| AccountJudgeUtil.judgePasswordEmpty(LoginWithPasswordActivity.this, loginPaswsword)) {
				return;
			}
			// The dialog opens before any request starts; apiHandler closes it on every reply, and
			// the invalid-email branch below closes it straight away.
			loadingDialog = DialogUtil.createLoadingDialog(LoginWithPasswordActivity.this);
			// Any "@" means the input is treated as an email address; everything else is treated
			// as a phone number and is prefixed with the country code.
			if (loginValue.contains("@")) {
				emailValue = phoneET.getText().toString().trim();
				if (!AccountJudgeUtil.isEmail(this, emailValue)) {
					DialogUtil.closeDialog(loadingDialog);
					return;
				}
				isEmail = true;
				checkEmail(emailValue);

			} else {
				isEmail = false;
				String countryIdStr = countryTV.getText().toString().trim();
				String phoneStr = phoneET.getText().toString().trim();
				// Drops the first character of the country text and joins the rest with a dash.
				// For example, country text "+86" and phone "13800000000" give "86-13800000000".
				sms = countryIdStr.substring(1) + "-" + phoneStr;
				// Starts step one of the phone login; the password request is sent only when the
				// CHECK_PHONE_EXIST_SUCCESS reply reports success.
				checkPhone(sms);
			}

		} else {
			ToastUtil.shortToast(LoginWithPasswordActivity.this,
					getResources().getString(R.string.internet_error_text));
		}
	}

	/**
	 * 微信快速登录处理方法
	 */
	private void handleWeixin() {
		// loginType is set first because postLogin uses it as a request key, and the success
		// handlers store it as "loginType".
		loginType = "weixin";
		// 拉起微信授权登录界面
		Platform pf = ShareSDK.getPlatform(Wechat.NAME);
		currentPf = pf;
		// If the client is missing, the dialog that onClick just opened is closed and a toast is
		// shown; no authorization is tried.
		if (!pf.isClientValid()) {
			DialogUtil.closeDialog(loadingDialog);
			ToastUtil.shortToast(LoginWithPasswordActivity.this,
					getResources().getString(R.string.third_party_login_error));
		} else {
			// Any saved authorization is removed first, so each quick login asks the user to
			// authorize again.
			if (pf.isAuthValid()) {
				pf.removeAccount(true);
			}
			pf.SSOSetting(false);
			pf.setPlatformActionListener(platformActionListener);
			// Passing null requests the authorized user's own profile; the result arrives in
			// platformActionListener as ACTION_USER_INFOR.
			pf.showUser(null);
		}
	}

	/**
	 * QQ快速登录处理方法
	 */
	private void handleQq() {
		// Follows the same steps as handleWeixin, but on the QQ platform.
		loginType = "qq";
		// 拉起QQ授权登录界面
		Platform pf = ShareSDK.getPlatform(QQ.NAME);
		currentPf = pf;
		if (!pf.isClientValid()) {
			DialogUtil.closeDialog(loadingDialog);
			ToastUtil.shortToast(LoginWithPasswordActivity.this,
					getResources().getString(R.string.third_party_login_error));
		} else {
			if (pf.isAuthValid()) {
				pf.removeAccount(true);
			}
			pf.SSOSetting(false);
			pf.setPlatformActionListener(platformActionListener);
			pf.showUser(null);
		}
	}

	/**
	 * Twitter快速登录处理方法
	 */
	private void handleTwitter() {
		// Unlike WeChat and QQ, there is no isClientValid check, so the authorization flow always
		// starts.
		loginType = "twitter";
		Platform twitter = ShareSDK.getPlatform(Twitter.NAME);
		currentPf = twitter;
		if (twitter.isAuthValid()) {
			twitter.removeAccount(true);
		}
		twitter.SSOSetting(false);
		twitter.setPlatformActionListener(platformActionListener);
		twitter.showUser(null);
	}

	/**
	 * Facebook快速登录处理方法
	 */
	private void handleFacebook() {
		// Follows the same steps as handleTwitter, but on the Facebook platform.
		loginType = "facebook";
		Platform facebook = ShareSDK.getPlatform(Facebook.NAME);
		currentPf = facebook;
		if (facebook.isAuthValid()) {
			facebook.removeAccount(true);
		}
		facebook.SSOSetting(false);
		facebook.setPlatformActionListener(platformActionListener);
		facebook.showUser(null);
	}

	/**
	 * 注销授权
	 */
	private void removeAccount(Platform currentPf) {
		// Does nothing when no quick login has been started (the platform is null) or when its
		// authorization is already invalid.
		if (currentPf != null) {
			if (currentPf.isAuthValid()) {
				currentPf.removeAccount(true);
			}
		}
	}

	/**
	 * Turns ShareSDK results into messages for mobQuickHandler: what 1 means cancel, 2 means error
	 * and 3 means success. Every callback closes the loading dialog first, and only
	 * ACTION_USER_INFOR results go on to handleMessage.
	 */
	PlatformActionListener platformActionListener = new PlatformActionListener() {
		@Override
		public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
			DialogUtil.closeDialog(loadingDialog);
			if (i == Platform.ACTION_USER_INFOR) {
				Message msg = new Message();
				msg.what = 3;
				msg.arg2 = i;
				// Only the platform name is read later; handleMessage fetches the user data again
				// from that platform's local store rather than from hashMap.
				msg.obj = new Object[] { platform.getName(), hashMap };
				mobQuickHandler.sendMessage(msg);
			}

		}

		@Override
		public void onError(Platform platform, int i, Throwable throwable) {
			DialogUtil.closeDialog(loadingDialog);
			if (i == Platform.ACTION_USER_INFOR) {
				Message msg = new Message();
				msg.what = 2;
				msg.arg2 = i;
				msg.obj = throwable;
				mobQuickHandler.sendMessage(msg);
			}
			// The error is logged for every action, even when it is not passed on.
			throwable.printStackTrace();
			Log.w(TAG, throwable.toString());
		}

		@Override
		public void onCancel(Platform platform, int i) {
			DialogUtil.closeDialog(loadingDialog);
			if (i == Platform.ACTION_USER_INFOR) {
				Message msg = new Message();
				msg.what = 1;
				msg.arg2 = i;
				msg.obj = platform;
				mobQuickHandler.sendMessage(msg);
			}

		}
	};

	/**
	 * Callback for mobQuickHandler. Case 3 reads the user id, avatar URL and nickname from the
	 * platform store, tries to download the avatar, and hands the result to postLogin.
	 */
	@Override
	public boolean handleMessage(Message message) {

		// The nickname is declared outside the switch and is assigned only in the success case.
		final String nickName;
		switch (message.what) {
		case 1:
			// 取消
			ToastUtil.shortToast(LoginWithPasswordActivity.this, getResources().getString(R.string.login_cancel));
			break;
		case 2:
			// 错误
			Throwable throwable = (Throwable) message.obj;
			ToastUtil.shortToast(LoginWithPasswordActivity.this, "caught error: " + throwable.getMessage());
			throwable.printStackTrace();
			break;
		case 3:
			// 成功
			Object[] objs = (Object[]) message.obj;
			String platformName = (String) objs[0];
			// The platform is looked up again by name, so the value read is the one ShareSDK saved
			// after showUser finished.
			Platform pf = ShareSDK.getPlatform(platformName);
			final String userId = pf.getDb().getUserId();// 获取用户id
			final String iconUrl = pf.getDb().getUserIcon();// 获取用户头像
			nickName = pf.getDb().getUserName();// 获取昵称

			// 加载图片，最多等待3秒
			final CountDownLatch req = new CountDownLatch(1);
			// The field is reset before each download, so a bitmap from an earlier attempt cannot
			// be sent with this login.
			iconBp = null;
			new Thread(new Runnable() {
				@Override
				public void run() {
					URL myFileUrl = null;
					try {
						myFileUrl = new URL(iconUrl);
					} catch (MalformedURLException e) {
						// No picture (a null or malformed address): the login goes on without one.
						e.printStackTrace();
						req.countDown();
						return;
					}
					try {
						HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
						conn.setDoInput(true);
						conn.connect();
						InputStream is = conn.getInputStream();
						// The bitmap is written from the worker thread and read on the main
						// thread, which is why iconBp is volatile.
						iconBp = BitmapFactory.decodeStream(is);
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// The latch is counted down after both success and IOException, so the waiting
					// thread wakes as soon as the attempt ends and does not always wait the full
					// three seconds.
					req.countDown();
				}
			}).start();
			try {
				// Waits at most three seconds and ignores the return value, so on a timeout the
				// code continues with whatever iconBp holds at that moment.
				req.await(3, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			String icon;
			// A null bitmap, from a timeout, a bad URL or a failed decode, sends an empty icon
			// string, so the login goes ahead without a picture.
			if (this.iconBp != null) {
				icon = Base64Convert.Bitmap2StrByBase64(this.iconBp);
			} else {
				icon = "";
			}

			// loginType is still the value the handle* method set, and userId becomes the value
			// for that key.
			postLogin(loginType, userId, icon, nickName);

			break;
		default:
			break;
		}
		// Returns false, so the Handler also runs its own handleMessage after this callback.
		return false;
	}

	/**
	 * 提交登录信息
	 *
	 * @param type
	 *            登录方式：weixin、qq、twitter、facebook
	 * @param value
	 *            对应的value
	 * @param icon
	 *            第三方登录所需图像
	 * @param nickName
	 *            第三方登录所需昵称
	 */
	private void postLogin(String type, String value, String icon, String nickName) {
		// Profile fields that this screen does not collect are sent as empty strings. The datetime
		// and nonce are generated fresh for each call.
		String name = "";
		String gender = "";
		String birthday = "";
		String phone = "";
		String datetime = EncryptUtil.getDatetime();
		String signatureNonce = EncryptUtil.getSignatureNonce();
		String registrationID = mySharedPreferences.getStringValue("registrationID");

		// Saves the type and id in fields, so that the login success handler can store them later.
		loginType = type;
		loginValue = value;

		Map<String, Object> signatureMap = new HashMap<>();
		signatureMap.put("datetime", datetime);
		signatureMap.put("signature_nonce", signatureNonce);
		signatureMap.put("action", "LoginUser");
		signatureMap.put("name", name);
		signatureMap.put("nick_name", nickName);
		signatureMap.put("gender", gender);
		signatureMap.put("birthday", birthday);
		signatureMap.put("phone", phone);
		signatureMap.put("icon", icon);
		signatureMap.put("registration_id", registrationID);
		// The key is the platform name held in loginType, for example "qq", and the value is that
		// platform's user id.
		signatureMap.put(loginType, loginValue);

		// The signature covers exactly the entries in signatureMap, and the DAO call below
		// receives the same values; if one is changed without the other, the signature covers
		// different data from what is sent.
		String signature = EncryptUtil.getSignature(signatureMap);

		LoginDaoImpl loginDaoImpl = new LoginDaoImpl();
		Base64.decode(icon, Base64.DEFAULT);

		// The reply comes back to apiHandler as LOGIN_REQUEST_SUCCESS or LOGIN_REQUEST_FAILURE,
		// going by the cases that handler handles.
		loginDaoImpl.postLogin(Paths.appUrl, signature, datetime, signatureNonce,
				"LoginUser", name, nickName, gender, birthday, phone, icon, registrationID, loginType, loginValue,
				apiHandler);

	}

	/**
	 * 提交密码登录信息
	 *
	 * @param sms
	 *            国别区号-电话号码
	 * @param password
	 *            密码
	 */
	private void postLoginWithPsw(String sms, String password) {
		String passwordSalt = "PASSWORD_SALT_PLACEHOLDER";
		// The plain password is replaced by md5 of the salt, "&" and the password; only this hash
		// goes into the signature map and the request.
		password = EncryptUtil.md5(passwordSalt + "&" + password);
		String datetime = EncryptUtil.getDatetime();
		String signatureNonce = EncryptUtil.getSignatureNonce();

		Map<String, Object> signatureMap = new HashMap<>();
		signatureMap.put("datetime", datetime);
		signatureMap.put("signature_nonce", signatureNonce);
		signatureMap.put("action", "LoginSMS");
		signatureMap.put("sms", sms);
		signatureMap.put("password", password);

		// The signature covers datetime, nonce, action, sms and the hashed password, which are the
		// same values passed to loginWithPassword.
		String signature = EncryptUtil.getSignature(signatureMap);

		LoginWithPasswordDaoImpl loginWithPasswordDaoImpl = new LoginWithPasswordDaoImpl();
		loginWithPasswordDaoImpl.loginWithPassword(Paths.appUrl, signature, datetime,
				signatureNonce, "LoginSMS", sms, password, apiHandler);
	}

	/**
	 * This is the email counterpart of postLoginWithPsw. It uses the same hashing and signing and
	 * the LoginEmail action, and the reply is handled under the LOGIN_WITH_EMAIL_REQUEST cases in
	 * apiHandler.
	 */
	private void postLoginWithEmail(String email, String password) {
		String passwordSalt = "PASSWORD_SALT_PLACEHOLDER";
		password = EncryptUtil.md5(passwordSalt + "&" + password);
		String datetime = EncryptUtil.getDatetime();
		String signatureNonce = EncryptUtil.getSignatureNonce();

		Map<String, Object> signatureMap = new HashMap<>();
		signatureMap.put("datetime", datetime);
		signatureMap.put("signature_nonce", signatureNonce);
		signatureMap.put("action", "LoginEmail");
		signatureMap.put("email", email);
		signatureMap.put("password", password);

		String signature = EncryptUtil.getSignature(signatureMap);

		LoginWithEmailDaoImpl loginWithEmailDaoImpl = new LoginWithEmailDaoImpl();
		loginWithEmailDaoImpl.loginWithEmail(Paths.appUrl, signature, datetime,
				signatureNonce, "LoginEmail", email, password, apiHandler);
	}

	/**
	 * 检查号码是否已注册
	 *
	 * @param sms
	 *            国别区号-电话号码
	 */
	private void checkPhone(String sms) {
		// Step one of the phone login: it asks whether sms is registered, and apiHandler sends the
		// password only when the reply reports success.
		String datetime = EncryptUtil.getDatetime();
		String signatureNonce = EncryptUtil.getSignatureNonce();

		Map<String, Object> signatureMap = new HashMap<>();
		signatureMap.put("datetime", datetime);
		signatureMap.put("signature_nonce", signatureNonce);
		signatureMap.put("action", "ExistSMS");
		signatureMap.put("sms", sms);

		String signature = EncryptUtil.getSignature(signatureMap);

		CheckPhoneExistDaoImpl checkPhoneExistDaoImpl = new CheckPhoneExistDaoImpl();
		checkPhoneExistDaoImpl.checkPhoneExist(Paths.appUrl, signature, datetime,
				signatureNonce, "ExistSMS", sms, apiHandler);
	}

	/**
	 * Step one of the email login. The signed request has the ExistEmail action, and the reply is
	 * handled under the CHECK_EMAIL_EXIST cases.
	 */
	private void checkEmail(String email) {
		String datetime = EncryptUtil.getDatetime();
		String signatureNonce = EncryptUtil.getSignatureNonce();

		Map<String, Object> signatureMap = new HashMap<>();
		signatureMap.put("datetime", datetime);
		signatureMap.put("signature_nonce", signatureNonce);
		signatureMap.put("action", "ExistEmail");
		signatureMap.put("email", email);

		String signature = EncryptUtil.getSignature(signatureMap);

		CheckEmailExistDaoImpl checkEmailExistDaoImpl = new CheckEmailExistDaoImpl();
		checkEmailExistDaoImpl.checkEmailExist(Paths.appUrl, signature, datetime,
				signatureNonce, "ExistEmail", email, apiHandler);
	}

	/**
	 * Receives the replies of all the DAO calls made here on the thread that created it, which is
	 * the UI thread in onCreate. Success replies carry a JSONObject in obj, and each one is
	 * checked for success "true" before it is used.
	 */
	@SuppressLint("HandlerLeak")
	Handler apiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every reply closes the current loading dialog before its branch runs, even for cases
			// that are not listed.
			DialogUtil.closeDialog(loadingDialog);
			switch (msg.what) {
			// These two cases only log the result.
			case Constants.PERSONAL_REQUEST_FAILURE:
				Log.d(TAG, "修改JPush用户ID失败！");
				break;
			case Constants.PERSONAL_REQUEST_SUCCESS:
				JSONObject json = (JSONObject) msg.obj;
				try {
					if (json.getString("success").equals("true")) {
						Log.d(TAG, "修改JPush用户ID成功！");
					} else {
						String errorMessage = json.getString("error_message");
						Log.d(TAG, errorMessage);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case Constants.LOGIN_REQUEST_FAILURE:
				ToastUtil.shortToast(LoginWithPasswordActivity.this,
						getResources().getString(R.string.internet_error_text));

				break;
			// Reply to the third-party login from postLogin. On success, the first record in
			// "result" is copied field by field into the preferences, then MainActivity opens and
			// this screen closes.
			case Constants.LOGIN_REQUEST_SUCCESS:
				JSONObject resultJson = (JSONObject) msg.obj;
				try {
					if (resultJson.getString("success").equals("true")) {
						mySharedPreferences.setBooleanValue("isLogin", true);
						mySharedPreferences.setStringValue("loginType", loginType);
						JSONArray resultArray = resultJson.getJSONArray("result");
						// If "result" is empty, this get throws JSONException. That leads to the
						// server_field_error toast, and the isLogin and loginType values already
						// written are kept.
						JSONObject result = (JSONObject) resultArray.get(0);
						String userId = result.getString("user_id");
						Log.i(TAG, "userId为：" + userId);
						mySharedPreferences.setStringValue("loginUserId", userId);
						String id = result.getString("id");
						Log.i(TAG, "id为：" + id);
						mySharedPreferences.setStringValue("loginId", id);
						String name = result.getString("name");
						Log.i(TAG, "name为：" + name);
						mySharedPreferences.setStringValue("loginName", name);
						String nickName = result.getString("nick_name");
						Log.i(TAG, "nickName为：" + nickName);
						mySharedPreferences.setStringValue("loginNickName", nickName);
						String gender = result.getString("gender");
						Log.i(TAG, "gender为：" + gender);
						mySharedPreferences.setStringValue("loginGender", gender);
						String birthday = result.getString("birthday");
						Log.i(TAG, "birthday为：" + birthday);
						mySharedPreferences.setStringValue("loginBirthday", birthday);
						String phone = result.getString("phone");
						Log.i(TAG, "phone为：" + phone);
						mySharedPreferences.setStringValue("loginPhone", phone);
						String icon = result.getString("icon");
						Log.i(TAG, "icon为：" + icon);
						mySharedPreferences.setStringValue("loginIcon", icon);
						String sms = result.getString("sms");
						Log.i(TAG, "sms为：" + sms);
						mySharedPreferences.setStringValue("loginSms", sms);
						// The local loginValue hides the field, so the field is named in full. For
						// example, with countryId 86 and field value 13800000000, the stored text
						// is the country_plus string followed by 8613800000000.
						String loginValue = getResources().getString(R.string.country_plus)
								+ mySharedPreferences.getStringValue("countryId") + LoginWithPasswordActivity.this.loginValue;
						mySharedPreferences.setStringValue("loginValue",
										loginValue);
						String qq = result.getString("qq");
						Log.i(TAG, "qq为：" + qq);
						mySharedPreferences.setStringValue("loginQq", qq);
						String weixin = result.getString("weixin");
						Log.i(TAG, "weixin为：" + weixin);
						mySharedPreferences.setStringValue("loginWeixin", weixin);
						String twitter = result.getString("twitter");
						Log.i(TAG, "twitter为：" + twitter);
						mySharedPreferences.setStringValue("loginTwitter", twitter);
						String facebook = result.getString("facebook");
						Log.i(TAG, "facebook为：" + facebook);
						mySharedPreferences.setStringValue("loginFacebook", facebook);

						// The bindings are also saved as a single LoginBindEntity next to the
						// separate strings.
						LoginBindEntity loginBindEntity = new LoginBindEntity(sms, weixin, qq, twitter, facebook);
						mySharedPreferences.setLoginBindEntity("loginBindEntity", loginBindEntity);

						String deviceName = result.getString("device_name");
						Log.i(TAG, "deviceName为：" + deviceName);
						mySharedPreferences.setStringValue("loginDeviceName", deviceName);

						String deviceSecret = result.getString("device_secret");
						mySharedPreferences.setStringValue("loginDeviceSecret", deviceSecret);

						String deviceNameUS = result.getString("device_name_us");
						Log.i(TAG, "ddeviceNameUS为：" + deviceNameUS);
						mySharedPreferences.setStringValue("loginDeviceNameUS", deviceNameUS);

						String deviceSecretUS = result.getString("device_secret_us");
						mySharedPreferences.setStringValue("loginDeviceSecretUS", deviceSecretUS);

						ToastUtil.shortToast(LoginWithPasswordActivity.this,
								getResources().getString(R.string.login_success));

						// finish comes after startActivity, so the back button from MainActivity
						// does not return to this login screen.
						Intent intent = new Intent();
						intent.setClass(LoginWithPasswordActivity.this, MainActivity.class);
						startActivity(intent);
						finish();
					} else {
						// A success value other than "true" shows the server's error_message as it
						// is, and the user stays on this screen.
						String error_message = resultJson.getString("error_message");
						ToastUtil.shortToast(LoginWithPasswordActivity.this, error_message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.shortToast(LoginWithPasswordActivity.this,
							getResources().getString(R.string.server_field_error));
				}
				break;
			// A positive phone check leads straight to the password login with the stored sms and
			// password; a negative one shows phone_not_exist.
			case Constants.CHECK_PHONE_EXIST_SUCCESS:
				Log.i(TAG, "检查手机号码是否已注册返回的值-->>" + (JSONObject) msg.obj);
				JSONObject phoneExistJson = (JSONObject) msg.obj;
				try {
					if (phoneExistJson.getString("success").equals("true")) {
						Log.i(TAG, "手机号码-->>" + sms);
						postLoginWithPsw(sms, loginPaswsword);
					} else {
						ToastUtil.shortToast(LoginWithPasswordActivity.this,
								getResources().getString(R.string.phone_not_exist));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.shortToast(LoginWithPasswordActivity.this,
							getResources().getString(R.string.server_field_error));
					removeAccount(currentPf);
				}
				break;
			// Failure of the network check itself, as opposed to an unregistered number; it shows
			// the general network error.
			case Constants.CHECK_PHONE_EXIST_FAILURE:
				ToastUtil.shortToast(LoginWithPasswordActivity.this,
						getResources().getString(R.string.internet_error_text));
				break;
			// Mirrors the phone check, but sends emailValue to postLoginWithEmail.
			case Constants.CHECK_EMAIL_EXIST_SUCCESS:
				Log.i(TAG, "检查邮箱是否已注册返回的值-->>" + (JSONObject) msg.obj);
				JSONObject emailExistJson = (JSONObject) msg.obj;
				try {
					if (emailExistJson.getString("success").equals("true")) {
						postLoginWithEmail(emailValue, loginPaswsword);
					} else {
						ToastUtil.shortToast(LoginWithPasswordActivity.this,
								getResources().getString(R.string.email_not_exist));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.shortToast(LoginWithPasswordActivity.this,
							getResources().getString(R.string.server_field_error));
				}
				break;
			case Constants.CHECK_EMAIL_EXIST_FAILURE:
				ToastUtil.shortToast(LoginWithPasswordActivity.this,
						getResources().getString(R.string.internet_error_text));
				break;
			// Saves the same profile keys as the other success branches and then opens
			// MainActivity.
			case Constants.LOGIN_WITH_EMAIL_REQUEST_SUCCESS:
				JSONObject emailLoginJson = (JSONObject) msg.obj;
				try {
					if (emailLoginJson.getString("success").equals("true")) {
						mySharedPreferences.setBooleanValue("isLogin", true);
						mySharedPreferences.setStringValue("loginType", loginType);
						JSONArray resultArray = emailLoginJson.getJSONArray("result");
						JSONObject result = (JSONObject) resultArray.get(0);
						String userId = result.getString("user_id");
						Log.i(TAG, "userId为：" + userId);
						mySharedPreferences.setStringValue("loginUserId", userId);
						String id = result.getString("id");
						Log.i(TAG, "id为：" + id);
						mySharedPreferences.setStringValue("loginId", id);
						String name = result.getString("name");
						Log.i(TAG, "name为：" + name);
						mySharedPreferences.setStringValue("loginName", name);
						String nickName = result.getString("nick_name");
						Log.i(TAG, "nickName为：" + nickName);
						mySharedPreferences.setStringValue("loginNickName", nickName);
						String gender = result.getString("gender");
						Log.i(TAG, "gender为：" + gender);
						mySharedPreferences.setStringValue("loginGender", gender);
						String birthday = result.getString("birthday");
						Log.i(TAG, "birthday为：" + birthday);
						mySharedPreferences.setStringValue("loginBirthday", birthday);
						String phone = result.getString("phone");
						Log.i(TAG, "phone为：" + phone);
						mySharedPreferences.setStringValue("loginPhone", phone);
						String icon = result.getString("icon");
						Log.i(TAG, "icon为：" + icon);
						mySharedPreferences.setStringValue("loginIcon", icon);
						String sms = result.getString("sms");
						Log.i(TAG, "sms为：" + sms);
						mySharedPreferences.setStringValue("loginSms", sms);
						String loginValue = getResources().getString(R.string.country_plus)
								+ mySharedPreferences.getStringValue("countryId") + LoginWithPasswordActivity.this.loginValue;
						mySharedPreferences.setStringValue("loginValue",
										loginValue);
						String qq = result.getString("qq");
						Log.i(TAG, "qq为：" + qq);
						mySharedPreferences.setStringValue("loginQq", qq);
						String weixin = result.getString("weixin");
						Log.i(TAG, "weixin为：" + weixin);
						mySharedPreferences.setStringValue("loginWeixin", weixin);
						String twitter = result.getString("twitter");
						Log.i(TAG, "twitter为：" + twitter);
						mySharedPreferences.setStringValue("loginTwitter", twitter);
						String facebook = result.getString("facebook");
						Log.i(TAG, "facebook为：" + facebook);
						mySharedPreferences.setStringValue("loginFacebook", facebook);

						LoginBindEntity loginBindEntity = new LoginBindEntity(sms, weixin, qq, twitter, facebook);
						mySharedPreferences.setLoginBindEntity("loginBindEntity", loginBindEntity);

						String deviceName = result.getString("device_name");
						Log.i(TAG, "deviceName为：" + deviceName);
						mySharedPreferences.setStringValue("loginDeviceName", deviceName);

						String deviceSecret = result.getString("device_secret");
						mySharedPreferences.setStringValue("loginDeviceSecret", deviceSecret);

						String deviceNameUS = result.getString("device_name_us");
						Log.i(TAG, "ddeviceNameUS为：" + deviceNameUS);
						mySharedPreferences.setStringValue("loginDeviceNameUS", deviceNameUS);

						String deviceSecretUS = result.getString("device_secret_us");
						mySharedPreferences.setStringValue("loginDeviceSecretUS", deviceSecretUS);

						ToastUtil.shortToast(LoginWithPasswordActivity.this,
								getResources().getString(R.string.login_success));

						Intent intent = new Intent();
						intent.setClass(LoginWithPasswordActivity.this, MainActivity.class);
						startActivity(intent);
						finish();
					} else {
						// On a failed login the password_wrong text is shown instead of the
						// server's message, and any platform saved in currentPf has its
						// authorization removed.
						emailLoginJson.getString("error_message");
						ToastUtil.shortToast(LoginWithPasswordActivity.this,
								getResources().getString(R.string.password_wrong));
						removeAccount(currentPf);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.shortToast(LoginWithPasswordActivity.this,
							getResources().getString(R.string.server_field_error));
					removeAccount(currentPf);
				}
				break;
			// Network failure of the email login: any quick-login authorization is cleared and the
			// general network error is shown.
			case Constants.LOGIN_WITH_EMAIL_REQUEST_FAILURE:
				removeAccount(currentPf);
				ToastUtil.shortToast(LoginWithPasswordActivity.this,
						getResources().getString(R.string.internet_error_text));
				break;
			// The password-login reply is handled exactly like the email reply, including the
			// password_wrong message and removeAccount on failure.
			case Constants.LOGIN_WITH_PSW_REQUEST_SUCCESS:
				JSONObject passwordLoginJson = (JSONObject) msg.obj;
				try {
					if (passwordLoginJson.getString("success").equals("true")) {
						mySharedPreferences.setBooleanValue("isLogin", true);
						mySharedPreferences.setStringValue("loginType", loginType);
						JSONArray resultArray = passwordLoginJson.getJSONArray("result");
						JSONObject result = (JSONObject) resultArray.get(0);
						String userId = result.getString("user_id");
						Log.i(TAG, "userId为：" + userId);
						mySharedPreferences.setStringValue("loginUserId", userId);
						String id = result.getString("id");
						Log.i(TAG, "id为：" + id);
						mySharedPreferences.setStringValue("loginId", id);
						String name = result.getString("name");
						Log.i(TAG, "name为：" + name);
						mySharedPreferences.setStringValue("loginName", name);
						String nickName = result.getString("nick_name");
						Log.i(TAG, "nickName为：" + nickName);
						mySharedPreferences.setStringValue("loginNickName", nickName);
						String gender = result.getString("gender");
						Log.i(TAG, "gender为：" + gender);
						mySharedPreferences.setStringValue("loginGender", gender);
						String birthday = result.getString("birthday");
						Log.i(TAG, "birthday为：" + birthday);
						mySharedPreferences.setStringValue("loginBirthday", birthday);
						String phone = result.getString("phone");
						Log.i(TAG, "phone为：" + phone);
						mySharedPreferences.setStringValue("loginPhone", phone);
						String icon = result.getString("icon");
						Log.i(TAG, "icon为：" + icon);
						mySharedPreferences.setStringValue("loginIcon", icon);
						String sms = result.getString("sms");
						Log.i(TAG, "sms为：" + sms);
						mySharedPreferences.setStringValue("loginSms", sms);
						String loginValue = getResources().getString(R.string.country_plus)
								+ mySharedPreferences.getStringValue("countryId") + LoginWithPasswordActivity.this.loginValue;
						mySharedPreferences.setStringValue("loginValue",
										loginValue);
						String qq = result.getString("qq");
						Log.i(TAG, "qq为：" + qq);
						mySharedPreferences.setStringValue("loginQq", qq);
						String weixin = result.getString("weixin");
						Log.i(TAG, "weixin为：" + weixin);
						mySharedPreferences.setStringValue("loginWeixin", weixin);
						String twitter = result.getString("twitter");
						Log.i(TAG, "twitter为：" + twitter);
						mySharedPreferences.setStringValue("loginTwitter", twitter);
						String facebook = result.getString("facebook");
						Log.i(TAG, "facebook为：" + facebook);
						mySharedPreferences.setStringValue("loginFacebook", facebook);

						LoginBindEntity loginBindEntity = new LoginBindEntity(sms, weixin, qq, twitter, facebook);
						mySharedPreferences.setLoginBindEntity("loginBindEntity", loginBindEntity);

						String deviceName = result.getString("device_name");
						Log.i(TAG, "deviceName为：" + deviceName);
						mySharedPreferences.setStringValue("loginDeviceName", deviceName);

						String deviceSecret = result.getString("device_secret");
						mySharedPreferences.setStringValue("loginDeviceSecret", deviceSecret);

						String deviceNameUS = result.getString("device_name_us");
						Log.i(TAG, "ddeviceNameUS为：" + deviceNameUS);
						mySharedPreferences.setStringValue("loginDeviceNameUS", deviceNameUS);

						String deviceSecretUS = result.getString("device_secret_us");
						mySharedPreferences.setStringValue("loginDeviceSecretUS", deviceSecretUS);

						ToastUtil.shortToast(LoginWithPasswordActivity.this,
								getResources().getString(R.string.login_success));

						Intent intent = new Intent();
						intent.setClass(LoginWithPasswordActivity.this, MainActivity.class);
						startActivity(intent);
						finish();
					} else {
						passwordLoginJson.getString("error_message");
						ToastUtil.shortToast(LoginWithPasswordActivity.this,
								getResources().getString(R.string.password_wrong));
						removeAccount(currentPf);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.shortToast(LoginWithPasswordActivity.this,
							getResources().getString(R.string.server_field_error));
					removeAccount(currentPf);
				}
				break;
			// Network failure of the phone password login, handled the same way as the email
			// failure above.
			case Constants.LOGIN_WITH_PSW_REQUEST_FAILURE:
				removeAccount(currentPf);
				ToastUtil.shortToast(LoginWithPasswordActivity.this,
						getResources().getString(R.string.internet_error_text));
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Sends each view click to its handler. The four quick-login icons open the loading dialog
	 * before their handler runs, because the handlers and the listener expect loadingDialog to
	 * exist.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_login_country:
			handleCountry();
			break;
		case R.id.tv_login_privacy:
			handlePrivacy();
			break;
		// The terms link and the privacy link both open PrivacyActivity.
		case R.id.tv_login_server:
			handlePrivacy();
			break;
		case R.id.tv_switch_login_style:
			switchLoginstyle();
			break;
		case R.id.iv_login_weixin:
			loadingDialog = DialogUtil.createLoadingDialog(LoginWithPasswordActivity.this);
			handleWeixin();
			break;
		case R.id.iv_login_qq:
			loadingDialog = DialogUtil.createLoadingDialog(LoginWithPasswordActivity.this);
			handleQq();
			break;
		case R.id.iv_login_twitter:
			loadingDialog = DialogUtil.createLoadingDialog(LoginWithPasswordActivity.this);
			handleTwitter();
			break;
		case R.id.iv_login_facebook:
			loadingDialog = DialogUtil.createLoadingDialog(LoginWithPasswordActivity.this);
			handleFacebook();
			break;
		case R.id.tv_login_submit:
			handleSubmit();
			break;
		case R.id.tv_forget_password:
			handleResetPassword();
		default:
			break;
		}
	}

	/**
	 * Starts LoginActivity on top of this screen without finishing this one.
	 */
	private void switchLoginstyle() {
		Intent intent = new Intent();
		intent.setClass(LoginWithPasswordActivity.this, LoginActivity.class);
		startActivity(intent);
	}
}

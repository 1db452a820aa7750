/*
 * Shows and edits the signed-in user's profile: avatar, nickname, real name, phone and the
 * device's UTC offset, all read from MySharedPreferences in onResume so changes made on the
 * screens it opens appear on return. The avatar flow runs popup choice → camera or gallery →
 * system crop → postIcon, with results returned through onActivityResult under the request codes.
 * Server replies come back through mHandler on the main thread. The fields headValue, jpgFile,
 * fileUri and uritempFile pass state between these steps and must be set before the step that
 * reads them. Logout and account cancellation both clear the login flags and remove the bound
 * third-party authorisations before opening another screen.
 */
package com.telvovel.qutigerlink.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.wechat.friends.Wechat;

import com.makeramen.roundedimageview.RoundedImageView;
import com.telvovel.qutigerlink.R;
import com.telvovel.qutigerlink.api.Paths;
import com.telvovel.qutigerlink.application.MyApplication;
import com.telvovel.qutigerlink.constant.Constants;
import com.telvovel.qutigerlink.custom.CustomTitleBar;
import com.telvovel.qutigerlink.custom.IconPopwindow;
import com.telvovel.qutigerlink.daoimpl.PersonalDaoImpl;
import com.telvovel.qutigerlink.daoimpl.UnSubscribeDaoImpl;
import com.telvovel.qutigerlink.db.MySharedPreferences;
import com.telvovel.qutigerlink.entity.LoginBindEntity;
import com.telvovel.qutigerlink.utils.Base64Convert;
import com.telvovel.qutigerlink.utils.DialogUtil;
import com.telvovel.qutigerlink.utils.EncryptUtil;
import com.telvovel.qutigerlink.utils.ProviderUtil;
import com.telvovel.qutigerlink.utils.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 个人信息页
 */
public class PersonalActivity extends Activity implements View.OnClickListener {
    private CustomTitleBar customTitleBar;
    private RoundedImageView headRIV;
    private TextView nickNameTV, nameTV, phoneTV;
    private ImageView bindPhoneIV, bindWeixinIV, bindQqIV, bindTwitterIV, bindFacebookIV;

    private RelativeLayout headRL, nickNameRL, nameRL, phoneRL, logoutRL, setPasswordRL, unSubscribeRL;

    /**
     * Log tag taken from the class's simple name.
     */
    private final String TAG = PersonalActivity.class.getSimpleName();

    private MySharedPreferences mySharedPreferences;

    private Dialog loadingDialog;

    /**
     * Created anew on each avatar tap; itemsOnclick dismisses it before acting on the chosen item.
     */
    private IconPopwindow iconPopwindow;

    /**
     * Where the crop activity writes its result; set in cropRawPhoto and read back in the
     * CODE_RESULT_REQUEST branch, so it must be assigned before the crop intent is started.
     */
    private Uri uritempFile;

    /**
     * Request codes used to tell which started activity a result in onActivityResult belongs to.
     */
    private final static int CODE_GALLERY_REQUEST = 0xa0;
    private final static int CODE_CAMERA_REQUEST = 0xa1;
    private final static int CODE_RESULT_REQUEST = 0xa2;

    /**
     * Width and height in pixels requested from the crop activity; with the 1:1 aspect extras the
     * avatar comes out as 600 by 600.
     */
    private static int output_X = 600;
    private static int output_Y = 600;

    private File jpgFile;//创建存放图片的文件
    /**
     * Base64 text of the avatar being uploaded; set by postIcon and saved under "loginIcon" only
     * when the server reports success.
     */
    private String headValue;
    /**
     * Uri given to the camera as its output; reused in onActivityResult to start cropping the
     * captured photo.
     */
    private Uri fileUri;
    private TextView timeZoneTV;

    /**
     * Returns true only when the state is exactly MEDIA_MOUNTED, so read-only or removed storage
     * counts as unavailable.
     */
    public static boolean hasSdcard() {  //判断sd卡是否可用
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because initView looks up every view by id.
        setContentView(R.layout.activity_personal);
        MyApplication.setStatusBar(this);
        initView();
        initData();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // Registers this screen with MyApplication so that the clearActivity call made on logout
        // or cancellation can include it.
        MyApplication.addActivity(this);
        customTitleBar = (CustomTitleBar) findViewById(R.id.ctb_personal);
        headRIV = (RoundedImageView) findViewById(R.id.riv_personal_head_content);
        headRL = (RelativeLayout) findViewById(R.id.rl_personal_head);

        nickNameTV = (TextView) findViewById(R.id.tv_personal_nickname_content);
        unSubscribeRL = (RelativeLayout) findViewById(R.id.rl_personal_unsubscribe);
        setPasswordRL = (RelativeLayout) findViewById(R.id.rl_personal_set_password);
        nickNameRL = (RelativeLayout) findViewById(R.id.rl_personal_nickname);

        nameTV = (TextView) findViewById(R.id.tv_personal_realname_content);
        nameRL = (RelativeLayout) findViewById(R.id.rl_personal_realname);

        phoneTV = (TextView) findViewById(R.id.tv_personal_phonenum_content);
        timeZoneTV = (TextView) findViewById(R.id.tv_personall_phone_timezone_content);
        phoneRL = (RelativeLayout) findViewById(R.id.rl_personal_phonenum);

        logoutRL = (RelativeLayout) findViewById(R.id.rl_personal_logout);

        //给控件设置监听事件
        customTitleBar.setOnTitleClickListener(titleOnClickListener);
        // Every row shares this activity as its listener; onClick dispatches on the view id.
        headRL.setOnClickListener(this);
        nickNameRL.setOnClickListener(this);
        nameRL.setOnClickListener(this);
        phoneRL.setOnClickListener(this);
        logoutRL.setOnClickListener(this);
        unSubscribeRL.setOnClickListener(this);
        setPasswordRL.setOnClickListener(this);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Shared preferences instance that holds the login fields read in onResume and written on
        // logout and avatar upload.
        mySharedPreferences = MySharedPreferences.getInstance(PersonalActivity.this);

        // Asks for camera and storage together when either one is missing, using request code 0;
        // the avatar handlers check again before use.
        if (ContextCompat.checkSelfPermission(PersonalActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(PersonalActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(PersonalActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on every resume rather than once in onCreate, so values saved by the nickname,
        // name and phone screens show when the user returns; an empty value leaves the layout's
        // default text.
        String loginIcon = mySharedPreferences.getStringValue("loginIcon");
        if (!TextUtils.isEmpty(loginIcon)) {
            Bitmap bitmap = Base64Convert.base64ToBitmap(loginIcon);
            headRIV.setImageBitmap(bitmap);
        }

        String loginNickName = mySharedPreferences.getStringValue("loginNickName");
        if (!TextUtils.isEmpty(loginNickName)) {
            nickNameTV.setText(loginNickName);
        }

        String loginName = mySharedPreferences.getStringValue("loginName");
        if (!TextUtils.isEmpty(loginName)) {
            nameTV.setText(loginName);
        }

        String loginPhone = mySharedPreferences.getStringValue("loginPhone");
        if (!TextUtils.isEmpty(loginPhone)) {
            phoneTV.setText(loginPhone);
        }

        // Only the offset is shown here; it is computed from the device and not from any stored
        // value.
        setTimeZone();

        mySharedPreferences.getLoginBindEntity("loginBindEntity");

    }

    /**
     * 设置时区显示
     */
    private void setTimeZone() {
        // getRawOffset is the standard offset in milliseconds and does not include daylight-saving
        // time.
        int gmtMillis = TimeZone.getDefault().getRawOffset();
        String gmtHour = "+";
        if (gmtMillis < 0) {
            gmtHour = "-";
        }
        // The sign is taken first and the rest works on the absolute value, so a negative offset
        // still gives positive hours and minutes.
        gmtMillis = Math.abs(gmtMillis);
        int hour = gmtMillis / (3600 * 1000);
        // Example: a raw offset of -12600000 gives sign "-", hour 12600000 / 3600000 = 3 and
        // minute 1800000 / 60000 = 30, shown as "-03:30".
        int minute = (gmtMillis % (3600 * 1000)) / (60 * 1000);
        // Both parts are zero-padded to two digits, so +5 hours shows as "+05:00".
        gmtHour = gmtHour + String.format("%1$02d", hour) + ":" + String.format("%1$02d", minute);
        Log.i(TAG, gmtHour);
        timeZoneTV.setText(gmtHour);
    }

    /**
     * 点击按钮回调
     */
    CustomTitleBar.TitleOnClickListener titleOnClickListener = new CustomTitleBar.TitleOnClickListener() {
        @Override
        public void onLeftClick() {
            // Only the left title button acts; the middle and right callbacks do nothing.
            handleLeftBtn();
        }

        @Override
        public void onMiddleClick() {

        }

        @Override
        public void onRightClick() {

        }
    };

    /**
     * 点击返回按钮
     */
    private void handleLeftBtn() {
        finish();
    }

    /**
     * 点击头像
     */
    private void handleHead() {
        iconPopwindow = new IconPopwindow(PersonalActivity.this, itemsOnclick);
        // Anchored to the root layout and shown at the bottom centre of the screen; the item taps
        // go to itemsOnclick.
        iconPopwindow.showAtLocation((View) findViewById(R.id.ll_personal), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 点击昵称
     */
    private void handleNickName() {
        // The nickname, name, phone and password rows each open their own screen with
        // startActivity and wait for no result; onResume shows the new values afterwards.
        Intent intent = new Intent();
        intent.setClass(PersonalActivity.this, NickNameActivity.class);
        startActivity(intent);
    }

    /**
     * 点击姓名
     */
    private void handleName() {
        Intent intent = new Intent();
        intent.setClass(PersonalActivity.this, NameActivity.class);
        startActivity(intent);
    }

    /**
     * 点击电话
     */
    private void handlePhone() {
        Intent intent = new Intent();
        intent.setClass(PersonalActivity.this, PhoneActivity.class);
        startActivity(intent);
    }

    /**
     * 点击设置密码
     */
    private void handlePassword() {
        Intent intent = new Intent();
        intent.setClass(PersonalActivity.this, ForgetPasswordActivity.class);
        startActivity(intent);
    }

    /**
     * 点击退出
     */
    private void handleLogout() {
        // The login flag is cleared first, before any third-party sign-out or navigation.
        mySharedPreferences.setBooleanValue("isLogin", false);
        // The stored binding record tells which third-party accounts were linked; for each
        // non-empty one the matching ShareSDK platform's saved authorisation is removed if it is
        // still valid.
        LoginBindEntity loginBindEntity = mySharedPreferences.getLoginBindEntity("loginBindEntity");

        if (loginBindEntity != null) {
            String phone = loginBindEntity.getPhone();
            String weixin = loginBindEntity.getWeixin();
            String qq = loginBindEntity.getQq();
            String tw = loginBindEntity.getTwitter();
            String fb = loginBindEntity.getFacebook();
            if (!TextUtils.isEmpty(phone)) {

            }
            if (!TextUtils.isEmpty(weixin)) {
                Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                if (wechat.isAuthValid()) {
                    wechat.removeAccount(true);
                }
            }
            if (!TextUtils.isEmpty(qq)) {
                Platform qqPlatform = ShareSDK.getPlatform(QQ.NAME);
                if (qqPlatform.isAuthValid()) {
                    qqPlatform.removeAccount(true);
                }
            }
            if (!TextUtils.isEmpty(tw)) {
                Platform platform1 = ShareSDK.getPlatform(Twitter.NAME);
                if (platform1.isAuthValid()) {
                    platform1.removeAccount(true);
                }
            }
            if (!TextUtils.isEmpty(fb)) {
                Platform platform1 = ShareSDK.getPlatform(Facebook.NAME);
                if (platform1.isAuthValid()) {
                    platform1.removeAccount(true);
                }
            }
        }
        // Overwrites the stored binding record with null, so a later getLoginBindEntity call in
        // the login flow starts without old bindings.
        mySharedPreferences.setDeviceEntityList("loginBindEntity", null);
        ToastUtil.shortToast(MyApplication.getInstance(), getResources().getString(R.string.personal_logout_success));
        // Paired with MyApplication.addActivity in initView; it is called before the login screen
        // starts, so the new screen is not in the list it acts on.
        MyApplication.clearActivity();
        Intent intent = new Intent();
        intent.setClass(PersonalActivity.this, LoginWithPasswordActivity.class);
        startActivity(intent);
    }

    /**
     * 点击注销
     */
    private void unSubscribe() {

        // Cancellation is asked for in a confirmation dialog, and the request is sent only from
        // the positive button.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(PersonalActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        dialogBuilder.setTitle(getResources().getString(R.string.personal_unsubscribe));

        dialogBuilder.setMessage(getResources().getString(R.string.personal_unsubscribe_tips));

        dialogBuilder.setPositiveButton(getResources().getString(R.string.btn_sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The datetime, nonce, action and user id passed to the request are the same
                // values put into the map that is signed, so the signature matches the sent
                // fields.
                String datetime = EncryptUtil.getDatetime();
                String signatureNonce = EncryptUtil.getSignatureNonce();
                String userId = mySharedPreferences.getStringValue("loginUserId");
                Map<String, Object> headerMap = new HashMap<>();
                headerMap.put("datetime", datetime);
                headerMap.put("signature_nonce", signatureNonce);
                headerMap.put("action", "CancelAccount");
                headerMap.put("user_id", userId);
                String signature = EncryptUtil.getSignature(headerMap);
                UnSubscribeDaoImpl unSubscribeDao = new UnSubscribeDaoImpl();
                // The reply arrives asynchronously in mHandler as UNSUBSCRIBE_SUCCESS or
                // UNSUBSCRIBE_FAILURE.
                unSubscribeDao.unSubscribe(Paths.appUrl, signature, datetime, signatureNonce, "CancelAccount", userId, mHandler);

                dialog.dismiss();
            }
        });
        dialogBuilder.setNegativeButton(getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Back can dismiss the dialog, but a touch outside it cannot.
        dialogBuilder.setCancelable(true);
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * handler 回调方法
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        // A Handler made with the no-argument constructor is bound to the looper of the thread
        // that creates it; the activity is created on the main thread, so these branches may
        // update views directly.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs for every message, before the switch, so the loading dialog opened by postIcon
            // is closed whatever the outcome.
            DialogUtil.closeDialog(loadingDialog);
            switch (msg.what) {
                // Reply to the avatar upload from postIcon; a "success" value other than the
                // string "true" shows the server's error_message instead.
                case Constants.PERSONAL_REQUEST_SUCCESS: {
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    Log.i(TAG, "修改头像返回的json-->>" + jsonObject);
                    try {
                        String resultStatus = jsonObject.getString("success");
                        if (resultStatus.equals("true")) {
                            // Saving under "loginIcon" is what makes onResume show the new avatar
                            // later; it happens only after the server confirms.
                            mySharedPreferences.setStringValue("loginIcon", headValue);
                            Bitmap bitmap = Base64Convert.base64ToBitmap(headValue);
                            headRIV.setImageBitmap(bitmap);
                            ToastUtil.shortToast(PersonalActivity.this, getResources().getString(R.string.personal_change_icon_success));
                        } else {
                            String errorMessage = jsonObject.getString("error_message");
                            ToastUtil.shortToast(PersonalActivity.this, errorMessage);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                }

                case Constants.PERSONAL_REQUEST_FAILURE: {
                    ToastUtil.shortToast(PersonalActivity.this, getResources().getString(R.string.internet_error_text));
                    break;
                }

                // Reply to the account cancellation sent from unSubscribe.
                case Constants.UNSUBSCRIBE_SUCCESS: {
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    Log.i(TAG, "注销用户返回的json-->>" + jsonObject);
                    try {
                        String resultStatus = jsonObject.getString("success");
                        if (resultStatus.equals("true")) {
                            ToastUtil.shortToast(PersonalActivity.this, getResources().getString(R.string.personal_unsubscribe_success));
                            // Repeats the third-party sign-out from handleLogout, for each linked
                            // account that has a non-empty id.
                            LoginBindEntity loginBindEntity2 = mySharedPreferences.getLoginBindEntity("loginBindEntity");
                            if (loginBindEntity2 != null) {
                                String phone = loginBindEntity2.getPhone();
                                String weixin = loginBindEntity2.getWeixin();
                                String qq = loginBindEntity2.getQq();
                                String tw = loginBindEntity2.getTwitter();
                                String fb = loginBindEntity2.getFacebook();
                                if (!TextUtils.isEmpty(phone)) {

                                }
                                if (!TextUtils.isEmpty(weixin)) {
                                    Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                                    if (wechat.isAuthValid()) {
                                        wechat.removeAccount(true);
                                    }
                                }
                                if (!TextUtils.isEmpty(qq)) {
                                    Platform qqPlatform = ShareSDK.getPlatform(QQ.NAME);
                                    if (qqPlatform.isAuthValid()) {
                                        qqPlatform.removeAccount(true);
                                    }
                                }
                                if (!TextUtils.isEmpty(tw)) {
                                    Platform platform1 = ShareSDK.getPlatform(Twitter.NAME);
                                    if (platform1.isAuthValid()) {
                                        platform1.removeAccount(true);
                                    }
                                }
                                if (!TextUtils.isEmpty(fb)) {
                                    Platform platform1 = ShareSDK.getPlatform(Facebook.NAME);
                                    if (platform1.isAuthValid()) {
                                        platform1.removeAccount(true);
                                    }
                                }
                            }
                            // The local login state is cleared only after the server confirms the
                            // cancellation.
                            mySharedPreferences.setBooleanValue("isLogin", false);
                            mySharedPreferences.setDeviceEntityList("loginBindEntity", null);
                            MyApplication.clearActivity();
                            Intent intent = new Intent();
                            // Unlike logout, a confirmed cancellation goes to GuiderActivity, not
                            // to the password login screen.
                            intent.setClass(PersonalActivity.this, GuiderActivity.class);
                            startActivity(intent);
                        } else {
                            String errorMessage = jsonObject.getString("error_message");
                            ToastUtil.shortToast(PersonalActivity.this, getResources().getString(R.string.personal_unsubscribe_failure));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                }

                // Network failure for the cancellation request; the user sees the same generic
                // error as for a failed avatar upload.
                case Constants.UNSUBSCRIBE_FAILURE: {
                    ToastUtil.shortToast(PersonalActivity.this, getResources().getString(R.string.internet_error_text));
                    break;
                }

                default:
                    break;
            }
        }

        ;
    };

/////////////////////////////////////更换头像//////////////////////////////////////////////////////////////////////////

    /**
     * 图片路径sdcard中DICM文件加下照片文件的目录
     */
    private String cameraPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera/";

    /**
     * 拍照选择框里的选项
     */
    View.OnClickListener itemsOnclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The popup is closed before either option starts its activity or permission request.
            iconPopwindow.dismiss();
            switch (v.getId()) {
                //拍照选择
                case R.id.popwindowCameraTV:
                    handleCamera();
                    break;
                //图库选择
                case R.id.popwindowAlbumTV: {
                    handleAlbum();
                    break;
                }
                default:
                    break;
            }
        }

    };

    /**
     * 选择拍照
     */
    private void handleCamera() {
        // Only the camera permission is checked here; if it is missing the request uses code 1,
        // and this class does not override onRequestPermissionsResult, so the user must pick the
        // option again after granting.
        if (ContextCompat.checkSelfPermission(PersonalActivity.this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(PersonalActivity.this, new String[]{Manifest.permission.CAMERA},
                    1);
        } else {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            //用日期作为文件名，精确到毫秒
            Date date = new Date();
            // The pattern includes milliseconds, so two photos taken within the same second still
            // get different file names.
            SimpleDateFormat formatter = new SimpleDateFormat("'QutigerLink'_yyyyMMdd_HHmmssSSS");
            String fileName = formatter.format(date) + ".jpg";

            // Without mounted storage no EXTRA_OUTPUT is set and jpgFile keeps its earlier value;
            // if it has never been set, the camera-result branch returns early.
            if (hasSdcard()) {  //如果SD卡存在，则拍摄图片保存在sd卡中
                File path = new File(cameraPath);
                if (!path.exists()) {  //创建保存目录
                    // mkdir creates only the last folder of cameraPath, so the folders above it
                    // must already exist.
                    path.mkdir();
                }
                jpgFile = new File(path, fileName);
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                    fileUri = Uri.fromFile(jpgFile);
                } else {
                    fileUri = FileProvider.getUriForFile(this, ProviderUtil.getFileProviderName(this), jpgFile);
                }
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);


            }
            //跳转到照相界面，并在此过程中进行传值操作，为了得到拍照以后的图片，调用startActivityForResult这个方法，而不是用startActivity
            cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The grant flags let the camera app read and write through the content Uri from the
            // FileProvider.
            cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(cameraIntent, CODE_CAMERA_REQUEST);
        }

    }

    /**
     * 选择图库
     */
    private void handleAlbum() {
        // The gallery path checks only the storage permission, with request code 2.
        if (ContextCompat.checkSelfPermission(PersonalActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(PersonalActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    2);
        } else {
            Intent intent = new Intent();
            /* 开启Pictures画面Type设定为image */
            intent.setType("image/*");
            /* 使用Intent.ACTION_PICK这个Action */
            intent.setAction(Intent.ACTION_PICK);
            startActivityForResult(intent, CODE_GALLERY_REQUEST);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A cancelled camera, gallery or crop returns here before any branch runs, and the super
        // call at the end is skipped too.
        if (resultCode == Activity.RESULT_CANCELED) { //如果用户放弃更改头像
            return;
        }
        switch (requestCode) {
            case CODE_GALLERY_REQUEST://打开相册回调
                Uri newUri = intent.getData();
                cropRawPhoto(newUri);
                break;

            case CODE_CAMERA_REQUEST:    //调用照相机后回调，剪切照片
                if (jpgFile == null) break; // no storage: no photo file was given to the camera
                // The new photo is announced to the media scanner so that getFileUri can find its
                // row; if the row is not there yet, getFileUri returns the Uri unchanged.
                refreshGallery(jpgFile.getPath());
                cropRawPhoto(fileUri);
                break;

            case CODE_RESULT_REQUEST://剪切照片后显示出来
                // The crop activity writes to the file named by uritempFile, so the bitmap is read
                // back from that Uri and the returned intent is not used; try-with-resources
                // closes the stream.
                try (InputStream in = getContentResolver().openInputStream(uritempFile)) {
                    // 拿到剪切数据
                    Bitmap bm = BitmapFactory.decodeStream(in);
                    // postIcon encodes, signs and uploads the bitmap, and the result arrives in
                    // mHandler.
                    postIcon(bm);

                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * 裁剪原始的图片
     */
    public void cropRawPhoto(Uri uri) {
        if (uri.getScheme().equals("file"))
            uri = getFileUri(uri);

        // The system crop action takes the image from the intent data and, through the "output"
        // extra, writes the 1:1 result to uritempFile.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 下面这个crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", output_X);
        // These size extras use the static 600 by 600 values, so every avatar is requested at the
        // same resolution.
        intent.putExtra("outputY", output_Y);

        //uritempFile为Uri类变量，实例化uritempFile
        uritempFile = Uri.parse("file://" + "" + Environment.getExternalStorageDirectory().getPath() + "/small.jpg");

        //注意裁剪后，因为这个程序需要上传到服务器，
        //这里要传递一个URI，然后初始化上面的uritempFile，
        //直接在地址后面加上      "/small.jpg"  保证路径正确，同时输出一个小一点的图片
        intent.putExtra("output", uritempFile);

        // Asks the crop activity for JPEG output, to match the .jpg name of the output file.
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // The result comes back under CODE_RESULT_REQUEST and is read from uritempFile.
        startActivityForResult(intent, CODE_RESULT_REQUEST);
    }

    /**
     * 把file类型的Uri转换为媒体库的content类型Uri，查不到时原样返回
     */
    public Uri getFileUri(Uri uri) {
        // Looks up the file's path in the external images table and, if a row matches, returns
        // that row's content Uri; otherwise the input is returned.
        String uriSchem = uri.getScheme();
        String filePath = null;
        if (uriSchem.equals("file")) {
            filePath = uri.getEncodedPath();
            if (filePath != null) {
                // The encoded path is decoded first, because the DATA column holds the plain file
                // path; for example "%20" must become a space.
                filePath = Uri.decode(filePath);
                ContentResolver cr = getContentResolver();
                StringBuffer buff = new StringBuffer();
                buff.append("(")
                        .append(MediaStore.Images.ImageColumns.DATA)
                        .append("=?")
                        .append(")");
                // The selection is "(_data=?)" with the path as its only argument, and only the
                // _ID column is fetched.
                Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.ImageColumns._ID},
                        buff.toString(),
                        new String[]{filePath},
                        null);
                int index = 0;
                int dataIdx = 0;
                // If several rows match, the loop keeps the last one's id.
                for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
                    index = cur.getColumnIndex(MediaStore.Images.ImageColumns._ID);
                    index = cur.getInt(index);
                    dataIdx = index;
                }
                cur.close();
                // An id of 0 is taken to mean no row was found, and the original Uri is kept.
                if (index != 0) {
                    Uri u = Uri.parse("content://media/external/images/media/" + dataIdx);
                    if (u != null) {
                        uri = u;
                    }
                }
            }
        }
        return uri;
    }

    /**
     * 上传头像
     */
    private void postIcon(Bitmap newBitmap) {
        // Fresh datetime and nonce values are made for each upload, and the same ones are sent
        // with the request.
        String datetime = EncryptUtil.getDatetime();
        String signatureNonce = EncryptUtil.getSignatureNonce();
        String userId = mySharedPreferences.getStringValue("loginUserId");
        // Must be set before the request starts, since the success branch in mHandler saves and
        // shows this same field.
        headValue = Base64Convert.Bitmap2StrByBase64(newBitmap);

        Map<String, Object> headerMap = new HashMap<>();
        headerMap.put("datetime", datetime);
        headerMap.put("signature_nonce", signatureNonce);
        headerMap.put("action", "UpdateUser");
        headerMap.put("user_id", userId);
        headerMap.put("icon", headValue);
        // The signature covers all five map entries, the icon text included, so they must be the
        // same values that postPersonal sends.
        String signature = EncryptUtil.getSignature(headerMap);
        // An empty encoding stops the upload with a toast and no loading dialog, so mHandler
        // receives nothing.
        if (TextUtils.isEmpty(headValue)) {
            ToastUtil.shortToast(PersonalActivity.this, getResources().getString(R.string.personal_head_notempty));
            return;
        }
        // Opened here and closed by mHandler when the reply arrives, for success or failure.
        loadingDialog = DialogUtil.createLoadingDialog(PersonalActivity.this);
        PersonalDaoImpl headDao = new PersonalDaoImpl();
        // Sends the update with field name "icon" and value headValue; mHandler receives
        // PERSONAL_REQUEST_SUCCESS or PERSONAL_REQUEST_FAILURE.
        headDao.postPersonal(Paths.appUrl, signature, datetime, signatureNonce, "UpdateUser", userId, "icon", headValue, mHandler);

    }

    /**
     * 通知媒体库扫描新拍摄的图片
     */
    private void refreshGallery(String path) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(new File(path));
        intent.setData(contentUri);
        // The broadcast only queues a media scan, so the file's row may appear in the media store
        // later.
        sendBroadcast(intent);
    }

    @Override
    public void onClick(View v) {
        // Maps each row id to its handler; ids without a case are ignored.
        switch (v.getId()) {
            case R.id.rl_personal_head: {
                handleHead();
                break;
            }
            case R.id.rl_personal_nickname: {
                handleNickName();
                break;
            }
            case R.id.rl_personal_realname: {
                handleName();
                break;
            }
            case R.id.rl_personal_phonenum: {
                handlePhone();
                break;
            }
            case R.id.rl_personal_set_password: {
                handlePassword();
                break;
            }
            case R.id.rl_personal_logout: {
                handleLogout();
                break;
            }
            case R.id.rl_personal_unsubscribe: {
                unSubscribe();
                break;
            }
            default:
                break;
        }
    }
}

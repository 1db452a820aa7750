/*
 * Shows a QR code for sharing the current device, built from the time, the device id, the
 * logged-in user id, a server address and the device type. initView binds the views and click
 * listeners. initData reads those values from MyApplication and shared preferences, joins them
 * with commas, renders the text through QRCodeUtil and sets the bitmap on the image. The manage
 * row opens ShareManageActivity, and the back row closes the page.
 */
package com.telvovel.qutigerlink.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.telvovel.qutigerlink.R;
import com.telvovel.qutigerlink.application.MyApplication;
import com.telvovel.qutigerlink.db.MySharedPreferences;
import com.telvovel.qutigerlink.entity.DeviceEntity;
import com.telvovel.qutigerlink.utils.EncryptUtil;
import com.telvovel.qutigerlink.utils.QRCodeUtil;
import com.telvovel.qutigerlink.utils.UiUtil;

public class ShareActivity extends Activity implements View.OnClickListener {

    private RelativeLayout backRL, manageRL;

    private TextView titleTV;

    private MySharedPreferences mySharedPreferences;

    private DeviceEntity deviceEntity;

    private ImageView qrIV;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_share);
        MyApplication.setStatusBar(ShareActivity.this);
        initView();
        initData();
    }

    private void initView() {
        backRL = (RelativeLayout) findViewById(R.id.rl_share_back);
        titleTV = (TextView) findViewById(R.id.tv_share_title);
        manageRL = (RelativeLayout) findViewById(R.id.rl_share_manage);
        qrIV = (ImageView) findViewById(R.id.iv_share);


        backRL.setOnClickListener(this);
        manageRL.setOnClickListener(this);
    }

    private void initData() {
        mySharedPreferences = MySharedPreferences.getInstance(ShareActivity.this);
        // The font is loaded from the app's assets and applied only to the title.
        Typeface mTypeface = Typeface.createFromAsset(getAssets(), "fonts/Lobster_1.otf");
        titleTV.setTypeface(mTypeface);

        deviceEntity = MyApplication.getDeviceEntity();

        //时间，设备编码，用户id，服务器地址，设备类型
        String datatime = EncryptUtil.getDatetime();
        // With no device in MyApplication the id stays empty, so the QR text has an empty second
        // field and the type lookup key is just "deviceType".
        String deviceId = "";
        if (deviceEntity != null) {
            deviceId = deviceEntity.getDeviceId();
        }
        String loginUserId = mySharedPreferences.getStringValue("loginUserId");
        // The device type is stored per device, under the device id followed by "deviceType".
        String deviceType = mySharedPreferences.getStringValue(deviceId + "deviceType");
        String mainServiceIP = mySharedPreferences.getStringValue("IOTServer ");

        // The fields are, in order, time, device id, user id, server address and device type,
        // joined by commas; a reader of the code has to split them in this same order.
        String qrStr = datatime + "," + deviceId + "," + loginUserId + "," + mainServiceIP + "," + deviceType;
        Log.i("qrStr", qrStr);
        Bitmap bitmap = createQrCode(qrStr);
        qrIV.setImageBitmap(bitmap);

    }

    /**
     * 处理返回
     */
    private void handleBackBtn() {
        finish();
    }

    /**
     * 处理管理按钮
     */
    private void handleManageBtn() {
        Intent intent = new Intent();
        intent.setClass(ShareActivity.this, ShareManageActivity.class);
        startActivity(intent);
    }

    /**
     * 用于生成二维码
     */
    private Bitmap createQrCode(String qrStr) {
        Bitmap qrCode = null;
        try {
            // The size is 190 dp converted to pixels for this screen, so the code appears the same
            // physical size on screens of different density.
            qrCode = QRCodeUtil.createQRCode(qrStr, UiUtil.dip2px(ShareActivity.this, 190));
        } catch (WriterException e) {
            e.printStackTrace();
        }
        // Returns null when encoding throws WriterException, and initData then sets null on the
        // image view.
        return qrCode;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_share_back:
                handleBackBtn();
                break;
            case R.id.rl_share_manage:
                handleManageBtn();
                break;
        }

    }
}

/*
 * Shows the users a device is shared with and lets the user remove one with a long press. On every
 * resume it opens a loading dialog and asks DaoController for the current device's share list,
 * with replies arriving as messages on mHandler. The handler turns the JSON reply into
 * ShareManageEntity rows, binds a new adapter, and installs the long-press listener. A long press
 * opens a confirmation dialog that requests the delete. A successful delete triggers a fresh list
 * request, so the shared loadingDialog field stays open until the list reply closes it.
 */
package com.telvovel.qutigerlink.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telvovel.qutigerlink.R;
import com.telvovel.qutigerlink.adapter.ShareManageAdapter;
import com.telvovel.qutigerlink.application.MyApplication;
import com.telvovel.qutigerlink.constant.Constants;
import com.telvovel.qutigerlink.controller.DaoController;
import com.telvovel.qutigerlink.custom.CustomTitleBar;
import com.telvovel.qutigerlink.db.MySharedPreferences;
import com.telvovel.qutigerlink.entity.DeviceEntity;
import com.telvovel.qutigerlink.entity.ShareManageEntity;
import com.telvovel.qutigerlink.utils.DialogUtil;
import com.telvovel.qutigerlink.utils.NetHelper;
import com.telvovel.qutigerlink.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareManageActivity extends Activity {

    private final String TAG = ShareManageActivity.class.getSimpleName();

    private MySharedPreferences mySharedPreferences;
    /**
     * Holds the most recent loading dialog. Each request creates and stores a new one, and each
     * handler branch that ends a request closes it.
     */
    private Dialog loadingDialog;
    /**
     * Taken from MyApplication in initData. When it is null, requests are still sent, but with an
     * empty device id.
     */
    private DeviceEntity deviceEntity;

    //头部标题控件
    private CustomTitleBar customTitleBar;

    private ListView shareManageLV;
    /**
     * Replaced by a new list on every successful fetch. The long-press listener reads the row at
     * the clicked position from this field at click time.
     */
    private List<ShareManageEntity> shareManageList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_manage);
        MyApplication.setStatusBar(this);
        // Views are looked up before any request is made, so the handler can set the adapter on
        // shareManageLV when a reply comes back.
        initView();
        initData();
    }

    private void initView() {
        customTitleBar = (CustomTitleBar) findViewById(R.id.ctb_share_manage);
        shareManageLV = (ListView) findViewById(R.id.lv_share_manage_list);

        // Joins the two strings with no separator to form the title.
        customTitleBar.setTitleText(getResources().getString(R.string.share_share)
                + getResources().getString(R.string.share_manage));
        customTitleBar.setOnTitleClickListener(titleOnClickListener);
    }

    private void initData() {
        mySharedPreferences = MySharedPreferences.getInstance(this);
        deviceEntity = MyApplication.getDeviceEntity();
    }

    @Override
    protected void onResume() {
        super.onResume();
        String deviceId = deviceEntity != null ? deviceEntity.getDeviceId() : "";
        // Created before the request so every reply branch has a dialog to close.
        loadingDialog = DialogUtil.createLoadingDialog(ShareManageActivity.this);
        // Runs on every resume, so coming back to this screen refreshes the list.
        DaoController.getDeviceShare("device_id", deviceId, mHandler);
    }

    private void handleLeftBtn() {
        finish();
    }

    /**
     * Built with no Looper argument during field initialisation, so it runs on the thread that
     * created the activity. For success codes, msg.obj is cast to a JSONObject.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case Constants.GET_DEVICE_SHARE_REQUEST_SUCCESS:
                    Log.i(TAG, "获取的共享用户列表-->>" + msg.obj);
                    JSONObject object = (JSONObject) msg.obj;
                    try {
                        // The flag is compared as the string "true", so any other value takes the
                        // error branch that shows the server's error_message.
                        if (object.getString("success").equals("true")) {
                            JSONArray jsonArray = object.getJSONArray("result");
                            // A fresh list is built on each reply, so rows that were deleted
                            // disappear instead of piling up.
                            shareManageList = new ArrayList<ShareManageEntity>();
                            // An empty or missing result still falls through to the adapter below.
                            // The previous rows are then replaced by an empty list, and a "no
                            // list" toast is shown.
                            if (jsonArray != null && jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject shareObject = (JSONObject) jsonArray.get(i);
                                    String id = shareObject.getString("id");
                                    Log.i(TAG, "获取的共享用户ID-->>"+ id);
                                    String icon = shareObject.getString("icon");
                                    String nickName = shareObject.getString("nick_name");
                                    ShareManageEntity shareManageEntity = new ShareManageEntity(id, icon, nickName);
                                    shareManageList.add(shareManageEntity);
                                }
                                DialogUtil.closeDialog(loadingDialog);
                            } else {
                                DialogUtil.closeDialog(loadingDialog);
                                ToastUtil.shortToast(ShareManageActivity.this,
                                        getResources().getString(R.string.share_manage_no_list));
                            }
                            // A new adapter is built on each reply rather than refreshing the old
                            // one.
                            ShareManageAdapter shareManageAdapter = new ShareManageAdapter(ShareManageActivity.this, shareManageList);
                            shareManageLV.setAdapter(shareManageAdapter);
                            shareManageLV.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                                @Override
                                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                                    handleShareDelete(shareManageList, position, mHandler);
                                    // Returning true consumes the long press, so no ordinary item
                                    // click follows it.
                                    return true;
                                }
                            });
                        } else {
                            DialogUtil.closeDialog(loadingDialog);
                            ToastUtil.shortToast(ShareManageActivity.this, object.getString("error_message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        DialogUtil.closeDialog(loadingDialog);
                        ToastUtil.shortToast(ShareManageActivity.this, getResources().getString(R.string.server_field_error));
                    }
                    break;
                case Constants.GET_DEVICE_SHARE_REQUEST_FAILURE:
                    DialogUtil.closeDialog(loadingDialog);
                    ToastUtil.shortToast(ShareManageActivity.this, getResources().getString(R.string.internet_error_text));
                    break;
                // The delete reply uses the same JSON shape as the list reply: a success flag plus
                // error_message.
                case Constants.DELETE_DEVICE_SHARE_REQUEST_SUCCESS:
                    Log.i(TAG, "删除共享用户列表-->>" + msg.obj);
                    JSONObject deleteObj = (JSONObject) msg.obj;
                    try {
                        if (deleteObj.getString("success").equals("true")) {
                            String deviceId = deviceEntity != null ? deviceEntity.getDeviceId() : "";
                            // The loading dialog from the confirmation is not closed here. The
                            // list reply that follows closes it and rebinds the list without the
                            // deleted user.
                            DaoController.getDeviceShare("device_id", deviceId, mHandler);
                        } else {
                            DialogUtil.closeDialog(loadingDialog);
                            ToastUtil.shortToast(ShareManageActivity.this, deleteObj.getString("error_message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        DialogUtil.closeDialog(loadingDialog);
                        ToastUtil.shortToast(ShareManageActivity.this, getResources().getString(R.string.server_field_error));
                    }
                    break;
                case Constants.DELETE_DEVICE_SHARE_REQUEST_FAILURE:
                    DialogUtil.closeDialog(loadingDialog);
                    ToastUtil.shortToast(ShareManageActivity.this, getResources().getString(R.string.internet_error_text));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The parameters shadow the field and the handler of the same names, and position indexes into
     * the list passed in. Nothing is deleted until the positive button is pressed.
     */
    private void handleShareDelete(final List<ShareManageEntity> shareManageList, final int position, final Handler mHandler) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ShareManageActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle(getResources().getString(R.string.share_manage_delete_title));
        builder.setPositiveButton(getResources().getString(R.string.btn_sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With no connection, no loading dialog is created and no request is sent. Only a
                // toast is shown.
                if (!NetHelper.IsHaveInternet(ShareManageActivity.this)) {
                    ToastUtil.shortToast(ShareManageActivity.this,
                            getResources().getString(R.string.internet_error_text));
                    dialog.dismiss();
                    return;
                }
                // Replaces the stored loading dialog before the request, so the delete and the
                // list replies that follow close this new one.
                loadingDialog = DialogUtil.createLoadingDialog(ShareManageActivity.this);
                // The delete is keyed by the id of the entity at the pressed position, not by the
                // position itself.
                DaoController.deleteDeviceShare(shareManageList.get(position).getId(), mHandler);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // The back key can dismiss the dialog, but because of the next line, touching outside it
        // does not.
        builder.setCancelable(true);
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();


    }

    /**
     * Only the left button does anything: it finishes the activity. The middle and right callbacks
     * are left empty.
     */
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

}

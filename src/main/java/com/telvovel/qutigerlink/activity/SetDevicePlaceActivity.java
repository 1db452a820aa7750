/*
 * Lets the user move the current device to another place, or to the whole-house choice, and sends
 * that change to the server. initData loads the place list from shared preferences and the device
 * held by MyApplication, finds the row matching the device's placeId and builds the adapter with
 * that row highlighted. Tapping a row or the whole-house text stores newPlaceId and calls
 * setDevicePlace, which signs an UpdateDevice request and passes mHandler along with it. mHandler
 * reads the reply: on success it marks the old and new places for refresh, updates the shared
 * device entity and closes the page.
 */
package com.telvovel.qutigerlink.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvovel.qutigerlink.R;
import com.telvovel.qutigerlink.api.Paths;
import com.telvovel.qutigerlink.application.MyApplication;
import com.telvovel.qutigerlink.constant.Constants;
import com.telvovel.qutigerlink.daoimpl.ModifyDeviceDaoImpl;
import com.telvovel.qutigerlink.db.MySharedPreferences;
import com.telvovel.qutigerlink.entity.DeviceEntity;
import com.telvovel.qutigerlink.entity.PlaceEntity;
import com.telvovel.qutigerlink.recyclerviewHelper.RecyclerViewPlaceAdapter;
import com.telvovel.qutigerlink.utils.EncryptUtil;
import com.telvovel.qutigerlink.utils.NetHelper;
import com.telvovel.qutigerlink.utils.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class SetDevicePlaceActivity extends AppCompatActivity implements View.OnClickListener {

    private final String TAG = SetDevicePlaceActivity.class.getSimpleName();

    private RecyclerView recyclerView;
    private TextView allTV;//全屋
    private RelativeLayout backRL;

    private RecyclerViewPlaceAdapter adapter;

    /**
     * Places read from shared preferences under "placeList"; onItemClick uses adapter row
     * positions as indexes into this list.
     */
    private List<PlaceEntity> placeList;

    private MySharedPreferences mySharedPreferences;

    /**
     * The device shared through MyApplication. Its placeId is replaced after a successful update,
     * and the entity is written back.
     */
    private DeviceEntity deviceEntity;

    /**
     * The place the device was in when the page opened, kept so that place can be refreshed after
     * the move.
     */
    private String placeId;

    /**
     * 新的位置id
     */
    private String newPlaceId;

    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only messages for the place change, with arg1 equal to MODIFY_DEVICE_PLACE, are
            // acted on; other arg1 values pass through both cases untouched.
            switch (msg.what) {
                case Constants.MODIFY_DEVICE_REQUEST_SUCCESS:
                    if (msg.arg1 == Constants.MODIFY_DEVICE_PLACE) {
                        JSONObject jsonObject = (JSONObject) msg.obj;
                        Log.i(TAG, "设置设备位置：" + msg.obj);
                        try {
                            // The reply carries "success" as a string, and only the exact text
                            // "true" counts. A missing key throws JSONException, which the catch
                            // below reports as a failure.
                            if (jsonObject.getString("success").equals("true")) {
                                Log.i(TAG, "设置设备位置成功");
                                ToastUtil.shortToast(SetDevicePlaceActivity.this, getResources().getString(R.string.device_more_set_place_success));
                                //设置成功，记录新旧位置需要刷新
                                Set<String> needRefeshPlaceId = MyApplication.getNeedRefeshPlaceId();
                                // Both the old and the new place ids go into the shared refresh
                                // set, so the place the device left and the place it joined can
                                // both reload. The Set keeps a repeated id only once.
                                needRefeshPlaceId.add(placeId);
                                needRefeshPlaceId.add(newPlaceId);
                                MyApplication.setNeedRefeshPlaceId(needRefeshPlaceId);
                                // The entity is updated only after the server reports success, so
                                // the in-memory device changes only for a confirmed move.
                                deviceEntity.setPlaceId(newPlaceId);
                                MyApplication.setDeviceEntity(deviceEntity);
                                // The page closes only on success; after a failure the user stays
                                // here and can pick again.
                                finish();

                            } else {
                                Log.i(TAG, "设置设备位置失败");
                                ToastUtil.shortToast(SetDevicePlaceActivity.this, getResources().getString(R.string.device_more_set_place_failure));
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.i(TAG, "设置位置失败");
                            ToastUtil.shortToast(SetDevicePlaceActivity.this, getResources().getString(R.string.device_more_set_place_failure));
                        }
                    }

                    break;
                case Constants.MODIFY_DEVICE_REQUEST_FAILURE:
                    if (msg.arg1 == Constants.MODIFY_DEVICE_PLACE) {

                        // A request failure is only logged: no toast is shown and the page stays
                        // open.
                        Log.i(TAG, "设置设备位置失败");
                    }

                    break;
                default:
                    break;
            }
        }

    };
    /**
     * Index in placeList of the device's current place, passed to the adapter to highlight that
     * row.
     */
    private int currentPos = 0;
    /**
     * Stays true when no place in the list matches the device's placeId; the whole-house text is
     * then highlighted instead of a row.
     */
    private boolean isAll = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_set_device_place);
        MyApplication.setStatusBar(SetDevicePlaceActivity.this);
        initView();
        initData();
    }

    private void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.set_device_place_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        allTV = (TextView) findViewById(R.id.tv_set_place_all);
        backRL = (RelativeLayout) findViewById(R.id.rl_set_device_place_back);

        allTV.setOnClickListener(this);
        backRL.setOnClickListener(this);
    }

    private void initData() {

        mySharedPreferences = MySharedPreferences.getInstance(this);
        placeList = mySharedPreferences.getPlaceEntityList("placeList");
        deviceEntity = MyApplication.getDeviceEntity();
        if (deviceEntity != null) {
            placeId = deviceEntity.getPlaceId();
            // With a null or empty list no adapter is set, so the list stays empty and only the
            // whole-house text can be tapped.
            if (placeList != null && placeList.size() > 0) {
                for (int i = 0; i < placeList.size(); i++) {
                    // The loop has no break, so if several entries share the id, the last match
                    // sets currentPos.
                    if (placeList.get(i).getId().equals(placeId)) {
                        currentPos = i;
                        isAll = false;
                    }
                }
                if (isAll) {
                    allTV.setTextColor(getResources().getColor(R.color.colorBlueTheme));
                }
                adapter = new RecyclerViewPlaceAdapter(this, placeList, isAll, currentPos);
                adapter.setOnItemClickListener(onItemClickListener);
                recyclerView.setAdapter(adapter);
            }
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_set_device_place_back:
                finish();
                break;
            case R.id.tv_set_place_all:
                // "0" is the place id sent for the whole-house choice.
                newPlaceId = "0";
                setDevicePlace(newPlaceId);
                break;

        }
    }

    /**
     * Created as a field initializer, so it already exists when initData hands it to the adapter.
     */
    private RecyclerViewPlaceAdapter.OnItemClickListener onItemClickListener = new RecyclerViewPlaceAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // newPlaceId must be set before the request is sent, because the handler records it on
            // success.
            newPlaceId = placeList.get(position).getId();
            setDevicePlace(placeList.get(position).getId());
        }
    };


    //设置设备的位置信息
    public void setDevicePlace(String placeId) {
        // Without a connection nothing is sent and only a toast appears.
        if (NetHelper.IsHaveInternet(SetDevicePlaceActivity.this)) {

            // The timestamp and nonce are created once and used both in the signed map and in the
            // request call, so the two carry identical values.
            String datatime = EncryptUtil.getDatetime();
            String signatureNonce = EncryptUtil.getSignatureNonce();

            Map<String, Object> maps = new HashMap<String, Object>();

            maps.put("datetime", datatime);

            maps.put("signature_nonce", signatureNonce);
            maps.put("action", "UpdateDevice");
            maps.put("device_id", deviceEntity.getDeviceId());
            maps.put("place", placeId);
            // The signature is computed over exactly the five entries put into maps above.
            String signature = EncryptUtil.getSignature(maps);

            ModifyDeviceDaoImpl modifyDeviceDao = new ModifyDeviceDaoImpl();
            String uri = Paths.appUrl;
            // The MODIFY_DEVICE_PLACE tag passed here is the value handleMessage compares with
            // msg.arg1.
            modifyDeviceDao.postModifyDevice(uri, signature, datatime, signatureNonce, "UpdateDevice", Constants.MODIFY_DEVICE_PLACE, deviceEntity.getDeviceId(), "place", placeId, mHandler);
        } else {
            // Shows a toast when there is no connection; no request is made.
            ToastUtil.shortToast(SetDevicePlaceActivity.this, getResources().getString(R.string.internet_error_text));
        }

    }
}

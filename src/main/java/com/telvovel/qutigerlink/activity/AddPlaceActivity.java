/*
 * Screen where the user types or picks a room name and sends it to the server as a new place. Ten
 * preset buttons fill the text field with a localized name. A tap on the add button passes a
 * one-second debounce and a non-empty check. It then takes the order index from the place list
 * cached in shared preferences and builds a signed request for AddPlaceDaoImpl, which reports back
 * through mHandler. The add button is disabled when tapped, so every path, in onClick or in the
 * handler, has to enable it again or it stays dead.
 */
package com.telvovel.qutigerlink.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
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
import com.telvovel.qutigerlink.daoimpl.AddPlaceDaoImpl;
import com.telvovel.qutigerlink.db.MySharedPreferences;
import com.telvovel.qutigerlink.entity.PlaceEntity;
import com.telvovel.qutigerlink.utils.EncryptUtil;
import com.telvovel.qutigerlink.utils.ToastUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class AddPlaceActivity extends AppCompatActivity implements View.OnClickListener {
    private final String TAG = AddPlaceActivity.class.getSimpleName();
    /**
     * Minimum gap in milliseconds between accepted taps on the add button, compared in onClick
     * against lastClickTime.
     */
    public static final int MIN_CLICK_DELAY_TIME = 1000;
    private EditText ETplaceName;
    private RelativeLayout IVback;
    private ImageView clearIV;
    /**
     * Read once in initData from the "placeList" preference and may be null; only its size is
     * used, to pick the new place's order index.
     */
    private List<PlaceEntity> placeList;
    private TextView TVaddPlace = null;
    private TextView TVlivingRoom = null;
    private TextView TVmasterBedroom = null;
    private TextView TVsecondBedroom = null;
    private TextView TVdiningHall = null;
    private TextView TVkitchen = null;
    private TextView TVstudy = null;
    private TextView TVentrance = null;
    private TextView TVbalcony = null;
    private TextView TVchildrenRoom = null;
    private TextView TVcloakroom = null;
    /**
     * Time in milliseconds of the last accepted add tap. Starting at 0 lets the first tap pass the
     * debounce, since now minus 0 is far above 1000.
     */
    private long lastClickTime = 0;
    private int count = 0;
    private MySharedPreferences mySharedPreferences;
    // 123: server response for the add request, 124: network failure
    @SuppressLint({"HandlerLeak"})
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each handled case ends with a return, so there is no fall-through between the cases.
            switch (msg.what) {
                case Constants.PLACE_ADD_SUCCESS:
                    Log.i(AddPlaceActivity.this.TAG, "添加房间返回的值-->>" + msg.obj);
                    // The cast expects a JSONObject for this message code; any other object type
                    // would throw ClassCastException here.
                    JSONObject json = (JSONObject) msg.obj;
                    try {
                        // A missing "success" key throws JSONException, which is reported below as
                        // a server field error rather than a failed add.
                        if (json.getString("success").equals("true")) {
                            ToastUtil.shortToast(AddPlaceActivity.this, AddPlaceActivity.this.getResources().getString(R.string.place_add_place_success));
                            // finish only closes the screen. The re-enable line below still runs
                            // after it.
                            AddPlaceActivity.this.finish();
                        } else {
                            ToastUtil.shortToast(AddPlaceActivity.this, AddPlaceActivity.this.getResources().getString(R.string.place_add_place_failed));
                        }
                        // Required because onClick disabled the button before sending. Without it
                        // a rejected add would leave the button unusable.
                        AddPlaceActivity.this.TVaddPlace.setEnabled(true);
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.shortToast(AddPlaceActivity.this, AddPlaceActivity.this.getResources().getString(R.string.server_field_error));
                        AddPlaceActivity.this.TVaddPlace.setEnabled(true);
                        return;
                    }
                case Constants.PLACE_ADD_FAILURE:
                    // Network failure: the user keeps the typed name and can retry once the button
                    // is enabled again.
                    ToastUtil.shortToast(AddPlaceActivity.this, AddPlaceActivity.this.getResources().getString(R.string.internet_error_text));
                    AddPlaceActivity.this.TVaddPlace.setEnabled(true);
                    return;
                default:
                    return;
            }
        }
    };
    /**
     * Trimmed name most recently submitted, set in onClick just before addPlace is called.
     */
    private String place = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because findViewById only finds views in the
        // inflated layout.
        setContentView(R.layout.activity_add_place);
        MyApplication.setStatusBar(this);
        initView();
        // Runs after initView because it attaches a watcher to ETplaceName and gives it focus.
        initData();
    }

    /**
     * Binds the views, routes every click to onClick through this activity, and adds pressed-state
     * feedback to the ten preset room buttons.
     */
    private void initView() {
        this.IVback = (RelativeLayout) findViewById(R.id.rl_add_room_back);
        this.TVaddPlace = (TextView) findViewById(R.id.tv_add_place);
        this.ETplaceName = (EditText) findViewById(R.id.et_place_content);
        this.clearIV = (ImageView) findViewById(R.id.iv_add_scene_clear);
        this.TVlivingRoom = (TextView) findViewById(R.id.tv_living_room);
        this.TVmasterBedroom = (TextView) findViewById(R.id.tv_master_bedroom);
        this.TVsecondBedroom = (TextView) findViewById(R.id.tv_second_bedroom);
        this.TVdiningHall = (TextView) findViewById(R.id.tv_dining_hall);
        this.TVkitchen = (TextView) findViewById(R.id.tv_kitchen);
        this.TVstudy = (TextView) findViewById(R.id.tv_study);
        this.TVentrance = (TextView) findViewById(R.id.tv_entrance);
        this.TVbalcony = (TextView) findViewById(R.id.tv_balcony);
        this.TVchildrenRoom = (TextView) findViewById(R.id.tv_children_room);
        this.TVcloakroom = (TextView) findViewById(R.id.tv_cloakroom);
        this.IVback.setOnClickListener(this);
        this.TVaddPlace.setOnClickListener(this);
        this.TVlivingRoom.setOnClickListener(this);
        this.TVmasterBedroom.setOnClickListener(this);
        this.TVsecondBedroom.setOnClickListener(this);
        this.TVdiningHall.setOnClickListener(this);
        this.TVkitchen.setOnClickListener(this);
        this.TVstudy.setOnClickListener(this);
        this.TVbalcony.setOnClickListener(this);
        this.TVchildrenRoom.setOnClickListener(this);
        this.TVentrance.setOnClickListener(this);
        this.TVcloakroom.setOnClickListener(this);
        this.clearIV.setOnClickListener(this);
        setButtonShadow(this.TVlivingRoom);
        setButtonShadow(this.TVmasterBedroom);
        setButtonShadow(this.TVsecondBedroom);
        setButtonShadow(this.TVdiningHall);
        setButtonShadow(this.TVkitchen);
        setButtonShadow(this.TVstudy);
        setButtonShadow(this.TVbalcony);
        setButtonShadow(this.TVentrance);
        setButtonShadow(this.TVchildrenRoom);
        setButtonShadow(this.TVcloakroom);
    }

    /**
     * Loads the cached place list, links the clear icon's visibility to the field's content, and
     * opens the keyboard on the name field.
     */
    private void initData() {
        this.mySharedPreferences = MySharedPreferences.getInstance(this);
        this.placeList = this.mySharedPreferences.getPlaceEntityList("placeList");
        this.ETplaceName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon shows only while the field holds at least one character. Typing
                // "a" gives length 1 and shows it; the clear button sets "" and hides it. Preset
                // buttons trigger this too, because they call setText.
                if (AddPlaceActivity.this.ETplaceName.getEditableText().length() >= 1) {
                    AddPlaceActivity.this.clearIV.setVisibility(View.VISIBLE);
                } else {
                    AddPlaceActivity.this.clearIV.setVisibility(View.GONE);
                }
            }
        });
        setEditTextState(this.ETplaceName);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setButtonShadow(TextView textView) {
        textView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    view.setBackground(AddPlaceActivity.this.getResources().getDrawable(R.drawable.place_recommend_pressed));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    view.setBackground(AddPlaceActivity.this.getResources().getDrawable(R.drawable.place_recommend_normal));
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    view.setBackground(AddPlaceActivity.this.getResources().getDrawable(R.drawable.place_recommend_normal));
                }
                // Returning false leaves the event unconsumed, so the view's own handling and the
                // click listener still run.
                return false;
            }
        });
    }

    private void setEditTextState(final EditText et) {
        et.setFocusable(true);
        et.setFocusableInTouchMode(true);
        et.requestFocus();
        // The keyboard request is delayed 200 ms and runs on the Timer's own background thread,
        // not on the main thread.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                ((InputMethodManager) et.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(et, 0);
            }
        }, 200L);
    }

    /**
     * The parameters go into a map only to compute the signature, and the same values are then
     * passed one by one to the DAO. Any field added to the request must go into both places, or
     * the signature will not match.
     */
    private void addPlace(String place, int orderIndex) {
        Log.i(this.TAG, "添加房间index的值-->>" + orderIndex);
        // The timestamp and nonce are created once and reused for both the signature and the
        // request, so the two agree.
        String datetime = EncryptUtil.getDatetime();
        String signatureNonce = EncryptUtil.getSignatureNonce();
        String user_id = this.mySharedPreferences.getStringValue("loginUserId");
        Map<String, Object> params = new HashMap<>();
        params.put("datetime", datetime);
        params.put("signature_nonce", signatureNonce);
        params.put("action", "AddPlace");
        params.put("user_id", user_id);
        params.put("place", place);
        // The map holds orderIndex as an int, but the DAO receives it as a string, for example 4
        // becomes "4".
        params.put("order_index", orderIndex);
        String signature = EncryptUtil.getSignature(params);
        new AddPlaceDaoImpl().addPlace(Paths.appUrl, signature, datetime, signatureNonce, "AddPlace", user_id, place, orderIndex + "", this.mHandler);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_add_scene_clear:
                this.ETplaceName.setText("");
                return;
            case R.id.rl_add_room_back:
                finish();
                return;
            case R.id.tv_add_place:
                this.TVaddPlace.setEnabled(false);
                // The button is disabled before any check so that a second tap cannot start
                // another request. Each branch below enables it again, or leaves that to mHandler.
                long nowTime = Calendar.getInstance().getTimeInMillis();
                // ignore repeated taps within one second
                if (nowTime - this.lastClickTime > MIN_CLICK_DELAY_TIME) {
                    this.lastClickTime = nowTime;
                    // Trimming makes a whitespace-only name count as empty.
                    this.place = this.ETplaceName.getText().toString().trim();
                    if (!"".equals(this.place)) {
                        // The new place goes after the cached ones: with 3 cached places the order
                        // index is 4, and with a null or empty list it is 1.
                        if (this.placeList != null && this.placeList.size() > 0) {
                            addPlace(this.place, this.placeList.size() + 1);
                            return;
                        } else {
                            addPlace(this.place, 1);
                            return;
                        }
                    }
                    // Empty name: warn the user and enable the button again; lastClickTime has
                    // already advanced, so another tap within one second is ignored.
                    ToastUtil.shortToast(this, getResources().getString(R.string.place_name_empty));
                    this.TVaddPlace.setEnabled(true);
                    return;
                }
                // A tap inside the window sends nothing and keeps lastClickTime. For example, last
                // 5000 and now 5800 give 800, which is not above 1000, so the tap is dropped.
                this.TVaddPlace.setEnabled(true);
                return;
            case R.id.tv_living_room:
                // Each preset replaces the field text with a localized room name, then moves the
                // cursor to the end using that name's length.
                this.ETplaceName.setText(getResources().getString(R.string.living_room));
                this.ETplaceName.setSelection(getResources().getString(R.string.living_room).length());
                return;
            case R.id.tv_master_bedroom:
                this.ETplaceName.setText(getResources().getString(R.string.master_bedroom));
                this.ETplaceName.setSelection(getResources().getString(R.string.master_bedroom).length());
                return;
            case R.id.tv_second_bedroom:
                this.ETplaceName.setText(getResources().getString(R.string.second_bedroom));
                this.ETplaceName.setSelection(getResources().getString(R.string.second_bedroom).length());
                return;
            case R.id.tv_dining_hall:
                this.ETplaceName.setText(getResources().getString(R.string.dining_hall));
                this.ETplaceName.setSelection(getResources().getString(R.string.dining_hall).length());
                return;
            case R.id.tv_kitchen:
                this.ETplaceName.setText(getResources().getString(R.string.kitchen));
                this.ETplaceName.setSelection(getResources().getString(R.string.kitchen).length());
                return;
            case R.id.tv_study:
                this.ETplaceName.setText(getResources().getString(R.string.study));
                this.ETplaceName.setSelection(getResources().getString(R.string.study).length());
                return;
            case R.id.tv_entrance:
                this.ETplaceName.setText(getResources().getString(R.string.entrance));
                this.ETplaceName.setSelection(getResources().getString(R.string.entrance).length());
                return;
            case R.id.tv_balcony:
                this.ETplaceName.setText(getResources().getString(R.string.balcony));
                this.ETplaceName.setSelection(getResources().getString(R.string.balcony).length());
                return;
            case R.id.tv_children_room:
                this.ETplaceName.setText(getResources().getString(R.string.children_room));
                this.ETplaceName.setSelection(getResources().getString(R.string.children_room).length());
                return;
            case R.id.tv_cloakroom:
                this.ETplaceName.setText(getResources().getString(R.string.cloakroom));
                this.ETplaceName.setSelection(getResources().getString(R.string.cloakroom).length());
                return;
            default:
                return;
        }
    }
}

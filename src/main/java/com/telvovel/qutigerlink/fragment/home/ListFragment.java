/*
 * Shows the user's places as a tab strip with one page per place, plus a slide-down panel (layer2)
 * that lists the places for renaming and drag reordering. getPlace sends a signed GetPlace
 * request. The reply arrives on mHandler, which fills placeList, sorts it, caches it in
 * MySharedPreferences, and then calls showPlaceList or showNoPlaceList followed by initShowHide.
 * The fragment state is shared by these methods: mFragments, mTitls and mPlaceIds are parallel
 * lists whose entry 0 is the "All" page with id "0", and entry i+1 mirrors placeList[i]. Before
 * any fetch or rebuild, the lists must be reset and the tab listeners cleared, because every show
 * pass only appends to them.
 */
package com.telvovel.qutigerlink.fragment.home;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvovel.qutigerlink.R;
import com.telvovel.qutigerlink.activity.AddPlaceActivity;
import com.telvovel.qutigerlink.adapter.RecyclerAdapter;
import com.telvovel.qutigerlink.adapter.ViewPagerFragmentAdapter;
import com.telvovel.qutigerlink.api.Paths;
import com.telvovel.qutigerlink.constant.Constants;
import com.telvovel.qutigerlink.daoimpl.GetPlaceDaoImpl;
import com.telvovel.qutigerlink.daoimpl.UpdatePlaceNameDaoImpl;
import com.telvovel.qutigerlink.db.MySharedPreferences;
import com.telvovel.qutigerlink.entity.PlaceEntity;
import com.telvovel.qutigerlink.fragment.BaseMainFragment;
import com.telvovel.qutigerlink.fragment.MainFragment;
import com.telvovel.qutigerlink.fragment.add.AddDeviceFragment;
import com.telvovel.qutigerlink.recyclerviewHelper.MyItemTouchHelperCallback;
import com.telvovel.qutigerlink.recyclerviewHelper.OnStartDragListener;
import com.telvovel.qutigerlink.recyclerviewHelper.RecyclerViewAdapter;
import com.telvovel.qutigerlink.utils.DialogUtil;
import com.telvovel.qutigerlink.utils.EncryptUtil;
import com.telvovel.qutigerlink.utils.NetHelper;
import com.telvovel.qutigerlink.utils.PlaceComparator;
import com.telvovel.qutigerlink.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import me.yokeyword.fragmentation.SupportFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 房间列表的Fragment
 */
public class ListFragment extends SupportFragment implements OnStartDragListener, View.OnClickListener {
    private final String TAG = ListFragment.class.getSimpleName();

    /**
     * initData must run before initView, because initView reads mySharedPreferences for the logo
     * and the first-start flag. The pages and the list are not built here; they are built later,
     * when the fetch reply reaches mHandler.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        initData();
        initView(view);
        return view;
    }

    private MySharedPreferences mySharedPreferences;
    /**
     * Holds the places sorted by PlaceComparator. Row i of the recycler and tab/page i+1 both
     * refer to placeList[i].
     */
    private List<PlaceEntity> placeList;
    private void initData() {
        mySharedPreferences = MySharedPreferences.getInstance(_mActivity);


    }

    private TabLayout mTab;
    private ViewPager mViewPager;
    private ViewPagerFragmentAdapter mViewPagerFragmentAdapter;
    /**
     * These three lists are filled in lockstep by showPlaceList/showNoPlaceList. For places A (id
     * 7) and B (id 9) they hold [All, A, B], ["0","7","9"] and the matching fragments.
     */
    private List<BaseMainFragment> mFragments = new ArrayList<>();
    private List<String> mTitls = new ArrayList<>();
    private List<String> mPlaceIds = new ArrayList<>();
    /**
     * layer2 is the place panel, hidden by a negative top padding. cover is shown only while that
     * panel is open.
     */
    private LinearLayout layer1, layer2, cover;
    private ImageView ivRoom, ivLogo, IVAddDevice;
    private RelativeLayout RlAddroom;
    private TextView addroomTV;

    /**
     * Stays 0 until the layout listener in initShowHide sets it. A tap on ivRoom before then
     * animates the padding from 0 to 0.
     */
    private int mLayoutHeight = 0;

    private void initView(View view) {
        mTab = view.findViewById(R.id.tab);
        mViewPager = view.findViewById(R.id.viewPager);

        layer1 = view.findViewById(R.id.layer1);
        layer2 = view.findViewById(R.id.layer2);
        cover = view.findViewById(R.id.ll_cover);
        ivRoom = view.findViewById(R.id.iv_room_list_button);
        ivLogo = view.findViewById(R.id.iv_app_logo);
        IVAddDevice = view.findViewById(R.id.iv_add_device);
        RlAddroom = view.findViewById(R.id.rl_add_room);
        addroomTV = view.findViewById(R.id.tv_add_room);
        noRoomRL = view.findViewById(R.id.rl_list_no_place);
        IVAddDevice.setOnClickListener(this);
        RlAddroom.setOnClickListener(this);
        addroomTV.setOnClickListener(this);

        recyclerView = view.findViewById(R.id.main_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(_mActivity, LinearLayoutManager.VERTICAL, false));


        // The "isChinese" preference picks between the Chinese and English logo drawables.
        if (mySharedPreferences.getBooleanValue("isChinese")){
            ivLogo.setImageResource(R.drawable.ic_logo_sy);
        } else {
            ivLogo.setImageResource(R.drawable.ic_logo_sy_en);
        }


        // When the key is absent, the default is true. This path fetches only while the flag is
        // true, and onSupportVisible fetches only while it is false, so exactly one of them loads
        // places.
        if (mySharedPreferences.getBoolean("isAppFirstStart", true)) {
            if (NetHelper.IsHaveInternet(_mActivity)) {
                // The dialog is kept in loadingDialog so that every handler branch can close it
                // when the reply arrives.
                loadingDialog = DialogUtil.createLoadingDialogOT(_mActivity, 10000, getResources().getString(R.string.searching_dialog_error));
                // placeList must be a fresh empty list before getPlace, because the success
                // handler appends to it instead of replacing it.
                placeList = new ArrayList<>();
                mFragments.clear();
                mTitls.clear();
                mPlaceIds.clear();
                getPlace();
            } else {
                ToastUtil.shortToast(_mActivity, _mActivity.getResources().getString(R.string.no_internet));
            }
        }

    }


    private RecyclerView recyclerView;
    private RecyclerViewAdapter adapter;
    private RelativeLayout noRoomRL;

    /**
     * Precondition: the three parallel lists are empty on entry; otherwise a second "All" page
     * would be prepended after the old entries. initView, initDate and the offline path in
     * onSupportVisible all reset them before this runs.
     */
    private void showPlaceList() {
        recyclerView.setVisibility(View.VISIBLE);
        RlAddroom.setVisibility(View.VISIBLE);
        noRoomRL.setVisibility(View.GONE);
        //初始化TabLayout, ViewPager数据
        mTitls.add(_mActivity.getResources().getString(R.string.all));
        mPlaceIds.add("0");
        mFragments.add(AllFragment.newInstance());
        mTab.addTab(mTab.newTab().setText(mTitls.get(0)));
        // The loop index is offset by one in mTitls because entry 0 is already "All". With 2
        // places, tabs 1 and 2 get placeList[0] and placeList[1].
        for (int i = 0; i < placeList.size(); i++) {
            mTitls.add(placeList.get(i).getPlace());
            mPlaceIds.add(placeList.get(i).getId());
            mFragments.add(RoomFragment.newInstance(placeList.get(i).getId(), placeList.get(i).getPlace(), placeList.get(i).getOrder_index()));
            mTab.addTab(mTab.newTab().setText(mTitls.get(i + 1)));
        }

        //添加tab切换监听
        mTab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Log.i(TAG, "选中的: "+tab.getText()+": "+mViewPager.getCurrentItem());
                // The position comes from the pager rather than from tab. Subtracting 1 skips
                // "All": with the pager on item 2 in the example above, currentPlaceId becomes
                // "9".
                currentPlace = mViewPager.getCurrentItem();
                if (mViewPager.getCurrentItem() == 0){
                    currentPlaceId = "0";
                } else {
                    currentPlaceId = placeList.get(mViewPager.getCurrentItem() - 1).getId();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        //添加展示fragment
        if (mViewPagerFragmentAdapter != null){
            // A reload keeps the existing pager adapter and only swaps in the new lists.
            mViewPagerFragmentAdapter.updateDate(mFragments, mTitls, mPlaceIds);
        } else {
            mViewPagerFragmentAdapter = new ViewPagerFragmentAdapter(getChildFragmentManager(), mFragments, mTitls, mPlaceIds);
            mViewPager.setAdapter(mViewPagerFragmentAdapter);
        }

        // The limit never drops below 3 and otherwise equals the page count, so every page stays
        // alive. For example, 6 fragments give a limit of 6, and 2 fragments give 3.
        if (mFragments.size()<3){
            mViewPager.setOffscreenPageLimit(3);
        } else {
            mViewPager.setOffscreenPageLimit(mFragments.size());
        }

        mTab.setupWithViewPager(mViewPager);


        //设置展开列表数据
        if (adapter != null) {
            // The drag helper is created only together with the adapter, so it is attached to
            // recyclerView only once across reloads.
            adapter.updateDate(placeList);
        } else {
            adapter = new RecyclerViewAdapter(placeList, this, _mActivity);
            recyclerView.setAdapter(adapter);
            //recyclerView点击事件
            adapter.setOnItemClickListener(new RecyclerViewAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View itemView, RecyclerAdapter.ViewName viewName, int position) {
                    Log.i(TAG, "点击了第" + position + "项");
                    if (NetHelper.IsHaveInternet(_mActivity)) {
                        renamePlace(_mActivity, position);
                    } else {
                        ToastUtil.shortToast(_mActivity, _mActivity.getResources().getString(R.string.no_internet));
                    }

                }

                @Override
                public void onItemChange() {

                }
            });
            //设置拖拽
            mItemTouchHelper = new ItemTouchHelper(new MyItemTouchHelperCallback(adapter));
            mItemTouchHelper.attachToRecyclerView(recyclerView);
        }
    }

    /**
     * Same empty-lists precondition as showPlaceList, but only the "All" page is added and the
     * place list is hidden in favour of noRoomRL.
     */
    private void showNoPlaceList() {

        recyclerView.setVisibility(View.GONE);
        RlAddroom.setVisibility(View.GONE);
        noRoomRL.setVisibility(View.VISIBLE);

        //初始化TabLayout, ViewPager数据
        mTitls.add(_mActivity.getResources().getString(R.string.all));
        mPlaceIds.add("0");
        mFragments.add(AllFragment.newInstance());
        mTab.addTab(mTab.newTab().setText(mTitls.get(0)));


        //添加tab切换监听
        mTab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Log.i(TAG, "选中的: "+tab.getText()+": "+mViewPager.getCurrentItem());
                if (mViewPager.getCurrentItem() == 0){
                    currentPlaceId = "0";
                } else {
                    currentPlaceId = placeList.get(mViewPager.getCurrentItem() - 1).getId();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        //添加展示fragment
        if (mViewPagerFragmentAdapter != null){
            mViewPagerFragmentAdapter.updateDate(mFragments, mTitls, mPlaceIds);
        } else {
            mViewPagerFragmentAdapter = new ViewPagerFragmentAdapter(getChildFragmentManager(), mFragments, mTitls, mPlaceIds);
            mViewPager.setAdapter(mViewPagerFragmentAdapter);
        }


        // The limit is fixed at 3 here, since only one page exists.
        mViewPager.setOffscreenPageLimit(3);
        mTab.setupWithViewPager(mViewPager);
    }

    /**
     * Stays null until the first showPlaceList creates the recycler adapter. onStartDrag can only
     * be reached after that, because only that adapter is given this fragment as its drag
     * listener.
     */
    private ItemTouchHelper mItemTouchHelper;

    /**
     * Runs after every showPlaceList/showNoPlaceList. Each call replaces the ivRoom click
     * listener, registers a new one-shot layout listener that re-hides layer2, and queues the
     * restoration of the tab selection.
     */
    private void initShowHide() {
        //初始化第一次显示界面,展开后需要隐藏
        layer1.setVisibility(View.VISIBLE);
        layer2.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so that later layout passes don't keep
                // resetting the padding while the panel is open.
                layer2.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                // The height is a fixed value, not a measurement: 180 * 7 = 1260. A top padding of
                // -1260 pushes layer2's content up out of view.
                mLayoutHeight = 180 * 7;
                Log.i(TAG, "得到的高度：" + mLayoutHeight);
                //隐藏 layer2
                layer2.setPadding(0, -mLayoutHeight, 0, 0);
            }

        });

        ivRoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetHelper.IsHaveInternet(_mActivity)){
                    ValueAnimator va = new ValueAnimator();
                    // doOpenRoom is true while the panel is closed, so the tap animates the
                    // padding from -1260 to 0; otherwise it animates from 0 to -1260. The flag
                    // flips only in onAnimationEnd, so both callbacks still see the direction of
                    // this run.
                    if (doOpenRoom) {
                        va.setIntValues(-mLayoutHeight, 0);
                        layer2.setVisibility(View.VISIBLE);
                    } else {
                        va.setIntValues(0, -mLayoutHeight);
                    }

                    va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int currentValue = (int) animation.getAnimatedValue();
                            layer2.setPadding(0, currentValue, 0, 0);
                        }
                    });
                    va.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            // Clicks are disabled for the whole animation, so a second tap can't
                            // start an overlapping run that reads the not-yet-flipped flag.
                            ivRoom.setClickable(false);
                            recyclerView.setClickable(false);
                            if (doOpenRoom) {
                                ivRoom.setColorFilter(ContextCompat.getColor(_mActivity, R.color.smssdk_black));
                                cover.setVisibility(View.VISIBLE);
                                changeBottomBar(true);
                            }
                            // The arrow turns half a circle in 300 ms, while the panel slides for
                            // 500 ms.
                            ViewCompat.animate(ivRoom).rotationBy(180).setDuration(300).start();
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            ivRoom.setClickable(true);
                            recyclerView.setClickable(true);
                            if (doOpenRoom) {
                                doOpenRoom = false;
                            } else {
                                cover.setVisibility(View.GONE);
                                changeBottomBar(false);
                                ivRoom.setColorFilter(ContextCompat.getColor(_mActivity, R.color.smssdk_white));
                                doOpenRoom = true;
                                if (NetHelper.IsHaveInternet(_mActivity)) {
                                    initDate();
                                }
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });

                    va.setDuration(500);
                    va.start();
                } else {
                    ToastUtil.shortToast(_mActivity, _mActivity.getResources().getString(R.string.no_internet));
                }

            }
        });

        // After 100 ms, the tab at currentPlace is reselected. There are placeList.size()+1 tabs,
        // so the index is valid when currentPlace <= size. With 3 places, currentPlace 3 selects
        // tab 3; if the list has shrunk to 1 place, tab 0 is selected.
        mTab.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (placeList != null && placeList.size() >= currentPlace) {
                    Objects.requireNonNull(mTab.getTabAt(currentPlace)).select();
                } else {
                    Objects.requireNonNull(mTab.getTabAt(0)).select();                }
            }
        },100);
    }

    /**
     * newnName and clickPlace carry the rename target from the request to the reply handled in
     * mHandler.
     */
    private Dialog loadingDialog;
    private String newnName;
    private int clickPlace = 0;

    /**
     * Opens the rename dialog for placeList[position]; position must be within placeList. The
     * request is sent asynchronously, and the list is updated only when PLACE_UPDATE_NAME_SUCCESS
     * arrives.
     */
    public Dialog renamePlace(Context context, final int position) {
        final String placeName = placeList.get(position).getPlace();
        final String id = placeList.get(position).getId();

        final Dialog dialog = new Dialog(context, R.style.MyDialogStyle);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_rename_place, null);
        LinearLayout layout = view.findViewById(R.id.dialog_rename_view_place);
        final EditText etName = view.findViewById(R.id.et_name_place);
        TextView tvSave = view.findViewById(R.id.tv_name_save_place);

        etName.setText(placeName);

        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newnName = placeName;
                // These are shared fields, so if a second rename is sent before the first reply
                // arrives, that reply applies the latest name at the latest position.
                clickPlace = position;
                newnName = etName.getText().toString().trim();
                // A name that is empty after trimming is rejected with a toast, and the dialog
                // stays open for correction.
                if (!"".equals(newnName)){
                    Log.i(TAG, "id: "+ id + ", newName: "+newnName);


                    // The signature covers exactly these five key/value pairs. The same datetime,
                    // nonce, action, id and name are then passed separately to the DAO.
                    String datetime = EncryptUtil.getDatetime();
                    String signatureNonce = EncryptUtil.getSignatureNonce();
                    Map<String, Object> params = new HashMap<>();
                    params.put("datetime", datetime);
                    params.put("signature_nonce", signatureNonce);
                    params.put("action", "UpdatePlace");
                    params.put("id", id);
                    params.put("place", newnName);
                    String signature = EncryptUtil.getSignature(params);

                    UpdatePlaceNameDaoImpl updatePlaceNameDao = new UpdatePlaceNameDaoImpl();
                    updatePlaceNameDao.updatePlaceName(Paths.appUrl,
                            signature,
                            datetime,
                            signatureNonce,
                            "UpdatePlace",
                            id,
                            newnName,
                            mHandler);

                    // The dialog closes as soon as the request is sent. The outcome is reported
                    // later by a toast from mHandler.
                    dialog.dismiss();
                } else {
                    ToastUtil.shortToast(_mActivity, getResources().getString(R.string.place_name_empty));
                }

            }
        });


        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(layout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The window is sized to the full width and to the content height, centred, with its own
        // enter/exit animation style.
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setAttributes(lp);
        dialogWindow.setWindowAnimations(R.style.PopWindowAnimStyle);

        dialog.show();

        return dialog;
    }

    /**
     * The arguments Bundle is empty, and nothing in this fragment reads it.
     */
    public static ListFragment newInstance() {
        Bundle args = new Bundle();
        ListFragment fragment = new ListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * currentPlace survives reloads, so that initShowHide can reselect the same tab.
     * currentPlaceId stays null until a tab-selection callback sets it, and is "0" for the "All"
     * page.
     */
    private int currentPlace = 0;
    private String currentPlaceId;

    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // On a connection failure, no cache is written. placeList stays as the empty list
                // it was reset to, so the empty state and "All" page are shown.
                case Constants.PLACE_GET_FAILURE://无法连接上服务器
                    ToastUtil.shortToast(_mActivity, getResources().getString(R.string.internet_error_text));
                    DialogUtil.closeDialog(loadingDialog);
                    showNoPlaceList();
                    initShowHide();
                    break;
                case Constants.PLACE_GET_SUCCESS://请求房间列表后返回的值
                    Log.i(TAG, "请求房间列表返回的值-->>" + msg.obj);
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    try {
                        JSONArray jsonArray;
                        // A missing "success" or "result" key throws JSONException, which is
                        // handled by the catch below.
                        if (jsonObject.getString("success").equals("true")) {
                            jsonArray = jsonObject.getJSONArray("result");

                            DialogUtil.closeDialog(loadingDialog);
                            if (jsonArray != null && jsonArray.length() > 0) {
                                JSONObject obj;
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // Each element must carry id, place, order_index and user_id.
                                    // order_index arrives as a string and is parsed to an int.
                                    obj = (JSONObject) jsonArray.get(i);
                                    PlaceEntity place = new PlaceEntity();
                                    place.setId(obj.getString("id"));
                                    place.setPlace(obj.getString("place"));
                                    place.setOrder_index(Integer.parseInt(obj.getString("order_index")));
                                    place.setUser_id(obj.getString("user_id"));
                                    placeList.add(place);
                                }

                                // The list is sorted before it is cached and displayed, so tabs,
                                // rows and the cache share one order.
                                Collections.sort(placeList, new PlaceComparator());
                                for (int i = 0; i < placeList.size(); i++) {
                                    Log.i(TAG, placeList.get(i).getPlace()+" "+placeList.get(i).getOrder_index());
                                }

                                // This cache is what the offline path in onSupportVisible rebuilds
                                // from.
                                mySharedPreferences.setPlaceEntityList("placeList", placeList);

                                showPlaceList();

                            } else {//该用户还尚未添加房间
                                // An empty list is also cached, so that going offline later shows
                                // the empty state instead of stale places.
                                mySharedPreferences.setPlaceEntityList("placeList", placeList);
                                showNoPlaceList();
                            }
                            initShowHide();
                        } else {//该用户还尚未添加房间
                            DialogUtil.closeDialog(loadingDialog);
                            mySharedPreferences.setPlaceEntityList("placeList", placeList);
                            showNoPlaceList();
                            initShowHide();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.shortToast(_mActivity, getResources().getString(R.string.server_field_error));
                        DialogUtil.closeDialog(loadingDialog);
                    }
                    break;
                case Constants.PLACE_UPDATE_NAME_SUCCESS: //更新房间名称返回的值
                    Log.i(TAG, "更新房间名称返回的值-->>" + msg.obj);
                    JSONObject renameResult = (JSONObject) msg.obj;
                    try {
                        if (renameResult.getString("success").equals("true")) {
                            ToastUtil.shortToast(_mActivity, _mActivity.getResources().getString(R.string.place_update_place_name_success));

                            //更新列表中的数据
                            PlaceEntity placeEntity = placeList.get(clickPlace);
                            placeEntity.setPlace(newnName);
                            adapter.updateItemDate(placeEntity, clickPlace);

                        } else {
                            ToastUtil.shortToast(_mActivity, _mActivity.getResources().getString(R.string.place_update_place_name_failed));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.shortToast(_mActivity, _mActivity.getResources().getString(R.string.server_field_error));
                    }
                    break;
                case Constants.PLACE_UPDATE_NAME_FAILURE://更新房间名称时无法连接上服务器
                    ToastUtil.shortToast(_mActivity, _mActivity.getResources().getString(R.string.internet_error_text));
                    break;
                default:
                    break;
            }
        }
    };

    /* 获取所有房间列表数据*/
    private void getPlace() {
        // A signed GetPlace request for the user id stored under "loginUserId". The result comes
        // back to mHandler as PLACE_GET_SUCCESS or PLACE_GET_FAILURE, so callers must reset
        // placeList and the parallel lists beforehand.
        String datetime = EncryptUtil.getDatetime();
        String signatureNonce = EncryptUtil.getSignatureNonce();
        String userId = mySharedPreferences.getStringValue("loginUserId");

        Map<String, Object> params = new HashMap<>();
        params.put("datetime", datetime);
        params.put("signature_nonce", signatureNonce);
        params.put("action", "GetPlace");
        params.put("user_id", userId);
        String signature = EncryptUtil.getSignature(params);

        GetPlaceDaoImpl placeDao = new GetPlaceDaoImpl();
        placeDao.getPlace(Paths.appUrl,
                signature,
                datetime,
                signatureNonce,
                "GetPlace",
                userId,
                mHandler);
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        mItemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        cover.setVisibility(View.GONE);
        changeBottomBar(false);
        _mActivity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        _mActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // Once first start is over, an online visit refetches through initDate. An offline visit
        // rebuilds the pages from the cached list instead.
        if (!mySharedPreferences.getBoolean("isAppFirstStart", true)) {
            if (NetHelper.IsHaveInternet(_mActivity)){
                loadingDialog = DialogUtil.createLoadingDialogOT(_mActivity, 10000, getResources().getString(R.string.searching_dialog_place_error));
                initDate();
            } else {
                // This reset mirrors initDate, so that the show methods below start from empty
                // lists and a single tab listener.
                placeList = new ArrayList<>();
                mFragments = new ArrayList<>();
                mTitls = new ArrayList<>();
                mPlaceIds = new ArrayList<>();
                mTab.clearOnTabSelectedListeners();

                placeList = mySharedPreferences.getPlaceEntityList("placeList");
                // The size of the cached list decides between the place pages and the empty state.
                if (placeList.size()>0){
                    showPlaceList();
                } else {
                    showNoPlaceList();
                }

                initShowHide();
            }


        }
    }

    /**
     * Fresh lists are assigned rather than cleared. The old tab listeners are removed so that
     * showPlaceList adds exactly one after the fetch.
     */
    private void initDate() {
        placeList = new ArrayList<>();
        mFragments = new ArrayList<>();
        mTitls = new ArrayList<>();
        mPlaceIds = new ArrayList<>();
        mTab.clearOnTabSelectedListeners();

        getPlace();
    }

    /**
     * Requires this fragment to be a child of MainFragment. The fragment it opens is always an
     * AddDeviceFragment built from currentPlaceId.
     */
    public void startBrotherFragment(SupportFragment targetFragment){
        ((MainFragment)getParentFragment()).startBrotherFragment(AddDeviceFragment.newInstance(currentPlaceId));
    }

    /**
     * Delegates to the parent MainFragment, so the same hosting precondition applies.
     */
    public void changeBottomBar(boolean show){
        ((MainFragment)getParentFragment()).changeBottomBar(show);
    }

    public void changeCover(boolean isShow){
        ((MainFragment)getParentFragment()).changeCover(isShow);
    }


    /**
     * true means the panel is closed and the next ivRoom tap opens it.
     */
    private boolean doOpenRoom = true;
    /**
     * Puts the arrow and flag back in the closed state, rotated and tinted white, without
     * animating layer2's padding, then opens AddPlaceActivity.
     */
    public void gotoAddRoom(){

        doOpenRoom = true;
        ViewCompat.animate(ivRoom).rotationBy(180).setDuration(300).start();
        ivRoom.setColorFilter(ContextCompat.getColor(_mActivity, R.color.smssdk_white));
        startActivity(new Intent(_mActivity, AddPlaceActivity.class));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_add_device:
                if (NetHelper.IsHaveInternet(_mActivity)) {
                    ((MainFragment)getParentFragment()).startBrotherFragment(AddDeviceFragment.newInstance(currentPlaceId));
                } else {
                    ToastUtil.shortToast(_mActivity, _mActivity.getResources().getString(R.string.no_internet));
                }

                break;
            case R.id.rl_add_room:
                gotoAddRoom();
                break;
            case R.id.tv_add_room:
                gotoAddRoom();
                break;
        }
    }
}

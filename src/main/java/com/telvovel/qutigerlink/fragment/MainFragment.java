/*
 * Main screen, a bottom bar of three tabs, each backed by one child fragment inside
 * fl_tab_container. onCreateView builds the views and the tab listener, and onActivityCreated then
 * either creates the three children or, after a restore, looks up the ones the library brought
 * back. Selecting a tab shows its fragment, hides the previous one and restyles the status bar.
 * Reselecting a tab posts a TabSelectedEvent on the activity-scoped bus. Public helpers let other
 * code switch tabs, toggle the bottom cover and the full-screen cover, and start a page over this
 * one.
 */
package com.telvovel.qutigerlink.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvovel.qutigerlink.R;
import com.telvovel.qutigerlink.event.TabSelectedEvent;
import com.telvovel.qutigerlink.fragment.home.ListFragment;
import com.telvovel.qutigerlink.fragment.scene.SceneFragment;
import com.telvovel.qutigerlink.fragment.user.UserFragment;
import com.telvovel.qutigerlink.utils.NetHelper;
import com.telvovel.qutigerlink.utils.ToastUtil;
import com.telvovel.qutigerlink.view.BottomBar;
import com.telvovel.qutigerlink.view.BottomBarTab;

import java.lang.reflect.Method;

import me.yokeyword.eventbusactivityscope.EventBusActivityScope;
import me.yokeyword.fragmentation.SupportFragment;

/**
 * 主界面
 */
public class MainFragment extends SupportFragment {
    /**
     * Tab positions. They index mFragments and match the order in which the tabs are added to the
     * bottom bar in initView.
     */
    public static final int FIRST = 0;
    public static final int SECOND = 1;
    public static final int THIRD = 2;

    private static final int REQ_MSG = 10;

    private final String TAG = MainFragment.class.getSimpleName();

    /**
     * Filled in onActivityCreated, so tab callbacks that index it rely on that having run.
     */
    private SupportFragment[] mFragments = new SupportFragment[3];
    private BottomBar mBottomBar;
    private BottomBarTab homeTab;
    private BottomBarTab addTab;
    private BottomBarTab sceneTab;
    private BottomBarTab userTab;

    // 底部item
    private LinearLayout bottomCoverLL;
    // 除底部外item
    private LinearLayout coverLL;

    private TextView tv_reload;

    public static MainFragment newInstance() {
        Bundle args = new Bundle();

        MainFragment fragment = new MainFragment();
        fragment.setArguments(args);
        return fragment;
    }


    // 是否有底部导航栏
    public static boolean checkDeviceHasNavigationBar(Context activity) {

        // Starts from the framework's config_showNavigationBar resource, if it exists, and
        // otherwise assumes no bar.
        boolean hasNavigationBar = false;
        Resources rs = activity.getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        try {
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            // The qemu.hw.mainkeys system property, read through reflection, overrides the
            // resource: "1" means hardware keys and no bar, "0" forces a bar, and any other value
            // keeps the resource result. If the reflection fails, the resource result is also
            // kept.
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {

        }
        return hasNavigationBar;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_main, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // ListFragment is present only when the fragments were restored, so its absence marks a
        // fresh start.
        SupportFragment firstFragment = findChildFragment(ListFragment.class);
        if (firstFragment == null) {
            mFragments[FIRST] = ListFragment.newInstance();
            mFragments[SECOND] = SceneFragment.newInstance();
            mFragments[THIRD] = UserFragment.newInstance();

            // Adds all three children at once and shows only the one at FIRST, so the home tab is
            // visible first.
            loadMultipleRootFragment(R.id.fl_tab_container, FIRST,
                    mFragments[FIRST],
                    mFragments[SECOND],
                    mFragments[THIRD]);
        } else {
            // 这里库已经做了Fragment恢复,所有不需要额外的处理了, 不会出现重叠问题

            // 这里我们需要拿到mFragments的引用,也可以通过getSupportFragmentManager.getFragments()然后在进行判断赋值
            mFragments[FIRST] = firstFragment;
            // On restore, the other two are looked up by class so that mFragments again points at
            // the live instances rather than new copies.
            mFragments[SECOND] = findChildFragment(SceneFragment.class);
            mFragments[THIRD] = findChildFragment(UserFragment.class);

        }
    }

    private void initView(View view) {
        mBottomBar = (BottomBar) view.findViewById(R.id.bottomBar);
        bottomCoverLL = (LinearLayout) view.findViewById(R.id.ll_bottom_cover);
        coverLL = (LinearLayout) view.findViewById(R.id.ll_cover);
        tv_reload = (TextView) view.findViewById(R.id.tv_reload);

        homeTab = new BottomBarTab(_mActivity, R.drawable.ic_cd_syn_0020, R.array.animaition_tab_home, getString(R.string.fragment_home));
        sceneTab = new BottomBarTab(_mActivity, R.drawable.ic_cd_cjn_0020, R.array.animaition_tab_scene, getString(R.string.fragment_scene));
        userTab = new BottomBarTab(_mActivity, R.drawable.ic_cd_wdn_0020, R.array.animaition_tab_user, getString(R.string.fragment_user));

        // Adding order fixes the positions the listener receives: home 0, scene 1, user 2.
        mBottomBar
                .addItem(homeTab)
                .addItem(sceneTab)
                .addItem(userTab);

        mBottomBar.setOnTabSelectedListener(new BottomBar.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position, int prePosition) {
                Log.i(TAG, "onTabSelected: " + position);
                // Shows the new tab's fragment and hides the previous one in a single call. Both
                // positions index mFragments directly.
                showHideFragment(mFragments[position], mFragments[prePosition]);

                switchTitleStyle(position);
            }

            @Override
            public void onTabUnselected(int position) {
                Log.i(TAG, "onTabUnselected: " + position);
            }

            @Override
            public void onTabReselected(int position) {
                Log.i(TAG, "onTabReselected: " + position);

                switchTitleStyle(position);
                // The bus is scoped to _mActivity, so only subscribers registered in this activity
                // receive the reselect.
                EventBusActivityScope.getDefault(_mActivity).post(new TabSelectedEvent(position));
            }
        });
        tv_reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the cover only when a connection is found. Otherwise the cover stays up
                // and a no-internet toast is shown.
                if (NetHelper.IsHaveInternet(_mActivity)) {
                    changeCover(false);
                } else {
                    ToastUtil.shortToast(_mActivity, _mActivity.getResources().getString(R.string.no_internet));
                }
            }
        });
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);

    }

    /**
     * Selects the tab by its BottomBarTab object. A position other than 0, 1 or 2 does nothing.
     */
    public void switchTab(int position) {
        if (position == FIRST) {
            mBottomBar.setCurrentItemPosition(homeTab);
        } else if (SECOND == position) {
            mBottomBar.setCurrentItemPosition(sceneTab);
        } else if (THIRD == position) {
            mBottomBar.setCurrentItemPosition(userTab);
        }
    }

    /**
     * 是否显示底部按钮
     */
    public void changeBottomBar(boolean show) {
        if (show) {
            bottomCoverLL.setVisibility(View.VISIBLE);
        } else {
            bottomCoverLL.setVisibility(View.GONE);
        }
    }

    /**
     * 是否显示遮罩
     */
    public void changeCover(boolean show) {
        if (show) {
            coverLL.setVisibility(View.VISIBLE);
        } else {
            coverLL.setVisibility(View.GONE);
        }
    }

    public void startBrotherFragment(SupportFragment to) {
        start(to);
    }

    /**
     * 改变标题样式
     */
    private void switchTitleStyle(int position) {
        // Home (0) uses a transparent status bar with content drawn behind it. Scene (1) and user
        // (2) use a white bar with dark icons. Home and user also hide the cover, while scene
        // leaves its visibility as it is.
        switch (position) {
            case FIRST:
                changeCover(false);
                _mActivity.getWindow().setStatusBarColor(Color.TRANSPARENT);
                _mActivity.getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                break;
            case SECOND:

                _mActivity.getWindow().setStatusBarColor(Color.WHITE);
                // The light-status-bar flag exists only from API 23. On older versions the bar
                // turns white, but the visibility flags set earlier are kept.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    _mActivity.getWindow().getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR |
                                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                }
                break;
            case THIRD:

                changeCover(false);
                _mActivity.getWindow().setStatusBarColor(Color.WHITE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    _mActivity.getWindow().getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR |
                                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                }
                break;
        }
    }


    /**
     * 获取虚拟按键高度
     */
    public int getNavigationBarHeight(Context context) {
        // A device counts as having an on-screen navigation bar only when it reports neither a
        // permanent menu key nor a back key.
        boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

        if (!hasMenuKey && !hasBackKey) {
            // 做任何你需要的事情,这个设备有一个导航栏
            Resources resources = getResources();
            // Looks up the framework's navigation_bar_height dimension by name and returns it in
            // pixels.
            int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            //获取NavigationBar的高度
            return resources.getDimensionPixelSize(resourceId);

        }
        // Devices with a hardware menu or back key get 0.
        return 0;
    }

}

/*
 * Supplies the main screen's pager with one fragment per place, each titled from mTitles. The page
 * count comes from mTitles, so the fragment, title and place-id lists must have the same length
 * and order. Each page's item id is the hash of its place id, and getItemPosition returns
 * POSITION_NONE, so after updateDate every page is rebuilt and matched to fragments by place id
 * rather than by position.
 */
package com.telvovel.qutigerlink.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;
import android.view.ViewGroup;

import com.telvovel.qutigerlink.fragment.BaseMainFragment;

import java.util.List;

/**
 * 名称 主界面fragment的适配器
 */

public class ViewPagerFragmentAdapter extends FragmentPagerAdapter {

    private final String TAG = ViewPagerFragmentAdapter.class.getSimpleName();

    private FragmentManager fm;

    private List<BaseMainFragment> fragments;

    private List<String> mTitles;

    // 空间id
    private List<String> mPlaceIds;

    /**
     * 构造方法
     */
    public ViewPagerFragmentAdapter(FragmentManager fm, List<BaseMainFragment> fragments, List<String> mTitles, List<String> mPlaceIds) {
        super(fm);
        this.fm = fm;
        this.mTitles = mTitles;
        this.mPlaceIds = mPlaceIds;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        Log.i(TAG, position + ": " + mTitles.get(position));
        // FragmentPagerAdapter calls this only when its FragmentManager holds no fragment for the
        // page's item id.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return mTitles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return (BaseMainFragment) super.instantiateItem(container, position);
    }

    @Override
    public long getItemId(int position) {
        // FragmentPagerAdapter tags fragments with this id. A place that already has a fragment
        // gets that fragment reattached, even if the new list holds a different fragment object
        // for it, and two place ids with the same hashCode would share one fragment.
        return mPlaceIds.get(position).hashCode();
    }

    /**
     * 修改数据
     */
    public void updateDate(List<BaseMainFragment> fragments, List<String> mTitles, List<String> mPlaceIds) {
        // The new lists replace the old references, and notifyDataSetChanged makes the pager ask
        // for the count and page positions again.
        this.mTitles = mTitles;
        this.mPlaceIds = mPlaceIds;
        this.fragments = fragments;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page is reported as gone, so each data change destroys all current pages and
        // creates them again.
        return POSITION_NONE;
    }
}

/*
 * Lays out tabs as equal-width children of a horizontal row and tracks which one is selected.
 * addItem wires each tab's click to select, using the position the tab was added at. select
 * updates both tabs' selected state before notifying the listener, so callbacks already see the
 * new state. mCurrentPosition starts at 0, which is why the first tab added comes up selected.
 */
package com.telvovel.qutigerlink.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.telvovel.qutigerlink.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen's row of tabs. Positions follow the order of addItem; the first tab starts
 * selected and the listener hears only later changes (taps and setCurrentItemPosition).
 */
public class BottomBar extends LinearLayout {
    private final List<BottomBarTab> mTabs = new ArrayList<>();
    private OnTabSelectedListener mListener;
    private int mCurrentPosition;

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public BottomBar addItem(final BottomBarTab tab) {
        final int position = mTabs.size();
        mTabs.add(tab);
        // Every tab shares one id, so tabs are told apart by their position, not by their id.
        tab.setId(R.id.bottom_bar_tab);
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select(position);
            }
        });
        // A width of 0 with weight 1 splits the row evenly among the tabs.
        addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        tab.setSelected(position == mCurrentPosition);
        return this;
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        mListener = listener;
    }

    public void setCurrentItemPosition(BottomBarTab tab) {
        // Finds the tab's position in add order and selects it, with the same callbacks a tap
        // gives.
        select(mTabs.indexOf(tab));
    }

    private void select(int position) {
        // Tapping the current tab only reports a reselect and changes no state. The listener must
        // be set before the first tap, because it is called without a null check.
        if (position == mCurrentPosition) {
            mListener.onTabReselected(position);
            return;
        }
        int prePosition = mCurrentPosition;
        mCurrentPosition = position;
        mTabs.get(prePosition).setSelected(false);
        mTabs.get(position).setSelected(true);
        // Example of moving from tab 0 to tab 2: tab 0 is cleared and tab 2 set, then
        // onTabUnselected(0) and onTabSelected(2, 0) are called.
        mListener.onTabUnselected(prePosition);
        mListener.onTabSelected(position, prePosition);
    }

    public interface OnTabSelectedListener {
        void onTabSelected(int position, int prePosition);

        void onTabUnselected(int position);

        void onTabReselected(int position);
    }
}

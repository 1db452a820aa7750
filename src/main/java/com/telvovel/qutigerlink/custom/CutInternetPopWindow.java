/*
 * Builds a full-width selection popup with four option TextViews and a cancel view. All options
 * report to one click listener supplied by the caller, cancel dismisses, and a release above the
 * options panel dismisses too. Tapping an option leaves the popup open, so the caller's listener
 * closes it when appropriate.
 */
package com.telvovel.qutigerlink.custom;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telvovel.qutigerlink.R;

/**
 * 断网通电PopWindows
 */

public class CutInternetPopWindow extends PopupWindow {
    private View mMenuView;
    private TextView currentTV;
    private TextView resetTV;
    private TextView closeTV;
    private TextView openTV;
    private TextView cancelTV;

    /**
     * itemsOnClick receives the tapped TextView, so the caller tells current, reset, close and
     * open apart by view id.
     */
    public CutInternetPopWindow(Activity context, View.OnClickListener itemsOnClick) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Because of the null parent, the window's own setWidth and setHeight calls below decide
        // its size.
        mMenuView = inflater.inflate(R.layout.popwindow_cut_internet, null);
        currentTV = (TextView) mMenuView.findViewById(R.id.tv_cut_internet_pop_current);
        resetTV = (TextView) mMenuView.findViewById(R.id.tv_cut_internet_pop_reset);
        closeTV = (TextView) mMenuView.findViewById(R.id.tv_cut_internet_pop_close);
        openTV = (TextView) mMenuView.findViewById(R.id.tv_cut_internet_pop_open);
        cancelTV = (TextView) mMenuView.findViewById(R.id.tv_cut_internet_pop_cancel);
        // 取消按钮
        cancelTV.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
        // 设置按钮监听
        currentTV.setOnClickListener(itemsOnClick);
        resetTV.setOnClickListener(itemsOnClick);
        closeTV.setOnClickListener(itemsOnClick);
        openTV.setOnClickListener(itemsOnClick);
        // 设置PopupWindow的View
        this.setContentView(mMenuView);
        // 设置PopupWindow弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置PopupWindow弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置PopupWindow弹出窗体可点击
        this.setFocusable(true);

        // 背景灰色化
        // 设置PopupWindow弹出窗体的背景
        this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
        // mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            // Compares the release y against the top of iconPopwindowLL. With that top at 200, an
            // ACTION_UP at y 80 dismisses and one at y 260 leaves the popup open. Down and move
            // events are consumed as well, since true is returned for all of them.
            public boolean onTouch(View v, MotionEvent event) {
                int height = mMenuView.findViewById(R.id.iconPopwindowLL).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });

    }

}

/*
 * Builds a full-width popup for choosing an auto power-off option. The constructor inflates the
 * layout, wires six option TextViews to one click listener supplied by the caller, makes the
 * cancel view dismiss the popup, and configures the PopupWindow. Choosing an option does not close
 * the popup. Only the cancel view and a release above the options panel close it, so the caller
 * decides when to dismiss after a choice.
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
 * 自动断电PopWindows
 */

public class AutoPowerOffPopWindows extends PopupWindow {
    private View mMenuView;
    private TextView SwitchA;
    private TextView SwitchB;
    private TextView SwitchC;
    private TextView SwitchD;
    private TextView USB;
    private TextView None;
    private TextView cancelTV;

    /**
     * The same itemsOnClick instance receives the tapped TextView for all six options, so it must
     * tell them apart by view id. It is never called for the cancel view.
     */
    public AutoPowerOffPopWindows(Activity context, View.OnClickListener itemsOnClick) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent drops the root's layout params, which is why the width and
        // height are set on the window explicitly below.
        mMenuView = inflater.inflate(R.layout.popwindow_auto_power_off, null);
        SwitchA = (TextView) mMenuView.findViewById(R.id.tv_auto_power_off_pop_A);
        SwitchB = (TextView) mMenuView.findViewById(R.id.tv_auto_power_off_pop_B);
        SwitchC = (TextView) mMenuView.findViewById(R.id.tv_auto_power_off_pop_C);
        SwitchD = (TextView) mMenuView.findViewById(R.id.tv_auto_power_off_pop_D);
        USB = (TextView) mMenuView.findViewById(R.id.tv_auto_power_off_pop_USB);
        None = (TextView) mMenuView.findViewById(R.id.tv_auto_power_off_pop_none);
        cancelTV = (TextView) mMenuView.findViewById(R.id.tv_cut_internet_pop_cancel);
        // 取消按钮
        cancelTV.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
        // 设置按钮监听
        SwitchA.setOnClickListener(itemsOnClick);
        SwitchB.setOnClickListener(itemsOnClick);
        SwitchC.setOnClickListener(itemsOnClick);
        SwitchD.setOnClickListener(itemsOnClick);
        USB.setOnClickListener(itemsOnClick);
        None.setOnClickListener(itemsOnClick);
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
            // Dismisses only on an ACTION_UP whose y lies above the top of the iconPopwindowLL
            // panel. With that top at 300, a release at y 120 closes the popup and one at y 450
            // does not. Returning true consumes every touch that reaches the root view, including
            // down and move events.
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

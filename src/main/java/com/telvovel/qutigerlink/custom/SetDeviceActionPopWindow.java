/*
 * Shows a full-width popup listing scene action entries in a vertical RecyclerView, with cancel,
 * confirm and a checkbox. Confirm taps and checkbox changes go to the caller's
 * OnItemClickListener, which also receives onCheckChange(false) once during construction. Cancel,
 * or a release above the options panel, dismisses the popup. Confirm does not dismiss, so the
 * caller closes the popup after handling it.
 */
package com.telvovel.qutigerlink.custom;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telvovel.qutigerlink.R;
import com.telvovel.qutigerlink.adapter.RecyclerDeviceActionAdapter;
import com.telvovel.qutigerlink.entity.SceneActionEntity;

import java.util.List;

/**
 * 设置设备在场景中的执行动作
 */

public class SetDeviceActionPopWindow extends PopupWindow {

    private View mMenuView;
    private TextView cancelTV, confirmTV;
    private RecyclerView recyclerView;
    private RecyclerDeviceActionAdapter adapter;
    private CheckBox showCB;

    /**
     * itemsOnclick must be non-null because this constructor calls it directly. It is final
     * because the anonymous listeners capture it.
     */
    public SetDeviceActionPopWindow(Activity context, final OnItemClickListener itemsOnclick, List<SceneActionEntity> dataList) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.popwindow_set_device_action, null);
        recyclerView = (RecyclerView) mMenuView.findViewById(R.id.popwindow_set_place_recyclerView);
        // 设置RecyclerView adapter 排列方式
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // 创建adapter 并设置adapter
        adapter = new RecyclerDeviceActionAdapter(context, dataList);
        // The adapter is created once here from dataList, and this class offers no way to swap it
        // afterward.
        recyclerView.setAdapter(adapter);
        cancelTV = (TextView) mMenuView.findViewById(R.id.iv_action_cancel);
        confirmTV = (TextView) mMenuView.findViewById(R.id.iv_action_confirm);
        showCB = (CheckBox) mMenuView.findViewById(R.id.cb_is_show_next_time);
        // 取消按钮
        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        confirmTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only reports the tap; the popup stays open until the caller or the cancel view
                // dismisses it.
                itemsOnclick.onConfirmClick(); // 回调监听事件
            }
        });

        showCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Forwards every checked-state change, whether it comes from a tap or a
                // programmatic setChecked.
                itemsOnclick.onCheckChange(b);
            }
        });
        // Reports false once before any user input, so the caller starts from an unchecked state.
        // This runs before setContentView, while the popup is not yet shown.
        itemsOnclick.onCheckChange(false);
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
            // Dismisses on an ACTION_UP above the top of iconPopwindowLL. With that top at 400, a
            // release at y 150 closes the popup and one at y 500 keeps it open.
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

    /**
     * Callback for the popup's confirm button and checkbox. Cancel and outside releases are
     * handled inside the popup and are not reported here.
     */
    public interface OnItemClickListener {
        void onConfirmClick();

        void onCheckChange(boolean isCheck);
    }
}

/*
 * A popup with camera, album and cancel rows, inflated from popwindow_icon. The constructor wires
 * cancel to dismiss and hands the other two rows to the caller's listener. It sizes the window
 * full width and content height, makes it focusable, and gives it a translucent dark background; a
 * touch released above the option panel also dismisses it.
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
 * 头像选择PopWindow: take a photo or choose one from the album
 */

public class IconPopwindow extends PopupWindow {
    private View mMenuView;
    private TextView cameraTV;
    private TextView albumTV;
    private TextView cancelTV;

    /**
     * Only the cancel row dismisses the window itself. The camera and album rows only call
     * itemsOnClick, which tells them apart by view id.
     */
    public IconPopwindow(Activity context, View.OnClickListener itemsOnClick) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A null root means the layout's root parameters are not applied; the window size is set
        // below instead.
        mMenuView = inflater.inflate(R.layout.popwindow_icon, null);
        cameraTV = (TextView) mMenuView.findViewById(R.id.popwindowCameraTV);
        albumTV = (TextView) mMenuView.findViewById(R.id.popwindowAlbumTV);
        cancelTV = (TextView) mMenuView.findViewById(R.id.popwindowCancelTV);
        // 取消按钮
        cancelTV.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
        // 设置按钮监听
        cameraTV.setOnClickListener(itemsOnClick);
        albumTV.setOnClickListener(itemsOnClick);
        // 设置PopupWindow的View
        this.setContentView(mMenuView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable lets the window take key events such as Back while it is shown.
        this.setFocusable(true);
        // 背景灰色化
        this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
        // A release above the option panel dismisses the window.
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // This is the panel's top in mMenuView coordinates, the same frame as event.getY.
                // With a top of 400, a release at y 250 dismisses and a release at 450 does not.
                int height = mMenuView.findViewById(R.id.iconPopwindowLL).getTop();
                if (event.getAction() == MotionEvent.ACTION_UP && event.getY() < height) {
                    dismiss();
                }
                // Returning true consumes every touch on the root view, including those inside the
                // panel area that reach it.
                return true;
            }
        });
    }

}

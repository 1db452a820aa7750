package com.telvovel.qutigerlink.recyclerviewHelper;

import android.support.v7.widget.RecyclerView;

/**
 * 用来给外部拖拽开始事件的监听
 */

public interface OnStartDragListener {

    /**
     * 监听拖动开始事件
     * @param viewHolder viewholder
     */
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}

/*
 * Receives row moves and row removals from a drag-and-swipe list.
 */
package com.telvovel.qutigerlink.recyclerviewHelper;

public interface IItemTouchHelperAdapter {

    //数据交换
    void onItemMove(int fromPosition, int toPosition);

    //数据删除
    void onItemDismiss(int position);
}

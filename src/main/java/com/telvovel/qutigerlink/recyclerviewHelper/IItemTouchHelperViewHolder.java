/*
 * Lets a list row change its look while dragged, then restore it.
 */
package com.telvovel.qutigerlink.recyclerviewHelper;

public interface IItemTouchHelperViewHolder {

    //选中item时作出的一些动作，比如改变选中后的item背景色
    void onItemSelected();

    //恢复特性
    void onItemClear();
}

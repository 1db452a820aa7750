/*
 * Turns RecyclerView drag and swipe gestures into calls on an IItemTouchHelperAdapter. Rows are
 * dragged only up and down and swiped only left or right. A drag is never started by long press,
 * so something else has to start it; RecyclerViewAdapter reports a touch-down on its menu icon for
 * that. Rows that implement IItemTouchHelperViewHolder are told when a gesture picks them up and
 * when it ends.
 */
package com.telvovel.qutigerlink.recyclerviewHelper;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public class MyItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private IItemTouchHelperAdapter mAdapter;

    /**
     * This adapter gets every move and swipe this callback sees.
     */
    public MyItemTouchHelperCallback(IItemTouchHelperAdapter mAdapter) {
        this.mAdapter = mAdapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // Long press never starts a drag here; drags have to be started explicitly.
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        //第一个参数表示可以拖动的方向，第二个参数是侧滑的方向
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN,ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder moveSource, RecyclerView.ViewHolder moveTarget) {
        // Both positions are adapter positions at the time of the step; returning true tells
        // ItemTouchHelper the move was applied.
        mAdapter.onItemMove(moveSource.getAdapterPosition(),moveTarget.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
        // The swiped row's adapter position is handed on for removal.
        mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        //注意这个地方需要判断actionState的值，因为当手释放后，会调用一次这个方法，ItemTouchHelper.ACTION_STATE_IDLE
        if(actionState != ItemTouchHelper.ACTION_STATE_IDLE){
            if(viewHolder instanceof IItemTouchHelperViewHolder){
                IItemTouchHelperViewHolder itemTouchHelperViewHolder = (IItemTouchHelperViewHolder) viewHolder;
                itemTouchHelperViewHolder.onItemSelected();
            }
        }
        // The base handling still runs for every state, including idle.
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Base cleanup runs first, then the row gets its normal look back.
        super.clearView(recyclerView, viewHolder);
        if(viewHolder instanceof IItemTouchHelperViewHolder){
            IItemTouchHelperViewHolder itemTouchHelperViewHolder = (IItemTouchHelperViewHolder) viewHolder;
            itemTouchHelperViewHolder.onItemClear();
        }
    }
}

/*
 * Shows a read-only list of scene actions, with each row giving the action's name and an on or off
 * state label. Rows are bound from the list by position, and no click handling is attached to the
 * rows.
 */
package com.telvovel.qutigerlink.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvovel.qutigerlink.R;
import com.telvovel.qutigerlink.entity.SceneActionEntity;
import com.telvovel.qutigerlink.recyclerviewHelper.RecyclerViewPlaceAdapter;

import java.util.List;

public class RecyclerDeviceActionAdapter extends RecyclerView.Adapter {

    private List<SceneActionEntity> mDataList;
    private Context mContext;
    private RecyclerViewPlaceAdapter.OnItemClickListener mOnItemClickListener;

    public RecyclerDeviceActionAdapter(Context context, List<SceneActionEntity> dataList ) {
        this.mContext = context;
        this.mDataList = dataList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_action_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        ItemViewHolder viewHolder = (ItemViewHolder) holder;
        viewHolder.tvContent.setText(mDataList.get(position).getName());
        // Any '1' in the state counts as on, so "010" shows the first label while "000" or ""
        // shows the second; a null state throws here.
        if(mDataList.get(position).getState().contains("1")){
            viewHolder.tvState.setText("开启");
        }else {
            viewHolder.tvState.setText("关闭");
        }

    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it changes whenever rows shift.
        return position;
    }

    /**
     * Caches the name and state text views so each bind avoids looking them up again.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView tvContent;
        private TextView tvState;

        public ItemViewHolder(View view) {
            super(view);
            tvContent = view.findViewById(R.id.tv_item_device_name);
            tvState = view.findViewById(R.id.tv_item_device_state);
        }
    }

}

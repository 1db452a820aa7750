/*
 * Shows a plain list of place names in which one row can be marked as current. When mIsAll is
 * false, the row at currentPos is drawn in the blue theme color and the others in black. Each bind
 * stores the row's position as the tag of its layout, and a click on that layout passes that tag
 * to the listener if one is set.
 */
package com.telvovel.qutigerlink.recyclerviewHelper;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvovel.qutigerlink.R;
import com.telvovel.qutigerlink.entity.PlaceEntity;

import java.util.List;

public class RecyclerViewPlaceAdapter extends RecyclerView.Adapter  {
    private List<PlaceEntity> mDataList;
    private Context mContext;
    private OnItemClickListener mOnItemClickListener;
    /**
     * When true, no row is marked as current.
     */
    private boolean mIsAll = false;
    /**
     * Index of the row to mark; it is fixed when the adapter is built.
     */
    private int currentPos;

    public RecyclerViewPlaceAdapter(Context context, List<PlaceEntity> dataList, boolean isAll, int currentPos) {
        this.mContext = context;
        mDataList = dataList;
        mIsAll = isAll;
        this.currentPos = currentPos;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.item_place_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final ItemViewHolder itemHolder = (ItemViewHolder) holder;

        //指定设置的数据
        itemHolder.tvContent.setText(mDataList.get(position).getPlace());
        // onClick reads this position back, so it is the position as of the last bind.
        itemHolder.clList.setTag(position);

        // When mIsAll is false, only the row at currentPos gets the blue theme text color; a
        // reused row gets its plain color back.
        if (!mIsAll && position == currentPos) {
            itemHolder.tvContent.setTextColor(mContext.getResources().getColor(R.color.colorBlueTheme));
        } else {
            itemHolder.tvContent.setTextColor(mContext.getResources().getColor(R.color.colorBlack));
        }
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * item绑定控件
     */
    class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        //列表项
        private TextView tvContent;
        private ConstraintLayout clList;

        public ItemViewHolder(View itemView) {
            super(itemView);
            tvContent = (TextView) itemView.findViewById(R.id.tv_tem_list_content);
            clList = (ConstraintLayout) itemView.findViewById(R.id.cl_list_item_main);
            clList.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(mOnItemClickListener != null) {
                // Unboxes the Integer tag set in onBindViewHolder.
                int position = (int)v.getTag();
                if(v.getId() == R.id.cl_list_item_main) {
                    // Only clicks on the row layout reach the listener.
                    mOnItemClickListener.onItemClick(v,position);
                }
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
    @Override
    public long getItemId(int position) {
        // The id equals the row's position, so it changes whenever rows shift.
        return position;
    }
}

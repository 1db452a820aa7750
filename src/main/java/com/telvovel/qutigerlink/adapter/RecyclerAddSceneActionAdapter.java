/*
 * Renders a list of scene actions, where each row shows an icon and a label made of an open or
 * close prefix followed by the action's name. The icon and the rule for the prefix both come from
 * the second character of the entity's type code. A row click reports the row's position to the
 * listener given to setOnItemListener, reading that position back from a view tag. updateAllData
 * swaps in a whole new list and redraws every row.
 */
package com.telvovel.qutigerlink.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvovel.qutigerlink.R;
import com.telvovel.qutigerlink.db.MySharedPreferences;
import com.telvovel.qutigerlink.entity.SceneActionEntity;

import java.util.List;

public class RecyclerAddSceneActionAdapter extends RecyclerView.Adapter {

    /**
     * Read only by position and never modified here; updateAllData replaces the reference.
     */
    private List<SceneActionEntity> mDataList;
    private Context mContext;
    private OnItemListener mOnItemListener;
    private MySharedPreferences mySharedPreferences;

    public RecyclerAddSceneActionAdapter(Context context, List<SceneActionEntity> dataList) {
        this.mContext = context;
        this.mDataList = dataList;
        mySharedPreferences = MySharedPreferences.getInstance(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_scene_action_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        ItemViewHolder viewHolder = (ItemViewHolder) holder;
        SceneActionEntity actionEntity = mDataList.get(position);
        // Tags are rewritten on every bind, so the click listener built once per holder reports
        // the current row even after the holder is recycled.
        viewHolder.iv_scene_action_icon.setTag(position);
        viewHolder.rl_action_list_item.setTag(position);
        String str = "";
        String type = actionEntity.getType();
        // The default icon is set before the branches, so a recycled row whose type is empty or
        // matches no code does not keep the previous row's icon.
        viewHolder.iv_scene_action_icon.setImageResource(R.drawable.ic_logo_mb);
        // A non-empty type must have at least two characters, or substring(1,2) throws
        // StringIndexOutOfBoundsException.
        if (type != null&&!"".equals(type)){
            // the second character of the type code selects the device kind
            String typeStr = type.substring(1,2);
                // For codes "1", "6" and "3", only an exact state of "1" or "0" adds a prefix; any
                // other state leaves str empty, so the label is just the name.
                if ("1".equals(typeStr)) {
                    viewHolder.iv_scene_action_icon.setImageResource(R.drawable.ic_logo_mb);
                    if ("1".equals(actionEntity.getState())) {
                        str =str+ mContext.getResources().getString(R.string.scene_add_action_item_open);
                    } else if ("0".equals(actionEntity.getState())) {
                        str =str+ mContext.getResources().getString(R.string.scene_add_action_item_close);
                    }
                }
                if("6".equals(typeStr)){
                    viewHolder.iv_scene_action_icon.setImageResource(R.drawable.ic_logo_qc);
                    if ("1".equals(actionEntity.getState())) {
                        str =str+ mContext.getResources().getString(R.string.scene_add_action_item_open);
                    } else if ("0".equals(actionEntity.getState())) {
                        str =str+ mContext.getResources().getString(R.string.scene_add_action_item_close);
                    }
                }
                if ("3".equals(typeStr)) {
                    viewHolder.iv_scene_action_icon.setImageResource(R.drawable.ic_logo_gj);
                    if ("1".equals(actionEntity.getState())) {
                        str = str+mContext.getResources().getString(R.string.scene_add_action_item_open);
                    } else if ("0".equals(actionEntity.getState())) {
                        str = str+mContext.getResources().getString(R.string.scene_add_action_item_close);
                    }
                }
                // Codes "2" and "5" use contains("1"), so a multi-character state such as "001"
                // counts as open and "000" as close; here the state must not be null.
                if ("2".equals(typeStr)){
                    viewHolder.iv_scene_action_icon.setImageResource(R.drawable.ic_kz_cmkg);
                    if (actionEntity.getState().contains("1")) {
                        str = str+mContext.getResources().getString(R.string.scene_add_action_item_open);
                    } else {
                        str = str+mContext.getResources().getString(R.string.scene_add_action_item_close);
                    }
                }
                if ("5".equals(typeStr)){
                    viewHolder.iv_scene_action_icon.setImageResource(R.drawable.ic_logo_mgpcd);
                    if (actionEntity.getState().contains("1")) {
                        str = str+mContext.getResources().getString(R.string.scene_add_action_item_open);
                    } else {
                        str = str+mContext.getResources().getString(R.string.scene_add_action_item_close);
                    }
                }
        }else {
            // With no type, the same contains("1") rule applies, and the state must not be null.
            if (actionEntity.getState().contains("1")) {
                str = str+mContext.getResources().getString(R.string.scene_add_action_item_open);
            } else {
                str = str+mContext.getResources().getString(R.string.scene_add_action_item_close);
            }
        }
        // The prefix is joined to the name with no separator: type "01", state "1" and name "Lamp"
        // give the open string followed directly by "Lamp".
        viewHolder.tvName.setText(str +mDataList.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever rows shift.
        return position;
    }

    public void updateAllData(List<SceneActionEntity> dataList) {
        mDataList = dataList;
        // Redraws every row from the new list, which is kept by reference.
        notifyDataSetChanged();
    }

    public void setOnItemListener(OnItemListener listener) {
        this.mOnItemListener = listener;
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName;
        private ImageView iv_scene_action_icon;
        private RelativeLayout rl_action_list_item;

        public ItemViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tv_item_device_name);
            iv_scene_action_icon = view.findViewById(R.id.iv_scene_action_icon);
            rl_action_list_item = view.findViewById(R.id.rl_action_list_item);
            rl_action_list_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clicks made before setOnItemListener is called are dropped.
                    if (mOnItemListener == null) {
                        return;
                    }
                    // Uses the tag set in onBindViewHolder rather than a captured position,
                    // because this listener is created only once per holder.
                    int p = (Integer) view.getTag();
                    mOnItemListener.onItemClick(p);
                }
            });
        }
    }

    public interface OnItemListener {
        void onItemClick(int position);
    }

}

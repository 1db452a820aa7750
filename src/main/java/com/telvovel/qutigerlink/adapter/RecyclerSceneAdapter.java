/*
 * Shows scenes as cards, each with a name plus a background and an icon chosen from the scene's
 * stored image and icon keys. Each card has an execute area and an edit area, and both report to
 * the same OnItemClickListener with RecyclerAdapter.ViewName.INNER and the position, so the
 * receiver tells them apart by the View it is passed. The execute area swaps its background while
 * it is pressed. updateAllData replaces the whole list, and updateItemData replaces one entry in
 * place.
 */
package com.telvovel.qutigerlink.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.inuker.bluetooth.library.BluetoothClient;
import com.telvovel.qutigerlink.R;
import com.telvovel.qutigerlink.bean.MQTTCommunication;
import com.telvovel.qutigerlink.db.MySharedPreferences;
import com.telvovel.qutigerlink.entity.SceneEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecyclerSceneAdapter extends RecyclerView.Adapter<RecyclerSceneAdapter.RecyclerSceneHolder> {

    private final String TAG = RecyclerSceneAdapter.class.getSimpleName();

    /**
     * The listener and the calls below use RecyclerAdapter.ViewName, not this enum.
     */
    public enum ViewName {
        ITEM, INNER
    }

    private Handler mHandler;
    private Context mContext;
    private List<SceneEntity> sceneList;
    private MQTTCommunication mqttCommunication;
    /**
     * Holds only the row view inflated most recently.
     */
    private View view;
    private OnItemClickListener mOnItemClickListener;
    private Map<String, Long> clickTimeMap = new HashMap<>();
    private BluetoothClient mClient;
    private MySharedPreferences mySharedPreferences;

    public RecyclerSceneAdapter(Context context, List<SceneEntity> sceneList, Handler handler) {
        this.mContext = context;
        this.sceneList = sceneList;
        this.mHandler = handler;
        mClient=new BluetoothClient(mContext);
        mySharedPreferences = MySharedPreferences.getInstance(mContext);
    }

    @Override
    public RecyclerSceneHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        view = LayoutInflater.from(viewGroup.getContext()).
                inflate(R.layout.item_recycler_scene, viewGroup, false);

        return new RecyclerSceneHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerSceneHolder holder, final int position) {

        holder.ll_scene_execute.setTag(position);
        holder.ll_item_recycler_scene.setTag(position);
        holder.rl_scene_edit.setTag(position);
        holder.iv_scene_logo.setTag(position);

        holder.tv_scene_name.setText(sceneList.get(position).getName());

        // The image and icon keys must not be null, because a switch on a null String throws
        // NullPointerException.
        setBg(holder, sceneList.get(position).getImage(), sceneList.get(position).getIcon());

        // The listeners are created again on every bind and capture this bind's position,
        // replacing those left on a recycled holder.
        holder.rl_scene_edit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, RecyclerAdapter.ViewName.INNER, position);
                }
            }
        });

        holder.ll_scene_execute.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, RecyclerAdapter.ViewName.INNER, position);
                }
            }

        });

        // Returning false leaves the touch unconsumed, so the click listener above still fires.
        // ACTION_CANCEL also restores the normal background, for example when a scroll takes over
        // the gesture.
        holder.ll_scene_execute.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setBackground(mContext.getResources().getDrawable(R.drawable.style_scene_top_pressed));
                } else if(event.getAction() == MotionEvent.ACTION_UP){
                    v.setBackground(mContext.getResources().getDrawable(R.drawable.style_scene_top_normal));
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL){
                    v.setBackground(mContext.getResources().getDrawable(R.drawable.style_scene_top_normal));
                }
                return false;
            }
        });

    }

    @Override
    public int getItemCount() {
        return sceneList.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it changes whenever rows shift.
        return position;
    }

    /**
     * The list is kept by reference, and updateItemData later writes into it, so the list must
     * support set.
     */
    public void updateAllData(List<SceneEntity> dataList) {
        this.sceneList = dataList;
        notifyDataSetChanged();
    }

    class RecyclerSceneHolder extends RecyclerView.ViewHolder {
        TextView tv_scene_name;
        ImageView iv_scene_logo;
        LinearLayout  ll_scene_execute;
        RelativeLayout rl_scene_edit;
        LinearLayout ll_item_recycler_scene;

        RecyclerSceneHolder(View view) {
            super(view);
            tv_scene_name=view.findViewById(R.id.tv_scene_name);
            iv_scene_logo=view.findViewById(R.id.iv_scene_logo);
            ll_scene_execute=view.findViewById(R.id.ll_scene_execute);
            rl_scene_edit=view.findViewById(R.id.rl_scene_edit);
            ll_item_recycler_scene=view.findViewById(R.id.ll_item_recycler_scene);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View v, RecyclerAdapter.ViewName viewName, int position);
    }

    private void setBg(RecyclerSceneHolder viewHolder, String bg, String logo) {
        // A key that matches no case changes nothing, so the card keeps whatever background it
        // had, possibly one from a recycled row.
        switch (bg) {
            case "bj_cjsz_01":
                viewHolder.ll_item_recycler_scene.setBackgroundResource(R.drawable.bj_cj_01);
                break;
            case "bj_cjsz_02":
                viewHolder.ll_item_recycler_scene.setBackgroundResource(R.drawable.bj_cj_02);
                break;
            case "bj_cjsz_03":
                viewHolder.ll_item_recycler_scene.setBackgroundResource(R.drawable.bj_cj_03);
                break;
            case "bj_cjsz_04":
                viewHolder.ll_item_recycler_scene.setBackgroundResource(R.drawable.bj_cj_04);
                break;
            case "bj_cjsz_05":
                viewHolder.ll_item_recycler_scene.setBackgroundResource(R.drawable.bj_cj_05);
                break;
        }
        // The icon follows the same rule: an unknown key leaves the current image in place.
        switch (logo) {
            case "ic_cj_01":
                viewHolder.iv_scene_logo.setImageResource(R.drawable.ic_cj_01);
                break;
            case "ic_cj_02":
                viewHolder.iv_scene_logo.setImageResource(R.drawable.ic_cj_02);
                break;
            case "ic_cj_03":
                viewHolder.iv_scene_logo.setImageResource(R.drawable.ic_cj_03);
                break;
            case "ic_cj_04":
                viewHolder.iv_scene_logo.setImageResource(R.drawable.ic_cj_04);
                break;
            case "ic_cj_05":
                viewHolder.iv_scene_logo.setImageResource(R.drawable.ic_cj_05);
                break;
        }
    }

    /**
     * position must be within 0 to size minus 1, or set throws IndexOutOfBoundsException.
     */
    public void updateItemData(SceneEntity sceneEntity, int position) {
        sceneList.set(position, sceneEntity);
        // The payload is ignored here, because only the two-argument onBindViewHolder is
        // overridden; RecyclerView's default payload variant calls it, so the row is fully
        // rebound.
        notifyItemChanged(position, position);

    }
}

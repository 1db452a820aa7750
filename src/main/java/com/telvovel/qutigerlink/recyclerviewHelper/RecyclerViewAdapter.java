/*
 * Shows place names that can be reordered by dragging from each row's menu icon and removed by
 * swiping, and reports each change to the server. A move swaps two list entries; a removal deletes
 * one; after either, every remaining place gets an UpdatePlace request with its new 1-based order.
 * Each request is signed through EncryptUtil over the same fields it sends, and every reply comes
 * back as a message to mHandler. After each move or removal, onItemChange on the click listener
 * runs if one is set.
 */
package com.telvovel.qutigerlink.recyclerviewHelper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvovel.qutigerlink.R;
import com.telvovel.qutigerlink.adapter.RecyclerAdapter;
import com.telvovel.qutigerlink.api.Paths;
import com.telvovel.qutigerlink.constant.Constants;
import com.telvovel.qutigerlink.daoimpl.DeletePlaceDaoImpl;
import com.telvovel.qutigerlink.daoimpl.UpdatePlaceIndexDaoImpl;
import com.telvovel.qutigerlink.db.MySharedPreferences;
import com.telvovel.qutigerlink.entity.PlaceEntity;
import com.telvovel.qutigerlink.utils.EncryptUtil;
import com.telvovel.qutigerlink.utils.ToastUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ItemViewHolder>
        implements IItemTouchHelperAdapter{

    private final String TAG = RecyclerViewAdapter.class.getSimpleName();

    private OnItemClickListener mOnItemClickListener;
    /**
     * Told on touch-down of a row's menu icon, so a drag can be started from outside.
     */
    private final OnStartDragListener mDragListener;
    /**
     * Held by reference and changed in place by swap and remove; updateDate and onItemDismiss can
     * replace it.
     */
    private List<PlaceEntity> mList;
    private Context mContext;
    private MySharedPreferences mySharedPreferences;

    /**
     * Receives the reply messages posted by the update and delete DAOs.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case Constants.PLACE_UPDATE_INDEX_SUCCESS:
                    Log.i(TAG, "更新房间序号返回的值-->>" + msg.obj);
                    JSONObject savePlaceResult = (JSONObject) msg.obj;
                    try {
                        // getString throws JSONException when "success" is missing, which leads to
                        // the server-field error toast.
                        if(savePlaceResult.getString("success").equals("true")){

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.shortToast(mContext,mContext.getResources().getString(R.string.server_field_error));
                    }
                    break;
                // A failed request shows the network error toast.
                case Constants.PLACE_UPDATE_INDEX_FAILURE:
                    ToastUtil.shortToast(mContext,mContext.getResources().getString(R.string.internet_error_text));
                    break;
                case Constants.PLACE_DELETE_SUCCESS:
                    Log.i(TAG, "删除房间返回的值-->>" + msg.obj);
                    JSONObject deleteResult = (JSONObject) msg.obj;
                    try {
                        if(deleteResult.getString("success").equals("true")){

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.shortToast(mContext,mContext.getResources().getString(R.string.server_field_error));
                    }
                    break;
                // A failed delete shows the same network error toast as a failed update.
                case Constants.PLACE_DELETE_FAILURE:
                    ToastUtil.shortToast(mContext,mContext.getResources().getString(R.string.internet_error_text));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The list is kept, not copied, so outside changes to it show up here.
     */
    public RecyclerViewAdapter(List<PlaceEntity> list, OnStartDragListener dragListener, Context context){
        mList = list;
        mContext = context;
        mDragListener = dragListener;
    }

    @Override
    public RecyclerViewAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_place_main_list,
                parent, false);
        return new RecyclerViewAdapter.ItemViewHolder(view);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(final RecyclerViewAdapter.ItemViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        holder.text.setText(mList.get(position).getPlace());
        //设置标签
        holder.clItem.setTag(position);

        holder.menu.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Only the touch-down on the menu icon starts a drag.
                    mDragListener.onStartDrag(holder);
                }
                // Returning false leaves the touch event unconsumed.
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        //第一个参数：数据集合
        //第二个参数和第三个参数分别表示将要交换数据的位置
        Collections.swap(mList, fromPosition, toPosition);
        //告知RecyclerView在position(fromPosition)处有一个条目被移动到了toPosition处。
        notifyItemMoved(fromPosition, toPosition);
        // Example: moving row 0 to 1 in [A,B,C] gives [B,A,C], then sends B=1, A=2, C=3, one
        // request for each row.
        for (int i = 0; i < mList.size(); i++) {
            Log.i(TAG, i + "-" + mList.get(i).getPlace() + "index: " +mList.get(i).getOrder_index());
            updatePlace(mList.get(i).getId(),i + 1);
        }

        if(mOnItemClickListener != null) {
            mOnItemClickListener.onItemChange();
        }
    }

    @Override
    public void onItemDismiss(int position) {
        // When the position is past the end of the current list, the list stored under "placeList"
        // replaces it before the delete.
        if(position >= mList.size()){
            mySharedPreferences = MySharedPreferences.getInstance(mContext);
            mList = mySharedPreferences.getPlaceEntityList("placeList");
        }

        //移除一个条目，更新数据库和View
        deletePlace(mList.get(position).getId());

        mList.remove(position);
        notifyItemRemoved(position);

        // Example: swiping row 1 of [A,B,C] deletes B, then sends A=1 and C=2.
        for (int i = 0; i < mList.size(); i++) {
            Log.i(TAG, i + "-" + mList.get(i).getPlace() + "index: " +mList.get(i).getOrder_index());
            //更新数据库中保存的序号
            updatePlace(mList.get(i).getId(),i + 1);
        }

        if(mOnItemClickListener != null) {
            mOnItemClickListener.onItemChange();
        }
    }

    /**
     * Replaces the whole list reference and redraws every row.
     */
    public void updateDate(List<PlaceEntity> lists) {
        this.mList = lists;
        notifyDataSetChanged();
    }

    /**
     * List.set throws if position is outside the list.
     */
    public void updateItemDate(PlaceEntity placeEntity,int position) {
        mList.set(position,placeEntity);
        notifyItemChanged(position);
    }

    /**
     * Binds one row's views; clicks on the row layout go to the item click listener.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder implements IItemTouchHelperViewHolder, View.OnClickListener {
        private TextView text;
        private ImageView menu;
        private ConstraintLayout clItem;

        ItemViewHolder(View view) {
            super(view);
            text = view.findViewById(R.id.item_list_text_textView);
            menu = view.findViewById(R.id.item_list_menu_imageView);
            clItem = view.findViewById(R.id.cl_list_item);
            clItem.setOnClickListener(this);
        }

        @Override
        public void onItemSelected() {
            // Lifts the row above its neighbours while it is dragged.
            itemView.setTranslationZ(10);
        }

        @Override
        public void onItemClear() {
            // Puts the row back at its normal height when the gesture ends.
            itemView.setTranslationZ(0);
        }

        @Override
        public void onClick(View v) {
            if(mOnItemClickListener != null) {
                // The row's current position: a drag moves rows without binding them again.
                int position = getAdapterPosition();
                if(v.getId() == R.id.cl_list_item) {
                    mOnItemClickListener.onItemClick(v,RecyclerAdapter.ViewName.ITEM,position);
                }
            }
        }
    }

    /**
     * Sends one place's new order; the signature covers datetime, nonce, action, id and
     * order_index, and the same values are passed to the DAO, with the order as a string.
     */
    private void updatePlace(String id ,int orderIndex) {
        String datetime = EncryptUtil.getDatetime();
        String signatureNonce = EncryptUtil.getSignatureNonce();
        Map<String,Object> map = new HashMap<>();
        map.put("datetime",datetime);
        map.put("signature_nonce",signatureNonce);
        map.put("action","UpdatePlace");
        map.put("id",id);
        map.put("order_index",orderIndex);
        String signature = EncryptUtil.getSignature(map);

        // A new DAO per call; its reply arrives in mHandler.
        UpdatePlaceIndexDaoImpl updatePlaceIndexDao = new UpdatePlaceIndexDaoImpl();
        updatePlaceIndexDao.updatePlaceIndex(Paths.appUrl,signature,datetime,
                signatureNonce,"UpdatePlace",id,""+orderIndex,mHandler);
    }

    /**
     * Sends a signed DeletePlace request for one id, built the same way as updatePlace but without
     * an order.
     */
    private void deletePlace(String id) {
        String datetime = EncryptUtil.getDatetime();
        String signatureNonce = EncryptUtil.getSignatureNonce();
        Map<String,Object> map = new HashMap<>();
        map.put("datetime",datetime);
        map.put("signature_nonce",signatureNonce);
        map.put("action","DeletePlace");
        map.put("id",id);
        String signature = EncryptUtil.getSignature(map);

        DeletePlaceDaoImpl deletePlaceDao = new DeletePlaceDaoImpl();
        deletePlaceDao.deletePlace(Paths.appUrl,signature,datetime,signatureNonce,
                "DeletePlace",id,mHandler);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    /**
     * onItemChange runs after every move and every removal.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, RecyclerAdapter.ViewName viewName, int position);
        void onItemChange();
    }
}

/*
 * Binds a list of share-management entries to list rows, each row showing an avatar decoded from a
 * Base64 string and a name. getView builds a new row on every call, wraps it in a ViewHolder that
 * finds its child views on first use, and fills them from the entry at that position. The caller's
 * list is kept by reference, not copied.
 */
package com.telvovel.qutigerlink.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.telvovel.qutigerlink.R;
import com.telvovel.qutigerlink.entity.ShareManageEntity;
import com.telvovel.qutigerlink.utils.Base64Convert;

import java.util.List;

public class ShareManageAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<ShareManageEntity> shareManageList;

    public ShareManageAdapter(Context context, List<ShareManageEntity> shareManageList) {
        this.mInflater = LayoutInflater.from(context);
        this.shareManageList = shareManageList;
    }

    @Override
    public int getCount() {
        return shareManageList.size();
    }

    @Override
    public Object getItem(int position) {
        return shareManageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is never reused, so every call inflates a new row and decodes its avatar
        // again, even for rows already built during scrolling.
        View view = mInflater.inflate(R.layout.item_share_manage_lv, null);
        ViewHolder viewHolder = new ViewHolder(view);
        view.setTag(viewHolder);

        ShareManageEntity shareManageEntity = shareManageList.get(position);
        // The entity's head field holds Base64 image data, which is turned into a Bitmap on every
        // bind.
        Bitmap bitmap = Base64Convert.base64ToBitmap(shareManageEntity.getHead());
        viewHolder.getHeadRIV().setImageBitmap(bitmap);
        viewHolder.getNameTV().setText(shareManageEntity.getName());
        return view;
    }

    /**
     * Each child view is looked up with findViewById only the first time its getter runs and then
     * kept, so later calls on the same row skip the search.
     */
    public class ViewHolder {

        private RoundedImageView headRIV;
        private TextView nameTV;
        private View view;

        public ViewHolder(View view) {
            this.view = view;
        }

        private RoundedImageView getHeadRIV() {
            if (headRIV == null) {
                headRIV = (RoundedImageView) view.findViewById(R.id.riv_share_manage_head);
            }
            return headRIV;
        }

        private TextView getNameTV() {
            if (nameTV == null) {
                nameTV = (TextView) view.findViewById(R.id.tv_share_manage_name);
            }
            return nameTV;
        }

    }

}

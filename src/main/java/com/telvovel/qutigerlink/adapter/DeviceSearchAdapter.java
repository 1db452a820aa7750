/*
 * Feeds a ListView with Bluetooth search results from a caller-owned list, which the adapter keeps
 * by reference and reads on every call, so the caller's changes show once the adapter is notified.
 * Each row is reused through a ViewHolder kept in the view's tag. Each row is styled by its
 * position so the rows look like one grouped block. Each row's label is the device name followed
 * by four characters of its address.
 */
package com.telvovel.qutigerlink.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.inuker.bluetooth.library.search.SearchResult;
import com.telvovel.qutigerlink.R;

import java.util.List;

public class DeviceSearchAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<SearchResult> searchResultList;
    private Context mContext;

    public DeviceSearchAdapter(Context context, List<SearchResult> searchResultList) {
        mInflater = LayoutInflater.from(context);
        this.searchResultList = searchResultList;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return searchResultList.size();
    }

    @Override
    public Object getItem(int position) {
        return searchResultList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A fresh row is inflated only when no recycled view is offered; otherwise the holder
        // stored in the tag is reused, so every row view must carry a ViewHolder tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_device_add_search_lv, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //设置背景
        if (searchResultList.size() > 1) {
            // With several results the first row gets the top shape, the last row the bottom shape
            // and the rest the middle shape, and the divider shows on every row except the last.
            // Because rows are recycled, the divider is reset to VISIBLE here before the last-row
            // case hides it again.
            holder.getDividerTV().setVisibility(View.VISIBLE);
            if (position == 0) {
                holder.getItemLL().setBackground(mContext.getResources().getDrawable(R.drawable.bg_add_device_list_top));
            } else if (position == searchResultList.size()-1) {
                holder.getItemLL().setBackground(mContext.getResources().getDrawable(R.drawable.bg_add_device_list_bottom));
                holder.getDividerTV().setVisibility(View.GONE);
            } else {
                holder.getItemLL().setBackground(mContext.getResources().getDrawable(R.drawable.bg_add_device_list_center));
            }
        } else {
            // A lone result uses the standalone shape and needs no divider.
            holder.getItemLL().setBackground(mContext.getResources().getDrawable(R.drawable.bg_add_device));
            holder.getDividerTV().setVisibility(View.GONE);
        }

        SearchResult searchResult = searchResultList.get(position);
        String address = searchResult.getAddress();
        // Strips the colons and keeps characters 8 to 11, e.g. AA:BB:CC:DD:EE:FF becomes
        // AABBCCDDEEFF and then EEFF; an address shorter than 12 characters after stripping makes
        // substring throw.
        address = address.replace(":","").substring(8,12);
        holder.getNameTV().setText(searchResult.getName() + address);

        return convertView;
    }

    public class ViewHolder {
        private View view;
        private TextView nameTV;
        private TextView dividerTV;
        private LinearLayout itemLL;

        ViewHolder(View view) {
            this.view = view;
        }
        /**
         * Each getter looks its view up on first use and caches it, so later binds of the same row
         * skip findViewById.
         */
        TextView getNameTV() {
            if (nameTV == null) {
                nameTV = view.findViewById(R.id.tv_device_add_item_name);
            }
            return nameTV;
        }
        TextView getDividerTV() {
            if (dividerTV == null) {
                dividerTV = view.findViewById(R.id.tv_device_add_item_divider);
            }
            return dividerTV;
        }
        LinearLayout getItemLL() {
            if (itemLL == null) {
                itemLL = view.findViewById(R.id.item_device_add_search);
            }
            return itemLL;
        }
    }
}

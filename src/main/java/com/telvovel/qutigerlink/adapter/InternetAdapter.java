/*
 * Shows a caller-supplied list of Wi-Fi names in a ListView, one text row per name, reusing row
 * views through a ViewHolder kept in each view's tag.
 */
package com.telvovel.qutigerlink.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvovel.qutigerlink.R;

import java.util.List;

public class InternetAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater mInflater;
    /**
     * Kept by reference, so getCount and getView read the caller's current list contents on each
     * call.
     */
    private List<String> wifiNameList;

    public InternetAdapter(Context context, List<String> wifiNameList) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.wifiNameList = wifiNameList;
    }

    @Override
    public int getCount() {
        return wifiNameList.size();
    }

    @Override
    public Object getItem(int position) {
        return wifiNameList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflated only when the ListView has no recycled row to offer; a recycled row already
        // carries the holder set in its tag here.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_internet_list_lv, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String wifiName = wifiNameList.get(position);
        holder.getWifiNameTV().setText(wifiName);
        return convertView;
    }

    public class ViewHolder {
        private View view;
        private TextView wifiNameTV;

        public ViewHolder(View view) {
            this.view = view;
        }
        /**
         * Finds the name view on first use and caches it for later binds of the same row.
         */
        private TextView getWifiNameTV() {
            if (wifiNameTV == null) {
                wifiNameTV = view.findViewById(R.id.tv_internet_item_name);
            }
            return wifiNameTV;
        }
    }
}

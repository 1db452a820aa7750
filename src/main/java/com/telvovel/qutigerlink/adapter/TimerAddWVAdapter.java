/*
 * Supplies rows to a wheel picker used when adding a timer, each row showing one string from the
 * list held by BaseWheelAdapter. Rows are recycled through a ViewHolder kept in the view's tag, so
 * each inflated row's TextView is looked up only once.
 */
package com.telvovel.qutigerlink.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvovel.qutigerlink.R;
import com.wx.wheelview.adapter.BaseWheelAdapter;

/**
 * 名称 添加定时滚轮适配器
 */
public class TimerAddWVAdapter extends BaseWheelAdapter<String> {

    private Context mContext;

    /**
     * 构造方法
     *
     * @param context 当前上下文
     */
    public TimerAddWVAdapter(Context context) {
        super();
        mContext = context;
    }

    @Override
    protected View bindView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder = null;
        // A row is inflated and its TextView looked up only when there is no recycled view to
        // reuse.
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_timer_add_wv, null);
            mViewHolder.textView = (TextView) convertView.findViewById(R.id.tv_timer_add_item);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        // mList is inherited from BaseWheelAdapter, and position must fall within it.
        mViewHolder.textView.setText(mList.get(position));
        return convertView;
    }

    static class ViewHolder {
        TextView textView;
    }
}

/*
 * Feeds a ListView with one row per NewsEntity from a list the caller owns. A row layout is
 * inflated only when no recycled row is offered, and each row's two text views get the entity's
 * title and date.
 */
package com.telvovel.qutigerlink.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvovel.qutigerlink.R;
import com.telvovel.qutigerlink.entity.NewsEntity;

import java.util.List;

/**
 * List adapter with one row per notice: its text and its push time.
 */
public class NewsAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * Held by reference, not copied, so changes the caller makes to the list show up after
     * notifyDataSetChanged.
     */
    private List<NewsEntity> newsEntities;

    public NewsAdapter(Context context, List<NewsEntity> newsEntities) {
        mInflater = LayoutInflater.from(context);
        this.newsEntities = newsEntities;
    }

    @Override
    public int getCount() {
        return newsEntities.size();
    }

    @Override
    public Object getItem(int position) {
        return newsEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever items are inserted or removed
        // ahead of a row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is offered; both text views are always overwritten below,
        // so no old content stays.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_news_lv, parent, false);
        }
        NewsEntity newsEntity = newsEntities.get(position);
        ((TextView) convertView.findViewById(R.id.tv_news_content)).setText(newsEntity.getTitle());
        ((TextView) convertView.findViewById(R.id.tv_news_time)).setText(newsEntity.getDate());
        return convertView;
    }
}

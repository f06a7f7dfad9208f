/*
 * Backs a list-style view with saved searches, inflating a row only when no recycled view is
 * passed in and writing each entry's search text into it. The list is kept by reference and
 * getCount treats null as empty.
 */
package com.cn21.android.news.adapter.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.model.SearchEntity;

import java.util.List;

/**
 * 搜索历史: 每条历史一个标签, 显示搜索词。
 */
public class SearchHistoryAdapter extends BaseAdapter {

    private Context context;
    private List<SearchEntity> histories;

    public SearchHistoryAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<SearchEntity> histories) {
        this.histories = histories;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return histories == null ? 0 : histories.size();
    }

    @Override
    public SearchEntity getItem(int position) {
        return histories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not stay with an entry when the data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.search_history_item, parent, false);
        }
        TextView textView = (TextView) convertView.findViewById(R.id.search_history_item_tv);
        SearchEntity entity = getItem(position);
        // A null entry shows as blank text instead of failing.
        textView.setText(entity == null ? "" : entity.searchContent);
        return convertView;
    }
}

/*
 * Renders reading-history entries through FooterListAdapter and supplies only row creation and
 * binding. The isNewDay flag and day text come with each entity, so the day grouping is decided
 * before the data reaches this adapter.
 */
package com.cn21.android.news.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.model.ReadTrackEntity;

/**
 * 阅读记录列表：头部为阅读统计；每行显示文章标题，一天中的第一条在标题上方显示日期；底部为加载状态
 */
public class ReadTrackAdapter extends FooterListAdapter<ReadTrackEntity> {

    public ReadTrackAdapter(Context context) {
        super(context);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_read_track_item, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    protected void onBindItem(RecyclerView.ViewHolder holder, ReadTrackEntity item) {
        TextView dayText = (TextView) holder.itemView.findViewById(R.id.read_track_day);
        TextView titleText = (TextView) holder.itemView.findViewById(R.id.read_track_title);
        // Visibility is set on every bind, not only when true, so a recycled row never keeps a
        // previous item's day.
        dayText.setVisibility(item.isNewDay ? View.VISIBLE : View.GONE);
        dayText.setText(item.createDay);
        titleText.setText(item.title);
    }
}

/*
 * Shows past special topics as a title-only list on top of FooterListAdapter, which holds the
 * items and the footer. setList and addList forward to its setData and addData, and the two hooks
 * below build and fill each row.
 */
package com.cn21.android.news.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.model.PastSpecialItem;

import java.util.List;

/**
 * 过往专题列表：每行显示专题标题，底部为加载状态
 */
public class LoadMoreAdapter2 extends FooterListAdapter<PastSpecialItem> {

    public LoadMoreAdapter2(Context context) {
        super(context);
    }

    public void setList(List<PastSpecialItem> list) {
        setData(list);
    }

    public void addList(List<PastSpecialItem> list) {
        addData(list);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_title_list_item, parent, false);
        // An empty anonymous subclass is needed because RecyclerView.ViewHolder is abstract; the
        // row's text view is looked up at bind time instead of cached.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    protected void onBindItem(RecyclerView.ViewHolder holder, PastSpecialItem item) {
        ((TextView) holder.itemView.findViewById(R.id.title_item_text)).setText(item.title);
    }
}

package com.cn21.android.news.view.adapter;

import android.support.v7.widget.RecyclerView;

/**
 * 列表页（BaseListActivity 的子类）所用 RecyclerView 适配器的共同类型
 */
public abstract class BaseListAdapter extends com.cn21.android.news.view.recycler.ListAdapter {
}

package com.cn21.android.news.view.recycler;

import android.support.v7.widget.RecyclerView;

/**
 * 列表页（BaseListActivity 的子类）所用 RecyclerView 适配器的共同类型
 */
public abstract class ListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
}

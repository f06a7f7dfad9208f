/*
 * Keeps its own list of BlackBoardEntity items and hands it to PagedListAdapter through
 * getDataCount, onCreateDataHolder and onBindDataHolder, where the given index is used directly on
 * that list. setItems replaces the contents and appendItems adds a page, each followed by a full
 * refresh. Each row shows name, introduction, formatted subscriber count and logo, and
 * bindItemClick receives the row's entity.
 */
package com.cn21.android.news.adapter.list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.model.BlackBoardEntity;
import com.cn21.android.news.utils.ImageLoaderUtils;
import com.cn21.android.news.view.recycler.OnItemClickListener2;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个地区的黑板报列表: 头部之后每行一个黑板报(图标、名称、简介、订阅数)。
 */
public class BlackBoardListAdapter extends PagedListAdapter {

    private List<BlackBoardEntity> items = new ArrayList<BlackBoardEntity>();
    /** 列表所在的容器 */
    private View container;

    public BlackBoardListAdapter(Context context) {
        super(context);
    }

    public void setContext(Context context) {
        // Replaces the inherited context, which later holder creation and binding use for
        // inflating, strings and images.
        this.context = context;
    }

    public void setContainer(View container) {
        this.container = container;
    }

    public void setItemClickListener(OnItemClickListener2 listener) {
        setOnItemClickListener(listener);
    }

    public void setLoadMoreEnabled(boolean enabled) {
        // Both this and setLoadState forward to the parent's footer controls.
        showFooter(enabled);
    }

    public void setLoadState(int state) {
        setFooterState(state);
    }

    public void setItems(List<? extends BlackBoardEntity> list) {
        // Elements are copied into the adapter's own list, so later changes to the caller's list
        // do not show until the next set or append.
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void appendItems(List<? extends BlackBoardEntity> list) {
        if (list != null) {
            items.addAll(list);
        }
        // Refreshes even when the page is null.
        notifyDataSetChanged();
    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateDataHolder(ViewGroup parent, int viewType) {
        return new BoardHolder(LayoutInflater.from(context).inflate(R.layout.blackboard_list_item, parent, false));
    }

    @Override
    protected void onBindDataHolder(RecyclerView.ViewHolder holder, int index) {
        BlackBoardEntity entity = items.get(index);
        BoardHolder boardHolder = (BoardHolder) holder;
        boardHolder.nameView.setText(entity.topicName);
        boardHolder.memoView.setText(entity.introduce);
        // The count is passed as a format argument to a string resource.
        boardHolder.countView.setText(context.getString(R.string.blackboard_subscriber_count, entity.subscriberCount));
        ImageLoaderUtils.loadImageWithPlaceholder(context, entity.logoUrl,
                boardHolder.logoView, R.drawable.image_grid_placeholder);
        bindItemClick(holder, entity);
    }

    /**
     * Package-visible and static so BlackBoardRecListAdapter reuses it for the same layout.
     */
    static class BoardHolder extends RecyclerView.ViewHolder {
        ImageView logoView;
        TextView nameView;
        TextView memoView;
        TextView countView;

        BoardHolder(View itemView) {
            super(itemView);
            logoView = (ImageView) itemView.findViewById(R.id.blackboard_item_logo);
            nameView = (TextView) itemView.findViewById(R.id.blackboard_item_name);
            memoView = (TextView) itemView.findViewById(R.id.blackboard_item_memo);
            countView = (TextView) itemView.findViewById(R.id.blackboard_item_count);
        }
    }
}

/*
 * Shows a list of BlackBoardEntity rows with the same layout and holder as BlackBoardListAdapter;
 * setTopics replaces the list and addTopics appends a page, both with a full refresh. The only
 * difference in binding is the name line, which depends on the inCategory flag set at
 * construction.
 */
package com.cn21.android.news.adapter.list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.model.BlackBoardEntity;
import com.cn21.android.news.utils.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐(或某一分类)的黑板报列表。推荐列表里的黑板报来自不同分组, 每行带上分组名;
 * 分类列表(inCategory)同属一组, 不显示分组名。
 */
public class BlackBoardRecListAdapter extends PagedListAdapter {

    private final boolean inCategory;
    private List<BlackBoardEntity> topics = new ArrayList<BlackBoardEntity>();

    public BlackBoardRecListAdapter(Context context, boolean inCategory) {
        super(context);
        this.inCategory = inCategory;
    }

    public void setTopics(List<BlackBoardEntity> list) {
        topics.clear();
        // Copies the references into the adapter's own list; a null list just leaves it empty.
        if (list != null) {
            topics.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void addTopics(List<BlackBoardEntity> list) {
        if (list != null) {
            topics.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getDataCount() {
        return topics.size();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateDataHolder(ViewGroup parent, int viewType) {
        // Reuses BlackBoardListAdapter's holder and row layout.
        return new BlackBoardListAdapter.BoardHolder(LayoutInflater.from(context).inflate(R.layout.blackboard_list_item, parent, false));
    }

    @Override
    protected void onBindDataHolder(RecyclerView.ViewHolder holder, int index) {
        BlackBoardEntity entity = topics.get(index);
        BlackBoardListAdapter.BoardHolder boardHolder = (BlackBoardListAdapter.BoardHolder) holder;
        // Outside a category, a non-empty group name is joined to the topic name through a format
        // string; inside a category, or with no group name, the topic name is shown alone.
        if (!inCategory && !TextUtils.isEmpty(entity.groupName)) {
            boardHolder.nameView.setText(context.getString(R.string.blackboard_name_with_group, entity.topicName, entity.groupName));
        } else {
            boardHolder.nameView.setText(entity.topicName);
        }
        boardHolder.memoView.setText(entity.introduce);
        boardHolder.countView.setText(context.getString(R.string.blackboard_subscriber_count, entity.subscriberCount));
        ImageLoaderUtils.loadImageWithPlaceholder(context, entity.logoUrl,
                boardHolder.logoView, R.drawable.image_grid_placeholder);
        bindItemClick(holder, entity);
    }
}

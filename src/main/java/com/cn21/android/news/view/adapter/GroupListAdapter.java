/*
 * Group list for a ListView that reuses the bank list row layout: bank_item_name shows the group
 * name and bank_item_check marks subscribed groups. Each row's click opens GroupArticleActivity
 * for that group. The check marks change here only when setGroups supplies new data.
 */
package com.cn21.android.news.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.activity.GroupArticleActivity;
import com.cn21.android.news.model.GroupListEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 栏目列表：每行显示栏目名，已订阅的栏目后面显示勾；点一行打开该栏目的文章页（在那里订阅或退订）
 */
public class GroupListAdapter extends BaseAdapter {

    private final Context context;
    private List<GroupListEntity.GroupEntity> groups = new ArrayList<GroupListEntity.GroupEntity>();

    public GroupListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the given list itself, not a copy; null is allowed and shows no rows.
     */
    public void setGroups(List<GroupListEntity.GroupEntity> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public GroupListEntity.GroupEntity getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.view_bank_list_item, parent, false);
        }
        final GroupListEntity.GroupEntity group = groups.get(position);
        ((TextView) convertView.findViewById(R.id.bank_item_name)).setText(group.groupName);
        // Only isSubscribe == 1 shows the check; INVISIBLE keeps its space reserved.
        convertView.findViewById(R.id.bank_item_check).setVisibility(group.isSubscribe == 1 ? View.VISIBLE : View.INVISIBLE);
        // Set on every call so a recycled row opens the group now bound to it, captured through
        // the final local.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GroupArticleActivity.start(context, group.groupId, group.groupName);
            }
        });
        return convertView;
    }
}

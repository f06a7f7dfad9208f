/*
 * Builds the group picker of PublishTypeSelectActivity by writing straight into its fields groups,
 * container, selectedGroup and needData, and by reading needPublish. A non-empty result rebuilds
 * the rows and shows content. An empty, null or failed result shows the empty state. A tapped row
 * hands control back through finishWithSelection.
 */
package com.cn21.android.news.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.manage.PublishGroupManager;
import com.cn21.android.news.model.GroupEntity;
import com.cn21.android.news.model.GroupListEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 分组加载结果: 每个分组一行放进页面的 container, 已选的分组打勾; 点一行即选中并关闭页面。
 */
class PublishTypeGroupListener implements PublishGroupManager.GroupListener {
    final PublishTypeSelectActivity activity;

    PublishTypeGroupListener(PublishTypeSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoading() {
        activity.showLoading();
    }

    @Override
    public void onGroupsLoaded(List<GroupListEntity.GroupEntity> list) {
        // Results that arrive after the page has begun finishing are dropped, so no rows are built
        // for a closing screen.
        if (activity.isFinishing()) {
            return;
        }
        if (list == null || list.isEmpty()) {
            activity.showEmpty();
            return;
        }
        // Both groups and the container are replaced rather than appended to, so each load leaves
        // exactly one row per returned group.
        activity.groups = new ArrayList<GroupEntity>();
        activity.container.removeAllViews();
        for (GroupListEntity.GroupEntity item : list) {
            final GroupEntity group = new GroupEntity();
            group.groupId = item.groupId;
            group.groupName = item.groupName;
            group.logoUrl = item.logoUrl;
            group.isSubscribe = item.isSubscribe;
            // isNeedPublish comes from the activity, not from the server item, so every group
            // carries the same flag.
            group.isNeedPublish = activity.needPublish;
            activity.groups.add(group);

            View row = LayoutInflater.from(activity).inflate(R.layout.publish_type_group_item, activity.container, false);
            ((TextView) row.findViewById(R.id.publish_type_group_name)).setText(group.groupName);
            // The selection is matched by groupId rather than by object, so a choice kept from an
            // earlier load still gets its check mark after a reload. INVISIBLE keeps the mark's
            // space, so all rows stay aligned.
            boolean selected = activity.selectedGroup != null && activity.selectedGroup.groupId == group.groupId;
            row.findViewById(R.id.publish_type_group_check).setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // group is final for each pass of the loop, so each row's listener selects its
                    // own group. needData is set before finishWithSelection runs.
                    activity.selectedGroup = group;
                    activity.needData = true;
                    activity.finishWithSelection();
                }
            });
            activity.container.addView(row);
        }
        activity.showContent();
    }

    @Override
    public void onLoadFailed() {
        if (!activity.isFinishing()) {
            activity.showEmpty();
        }
    }
}

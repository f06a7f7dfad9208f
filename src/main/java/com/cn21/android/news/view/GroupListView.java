/*
 * Builds one TextView tag per group in list order, so child index equals list position; the press
 * and normal styling methods rely on this. A click reports the group, its position and the tag's
 * current selected flag without changing it, leaving selection to the page.
 */
package com.cn21.android.news.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn21.android.news.model.GroupListEntity;

import java.util.List;

/**
 * 横排的栏目标签，点击一个标签时报告该栏目、位置和点击前是否已选中；选中与否由页面调用
 * setItemPressView / setItemNormalView 改变。isFirstChoose 为 false 时已订阅的栏目开始即为选中。
 */
public class GroupListView extends LinearLayout {

    private static final int COLOR_NORMAL = Color.parseColor("#444444");
    private static final int COLOR_PRESS = Color.parseColor("#ffffff");
    private static final int BG_NORMAL = Color.parseColor("#f2f2f2");
    private static final int BG_PRESS = Color.parseColor("#4a90e2");

    private GroupItemClickListener itemClickListener;

    /**
     * groups must not be null; styling is applied right after each tag is added, since it looks
     * the tag up by position.
     */
    public GroupListView(Context context, final List<GroupListEntity.GroupEntity> groups, boolean isFirstChoose) {
        super(context);
        setOrientation(HORIZONTAL);
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (10 * density);
        for (int i = 0; i < groups.size(); i++) {
            final int position = i;
            final GroupListEntity.GroupEntity group = groups.get(i);
            final TextView itemView = new TextView(context);
            itemView.setGravity(Gravity.CENTER);
            itemView.setPadding(padding, padding / 2, padding, padding / 2);
            itemView.setText(group.groupName);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(padding / 2, padding / 2, padding / 2, padding / 2);
            addView(itemView, params);
            // isSubscribe == 1 preselects a tag only when isFirstChoose is false; otherwise every
            // tag starts unselected.
            if (!isFirstChoose && group.isSubscribe == 1) {
                setItemPressView(position);
            } else {
                setItemNormalView(group, position, false);
            }
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // isSelected is read before the page reacts, so it reports the state
                        // before the click.
                        itemClickListener.onItemClick(group, position, itemView.isSelected());
                    }
                }
            });
        }
    }

    public void setItemClickListener(GroupItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * position must be an existing child index, or getChildAt returns null and the calls on it
     * fail.
     */
    public void setItemPressView(int position) {
        TextView itemView = (TextView) getChildAt(position);
        itemView.setSelected(true);
        itemView.setTextColor(COLOR_PRESS);
        itemView.setBackgroundColor(BG_PRESS);
    }

    /**
     * Styles the tag at position as unselected, dark grey text on light grey, and clears its
     * selected flag.
     */
    public void setItemNormalView(GroupListEntity.GroupEntity group, int position, boolean selected) {
        TextView itemView = (TextView) getChildAt(position);
        itemView.setSelected(false);
        itemView.setTextColor(COLOR_NORMAL);
        itemView.setBackgroundColor(BG_NORMAL);
    }
}

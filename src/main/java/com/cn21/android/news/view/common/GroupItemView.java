/*
 * Group tab that centers a text label with 10dp padding across and 5dp down, and colors the label
 * blue when active.
 */
package com.cn21.android.news.view.common;

import android.content.Context;
import android.graphics.Color;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cn21.android.news.model.GroupEntity;
import com.cn21.android.news.tab.NavTabView;
import com.cn21.android.news.utils.DisplayUtils;

/**
 * 首页顶部选项卡条上的一个分组选项卡；init() 建的是最后的“更多”选项卡
 */
public class GroupItemView extends NavTabView {

    private final TextView nameText;

    public GroupItemView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        // Converted from 10dp; the vertical padding is half of it.
        int padding = DisplayUtils.dip2px(context, 10f);
        setPadding(padding, padding / 2, padding, padding / 2);
        nameText = new TextView(context);
        nameText.setTextSize(16);
        addView(nameText);
        // Must come after nameText is created, since setActive colors it.
        setActive(false);
    }

    /** “更多”选项卡 */
    public void init() {
        nameText.setText("+");
    }

    public void setEntity(GroupEntity entity) {
        nameText.setText(entity.groupName);
    }

    /** 双击选项卡交给首页的手势监听（回到顶部） */
    public void setDoubleClickListener(final GestureDetector detector) {
        // Replaces any earlier touch listener on this tab.
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A null detector is allowed; nothing is forwarded then.
                if (detector != null) {
                    detector.onTouchEvent(event);
                }
                // Returning false leaves the event unconsumed, so normal click handling still
                // runs.
                return false;
            }
        });
    }

    @Override
    public void setActive(boolean active) {
        nameText.setTextColor(active ? Color.parseColor("#4a90e2") : Color.parseColor("#333333"));
    }
}

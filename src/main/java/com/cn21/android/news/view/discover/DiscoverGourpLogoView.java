/*
 * Shows one group's logo image, shade layer and name as a clickable tile, and reports clicks to a
 * registered listener along with the group last bound. The parent builds it from layout and sets
 * its shade colour and text size. It then calls bindGroup, which picks the requested image size
 * from the tile's position.
 */
package com.cn21.android.news.view.discover;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.listener.GroupClickListener;
import com.cn21.android.news.model.GroupEntity;
import com.cn21.android.news.utils.DisplayUtils;
import com.cn21.android.news.utils.ImageLoader2;
import com.cn21.android.news.utils.ImageUrlUtils;

/**
 * 专门用于显示订阅号logo圈圈
 */
public class DiscoverGourpLogoView extends RelativeLayout implements View.OnClickListener {
    private Context context;
    private View contentView;
    private GroupEntity group;
    private TextView groupNameView;
    private ImageView logoView;
    private ImageView shadeView;

    public DiscoverGourpLogoView(Context context) {
        this(context, null);
    }

    public DiscoverGourpLogoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // With this view as the root, inflate attaches the layout and returns this same view, so
        // the click listener covers the whole tile.
        contentView = inflate(context, R.layout.discover_header_logo_item, this);
        contentView.setOnClickListener(this);

        groupNameView = (TextView) findViewById(R.id.discover_logo_name);
        logoView = (ImageView) findViewById(R.id.discover_logo_img);
        shadeView = (ImageView) findViewById(R.id.discover_logo_shade);
    }

    /**
     * Position 0 asks for a larger square image than the other positions. For example, with a 1080
     * px screen and dip2px(12) = 36, slot 0 asks for 540 - 36 = 504 px. With dip2px(20) = 60,
     * every other slot asks for (540 - 60) / 2 = 240 px.
     */
    public void bindGroup(GroupEntity group, int position) {
        this.group = group;
        //加载图像
        int size;
        if (position == 0) {
            size = DisplayUtils.getScreenWidth(context) / 2 - DisplayUtils.dip2px(context, 12f);
        } else {
            size = (DisplayUtils.getScreenWidth(context) / 2 - DisplayUtils.dip2px(context, 20f)) / 2;
        }
        String imageUrl = ImageUrlUtils.getResizedUrl(context, group.logoUrl, size, size);
        ImageLoader2.displayWithPlaceholder(context, imageUrl, logoView, 0, 0);
        //设置名称
        groupNameView.setText(group.groupName);
    }

    @Override
    public void onClick(View v) {
        // Until bindGroup has run, group is null and the listener receives null.
        if (groupClickListener != null) {
            groupClickListener.onGroupClick(group);
        }
    }

    private GroupClickListener groupClickListener;

    public void setGroupClickListener(GroupClickListener groupClickListener) {
        this.groupClickListener = groupClickListener;
    }

    public void setShadeRes(int color){
        shadeView.setBackgroundColor(color);
    }

    public void setTextSize(int size){
        groupNameView.setTextSize(size);
    }
}

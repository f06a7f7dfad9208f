/*
 * Binds one ranking entry's icon, item name and title into an inflated row.
 */
package com.cn21.android.news.view.discover;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.model.DiscoveryRankingRes;
import com.cn21.android.news.utils.ImageLoader2;

/**
 * 排行榜
 */
public class DiscoverRankingItemView extends RelativeLayout {
    private Context context;

    private ImageView iconView;
    private TextView  titleView;
    private TextView subtitleView;

    public DiscoverRankingItemView(Context context) {
        this(context, null);
    }

    public DiscoverRankingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflate(context, R.layout.discover_ranking_item, this);

        titleView = (TextView) findViewById(R.id.discover_ranking_title);
        subtitleView = (TextView) findViewById(R.id.discover_ranking_label);
        iconView = (ImageView) findViewById(R.id.discover_ranking_img);
    }

    /**
     * item must be non-null because its fields are read directly. The icon is loaded through
     * ImageLoader2 using the stored context.
     */
    public void setData(DiscoveryRankingRes.RankingItem item){
        ImageLoader2.loadIcon(context,item.icon,iconView);
        // Concatenating with "" turns each field into a String, so a null field shows as the text
        // "null" rather than an empty view.
        titleView.setText(""+item.itemName);
        subtitleView.setText(""+item.title);
    }
}

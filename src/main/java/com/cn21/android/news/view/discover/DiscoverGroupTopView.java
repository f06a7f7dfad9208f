/*
 * Arranges five group logo tiles in a header: one large tile and four small ones. The constructor
 * looks up the five tiles and enlarges the first tile's text. setData then gives each tile its
 * shade colour, sets its height from the screen width and binds the groups in order, so each
 * tile's index also picks the image size it loads.
 */
package com.cn21.android.news.view.discover;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.cn21.android.news.R;
import com.cn21.android.news.model.GroupEntity;
import com.cn21.android.news.utils.DisplayUtils;

import java.util.List;

/**
 * 显示五个公众号logo
 */
public class DiscoverGroupTopView extends LinearLayout {
    private Context context;

    /**
     * Fixed at five slots, matching the five tile ids in the inflated layout; setData relies on
     * this count.
     */
    private DiscoverGourpLogoView[] logoViews = new DiscoverGourpLogoView[5];

    public DiscoverGroupTopView(Context context) {
        this(context, null);
    }

    public DiscoverGroupTopView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        inflate(context, R.layout.discover_header_logo_layout, this);
        logoViews[0] = (DiscoverGourpLogoView) findViewById(R.id.header_logo1);
        // TextView.setTextSize takes its value in sp, so the first tile's name shows at 20 sp.
        logoViews[0].setTextSize(20);
        logoViews[1] = (DiscoverGourpLogoView) findViewById(R.id.header_logo2);
        logoViews[2] = (DiscoverGourpLogoView) findViewById(R.id.header_logo3);
        logoViews[3] = (DiscoverGourpLogoView) findViewById(R.id.header_logo4);
        logoViews[4] = (DiscoverGourpLogoView) findViewById(R.id.header_logo5);
    }

    /**
     * Uses the same formulas as DiscoverGourpLogoView.bindGroup, so each tile's height matches the
     * image size it requests. The first tile gets half the screen width minus dip2px(12). The
     * other four get half the width minus dip2px(20), halved again.
     */
    private void adjustLogoHeights() {
        //第一个logo
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) logoViews[0].getLayoutParams();
        params.height = DisplayUtils.getScreenWidth(context) / 2 - DisplayUtils.dip2px(context, 12f);
        logoViews[0].setLayoutParams(params);
        //剩下的
        int height = (DisplayUtils.getScreenWidth(context) / 2 - DisplayUtils.dip2px(context, 20f)) / 2;
        LinearLayout.LayoutParams l1 = (LinearLayout.LayoutParams) logoViews[1].getLayoutParams();
        l1.height = height;
        LinearLayout.LayoutParams l2 = (LinearLayout.LayoutParams) logoViews[2].getLayoutParams();
        l2.height = height;
        LinearLayout.LayoutParams l3 = (LinearLayout.LayoutParams) logoViews[3].getLayoutParams();
        l3.height = height;
        LinearLayout.LayoutParams l4 = (LinearLayout.LayoutParams) logoViews[4].getLayoutParams();
        l4.height = height;

        logoViews[1].setLayoutParams(l1);
        logoViews[2].setLayoutParams(l2);
        logoViews[3].setLayoutParams(l3);
        logoViews[4].setLayoutParams(l4);
    }

    private void applyShadeColors(){
        logoViews[0].setShadeRes(context.getResources().getColor(R.color.discover_group_shade_color1));
        logoViews[1].setShadeRes(context.getResources().getColor(R.color.discover_group_shade_color2));
        logoViews[2].setShadeRes(context.getResources().getColor(R.color.discover_group_shade_color3));
        logoViews[3].setShadeRes(context.getResources().getColor(R.color.discover_group_shade_color4));
        logoViews[4].setShadeRes(context.getResources().getColor(R.color.discover_group_shade_color5));

        // Because heights are set here, every setData call applies both shades and heights, even
        // when no groups get bound.
        adjustLogoHeights();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    public void setData(List<GroupEntity> groups) {
        applyShadeColors();
        // Binding happens only for a list of exactly five. A null list or any other size leaves
        // the tiles with their earlier data or layout defaults, though shades and heights are
        // still applied.
        if (groups != null && groups.size() == 5) {
            for (int i = 0; i < groups.size(); i++) {
                // The loop index doubles as the tile position, so groups.get(0) lands in the large
                // tile.
                logoViews[i].bindGroup(groups.get(i), i);
            }
        }
    }
}

/*
 * Shows a top banner inflated from common_top_ad_layout: show makes it visible with the given
 * text, hide removes it, and the close button and operating area are public fields for callers to
 * wire.
 */
package com.cn21.android.news.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn21.android.news.R;

/**
 * @desc 顶部运营入口
 */
public class OperatingCardView extends RelativeLayout{

    private View adView;
    private TextView contentTv;
    public LinearLayout operatingArea;
    public ImageView closeButton;

    private Context context;

    public OperatingCardView(Context context) {
        super(context);
    }

    /**
     * Only this constructor inflates the layout and finds the children that show and hide use.
     */
    public OperatingCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        adView = inflate(context, R.layout.common_top_ad_layout,this).findViewById(R.id.top_ad);
        contentTv = (TextView) findViewById(R.id.content);
        operatingArea = (LinearLayout) findViewById(R.id.operating_area);
        closeButton = (ImageView) findViewById(R.id.closeIv);
    }

    public void show(String str,String url,
                     final int type) {
        adView.setVisibility(VISIBLE);
        contentTv.setText(str);


        // Only type 1 sets the red color; other types keep the text's current color, including one
        // left by an earlier type 1 call.
        if (type== 1){
            contentTv.setTextColor(getResources().getColor(R.color.common_f52));

        }
    }

    /**
     * Hides only the inflated top_ad child, not this layout.
     */
    public void hide() {
        adView.setVisibility(GONE);
    }
}

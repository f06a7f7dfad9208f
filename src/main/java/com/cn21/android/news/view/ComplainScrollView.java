/*
 * Resizes a fixed set of child views in the complaint screen's scroll content once the view is
 * attached to a window. It does this only when it was created with an Activity context. It looks
 * up the title, title bar, content and second title views by id. It then sets their margins,
 * padding and text sizes from design numbers converted by a ScreenAdapter built for 1280 by 720.
 */
package com.cn21.android.news.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.utils.ScreenAdapter;

public class ComplainScrollView extends ScrollView {

    private Context context;

    public ComplainScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // With any other context, for example an application context, every child keeps the sizes
        // from its XML.
        if (context instanceof Activity) {

            // Each number passed to scaleHeight or scaleWidth below is a design size that the
            // adapter converts to pixels for the current screen.
            ScreenAdapter adapter = ScreenAdapter.getInstance((Activity) context, 1280, 720);
            TextView title3 = (TextView) findViewById(R.id.complain_suggest_title);
            // The cast needs the title's parent to be a LinearLayout; any other parent type throws
            // ClassCastException here.
            LinearLayout.LayoutParams title3LayoutParams = (LinearLayout.LayoutParams) title3.getLayoutParams();
            title3LayoutParams.topMargin = adapter.scaleHeight(40);
            title3LayoutParams.leftMargin = adapter.scaleWidth(24);
            // COMPLEX_UNIT_PX treats the scaled value as raw pixels, so display density does not
            // scale the text a second time.
            title3.setTextSize(TypedValue.COMPLEX_UNIT_PX, adapter.scaleHeight(24));

            View title3Check = findViewById(R.id.complain_suggest_title_bar);
            int padding = adapter.scaleWidth(20);
            title3Check.setPadding(padding, padding, padding, padding);

            View spaceView = findViewById(R.id.complain3_content);
            int spaceWidth = adapter.scaleWidth(24);
            spaceView.setPadding(spaceWidth,0,spaceWidth,0);

            TextView title4 = (TextView) findViewById(R.id.complain4_title);
            LinearLayout.LayoutParams title4LayoutParams = (LinearLayout.LayoutParams) title4.getLayoutParams();
            title4LayoutParams.topMargin = adapter.scaleHeight(40);
            title4LayoutParams.leftMargin = adapter.scaleWidth(24);
            title4.setTextSize(TypedValue.COMPLEX_UNIT_PX, adapter.scaleHeight(24));

            View complainContent4 = findViewById(R.id.complain4_content);
            // The same LinearLayout parent rule holds here; only the top margin of this content
            // block is changed.
            LinearLayout.LayoutParams complainContent4LayoutParams = (LinearLayout.LayoutParams) complainContent4.getLayoutParams();
            complainContent4LayoutParams.topMargin = adapter.scaleHeight(20);
        }
    }
}

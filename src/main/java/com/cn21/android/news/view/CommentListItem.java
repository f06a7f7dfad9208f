/*
 * Pads comment list rows and spaces their like control by screen size, applied when the row is
 * attached rather than in the constructor, so that the inflated child views exist by then.
 */
package com.cn21.android.news.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.cn21.android.news.R;
import com.cn21.android.news.utils.ScreenAdaptUtil;

public class CommentListItem extends RelativeLayout {

    private Context context;

    public CommentListItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Scaling needs an Activity; in any other context the row keeps its XML padding and
        // margins.
        if (context instanceof Activity) {
            // 按1280x720设计稿缩放边距
            ScreenAdaptUtil s = ScreenAdaptUtil.getInstance((Activity) context, 1280,720);

            setPadding(s.scale(24), 0, s.scale(24), 0);

            RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams)findViewById(R.id.comment_item_like).getLayoutParams();
            params.leftMargin = s.scale(14);
        }
    }
}

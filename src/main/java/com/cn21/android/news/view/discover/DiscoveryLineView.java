/*
 * A plain divider view whose height is forced to getLineHeight on every layout pass, with a
 * bg_white background.
 */
package com.cn21.android.news.view.discover;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.cn21.android.news.R;
import com.cn21.android.news.utils.DisplayUtils;

public class DiscoveryLineView extends View {
    Context context;

    public DiscoveryLineView(Context context) {
        this(context,null);
    }

    public DiscoveryLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiscoveryLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public static int getLineHeight(Context context){
        int height = DisplayUtils.dip2px(context, 1);
        // Converts one dip to pixels and takes one pixel off when the result is above 1. A result
        // of 3 gives 2 and 2 gives 1, while 1 or less is kept as is.
        return height > 1? height - 1 : height;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The params are read, changed and passed back through setLayoutParams, which requests a
        // new layout so the new height takes effect.
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = getLineHeight(context);
        setLayoutParams(params);
        setBackgroundColor(getResources().getColor(R.color.bg_white));
    }
}

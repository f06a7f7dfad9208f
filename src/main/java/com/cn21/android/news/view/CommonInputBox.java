/*
 * Sets the right margin of its send button to suit the screen size each time the box is attached
 * to a window.
 */
package com.cn21.android.news.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.cn21.android.news.R;
import com.cn21.android.news.utils.ScreenAdapter;

/**
 * 自定义适配的输入框控件
 */
public class CommonInputBox extends RelativeLayout {

    private Context context;

    public CommonInputBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs only when the context is an Activity; the margin is 24 units on a 1280x720
        // reference, scaled by ScreenAdapter, and it needs a btn_send child.
        if (context instanceof Activity) {
            ScreenAdapter adapter = ScreenAdapter.create((Activity) context, 1280, 720);
            LayoutParams params = (LayoutParams) findViewById(R.id.btn_send).getLayoutParams();
            params.rightMargin = adapter.adapt(24);
        }
    }
}

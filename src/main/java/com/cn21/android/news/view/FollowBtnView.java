/*
 * Styles a TextView as a follow toggle: showFollow and showFollowed each set the label, centred
 * gravity, background selector, text colour and a fixed 60×26 dp size, while setNormalStyle and
 * setSelectedStyle call them and then replace only the size.
 */
package com.cn21.android.news.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.utils.AppUtils;

public class FollowBtnView extends TextView {
    /**
     * In this class it is read only by the dpToPx calls; the two shorter constructors reach it
     * through this(...).
     */
    private Context context;
    public FollowBtnView(Context context) {
        this(context, null);
    }
    public FollowBtnView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FollowBtnView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * 未关注时的样式
     */
    public void showFollow() {
        setText("\u5173\u6ce8");
        setGravity(Gravity.CENTER);
        this.setBackgroundResource(R.drawable.follow_button_selector);
        this.setTextColor(Color.parseColor("#ffffff"));
        // The fixed 60×26 dp size is converted to pixels for the current screen density through
        // the stored context.
        this.setWidth(AppUtils.dpToPx(context,60.0f));
        this.setHeight(AppUtils.dpToPx(context,26.0f));
    }

    /**
     * 已关注时的样式
     */
    public void showFollowed() {
        setGravity(Gravity.CENTER);
        setText("\u5df2\u5173\u6ce8");
        this.setBackgroundResource(R.drawable.follow_has_button_selector);
        this.setTextColor(Color.parseColor("#9b9b9b"));
        this.setWidth(AppUtils.dpToPx(context,60.0f));
        this.setHeight(AppUtils.dpToPx(context,26.0f));


    }

    /** 选中(已关注)的样式, 宽高为 dp */
    public void setSelectedStyle(int widthDp, int heightDp) {
        // Must run first because showFollowed also applies the 60×26 dp default size; the next two
        // calls overwrite it, and the reverse order would leave the default.
        showFollowed();
        this.setWidth(AppUtils.dpToPx(context, widthDp));
        this.setHeight(AppUtils.dpToPx(context, heightDp));
    }

    /** 普通(未关注)的样式, 宽高为 dp */
    public void setNormalStyle(int widthDp, int heightDp) {
        // Same order as setSelectedStyle: the default size set by showFollow is replaced
        // afterwards.
        showFollow();
        this.setWidth(AppUtils.dpToPx(context, widthDp));
        this.setHeight(AppUtils.dpToPx(context, heightDp));
    }

}

/*
 * Base for the tabs in the top bar; each subclass decides how setActive(true/false) changes its
 * look.
 */
package com.cn21.android.news.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 顶部导航条上的一个选项卡，选中时高亮
 */
public abstract class NavTabView extends LinearLayout {

    public NavTabView(Context context) {
        super(context);
    }

    public NavTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract void setActive(boolean active);
}

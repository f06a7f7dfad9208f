/*
 * The item view is kept and its itemClickListener field is read on every click, so a listener
 * assigned after this object is created is still used.
 */
package com.cn21.android.news.view;

import android.view.View;

/**
 * 把首次关注页中一项的点击转给它的 PersonItemListener；未设置监听时忽略
 */
public class PersonClickListener implements View.OnClickListener {
    private final FirstFollowPersonView itemView;

    public PersonClickListener(FirstFollowPersonView itemView) {
        this.itemView = itemView;
    }

    @Override
    public void onClick(View v) {
        if (itemView.itemClickListener != null) {
            itemView.itemClickListener.onItemClick();
        }
    }
}

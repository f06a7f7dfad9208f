/*
 * Click handler that toggles expansion on the view given at construction, whichever view actually
 * received the click.
 */
package com.cn21.android.news.view.common;

import android.view.View;

/**
 * 点击推荐描述时切换展开/收起
 */
public class ExpandToggleListener implements View.OnClickListener {
    private final RecommendTextView textView;

    public ExpandToggleListener(RecommendTextView textView) {
        this.textView = textView;
    }

    @Override
    public void onClick(View v) {
        textView.toggleExpand();
    }
}

package com.cn21.android.news.activity;

import com.cn21.android.news.view.ToolBarListener;

/**
 * Toolbar back closes the page. The right text is hidden, so the right and title clicks do
 * nothing.
 */
class AuthEntranceActivity$2 implements ToolBarListener {
    final AuthEntranceActivity activity;

    AuthEntranceActivity$2(AuthEntranceActivity this$0) {
        this.activity = this$0;
    }

    @Override
    public void onToolBarBack() {
        this.activity.closePage();
    }

    @Override
    public void onRightClick() {
    }

    @Override
    public void onTitleClick() {
    }
}

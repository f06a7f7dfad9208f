package com.cn21.android.news.activity;

import com.cn21.android.news.view.ToolBarListener;

/**
 * Toolbar actions: the left button goes back, and the right and title clicks do nothing.
 */
class AuthIdentifyIdCardActivity$3 implements ToolBarListener {

    final AuthIdentifyIdCardActivity activity;

    AuthIdentifyIdCardActivity$3(AuthIdentifyIdCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLeftClick() {
        activity.goBack();
    }

    @Override
    public void onRightClick() {
    }

    @Override
    public void onTitleClick() {
    }
}

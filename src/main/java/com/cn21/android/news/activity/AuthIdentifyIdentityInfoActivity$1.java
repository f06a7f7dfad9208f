package com.cn21.android.news.activity;

import com.cn21.android.news.view.ToolBarListener;

/**
 * The back button goes back; the right and title areas have no action on this screen.
 */
class AuthIdentifyIdentityInfoActivity$1 implements ToolBarListener {

    final AuthIdentifyIdentityInfoActivity activity;

    AuthIdentifyIdentityInfoActivity$1(AuthIdentifyIdentityInfoActivity authidentifyinfoactivity) {
        activity = authidentifyinfoactivity;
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

package com.cn21.android.news.activity;

import android.view.View;

/**
 * Tapping the agreement link starts the identification flow.
 */
class AuthEntranceActivity$1 implements View.OnClickListener {
    final AuthEntranceActivity activity;

    AuthEntranceActivity$1(AuthEntranceActivity this$0) {
        this.activity = this$0;
    }

    @Override
    public void onClick(View v) {
        this.activity.goToIdentify();
    }
}

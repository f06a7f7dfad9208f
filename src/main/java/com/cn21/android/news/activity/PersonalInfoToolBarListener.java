/*
 * Connects the profile toolbar: the left button runs the same onBackAction as the back key, so the
 * fromTask result is set either way; right and title taps do nothing.
 */
package com.cn21.android.news.activity;

import com.cn21.android.news.view.ToolBarListener;

class PersonalInfoToolBarListener implements ToolBarListener {

    final PersonalInfoActivity activity;

    PersonalInfoToolBarListener(PersonalInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLeftClick() {
        activity.onBackAction();
    }

    @Override
    public void onRightClick() {

    }

    @Override
    public void onTitleClick() {

    }
}

/*
 * Lets the toolbar's left button close the income-detail screen through finishActivity; right and
 * title taps do nothing.
 */
package com.cn21.android.news.activity;

import com.cn21.android.news.view.ToolBarListener;

class ProfitDetailToolBarListener implements ToolBarListener {

    final ProfitDetailActivity activity;

    ProfitDetailToolBarListener(ProfitDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLeftClick() {
        activity.finishActivity();
    }

    @Override
    public void onRightClick() {

    }

    @Override
    public void onTitleClick() {

    }

}

/*
 * Sends each finished edit of the rejection reason field, as the whole Editable, to
 * RejectArticleReasonActivity.updateCounter. The two earlier TextWatcher callbacks are empty, so
 * only the final text of each change is seen.
 */
package com.cn21.android.news.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 驳回理由输入框的监听：内容改变后由页面更新字数和提交按钮。
 */
class ReasonTextWatcher implements TextWatcher {

    private final RejectArticleReasonActivity activity;

    ReasonTextWatcher(RejectArticleReasonActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        activity.updateCounter(s);
    }
}

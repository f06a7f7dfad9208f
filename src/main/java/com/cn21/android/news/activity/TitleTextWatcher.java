/*
 * After each change, passes only the title length to PublishTitleEditActivity.updateWordCount. For
 * example, a 5-character title gives 5. The two earlier callbacks are empty.
 */
package com.cn21.android.news.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 标题编辑页: 标题每改一次, 刷新剩余字数和确定按钮。
 */
class TitleTextWatcher implements TextWatcher {
    final PublishTitleEditActivity activity;

    TitleTextWatcher(PublishTitleEditActivity activity) {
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
        activity.updateWordCount(s.length());
    }
}

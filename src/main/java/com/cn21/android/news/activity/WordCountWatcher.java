/*
 * Sends every finished edit of the report description to the static
 * ArticleReportActivity.handleInputChanged, passing the activity along with the text. The two
 * earlier callbacks are empty.
 */
package com.cn21.android.news.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 举报说明输入框改动后更新剩余字数与提交按钮。
 */
class WordCountWatcher implements TextWatcher {

	private final ArticleReportActivity activity;

	WordCountWatcher(ArticleReportActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable editable) {
		ArticleReportActivity.handleInputChanged(activity, editable);
	}
}

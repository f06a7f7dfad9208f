/*
 * Enables CommentActivity's send button only when the input holds some non-whitespace text.
 */
package com.cn21.android.news.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 评论输入框有非空白文字时才能点发送。
 */
class CommentTextWatcher2 implements TextWatcher {

	private final CommentActivity activity;

	CommentTextWatcher2(CommentActivity activity) {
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
		// Checked after every edit, so clearing the box disables sending again.
		activity.sendButton.setEnabled(editable.toString().trim().length() > 0);
	}
}

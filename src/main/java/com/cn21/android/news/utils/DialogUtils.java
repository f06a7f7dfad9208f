/*
 * Builds a confirm dialog from the dialog_confirm layout, with both buttons wired to one caller
 * listener.
 */
package com.cn21.android.news.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.cn21.android.news.R;

/**
 * 通用对话框。
 */
public class DialogUtils {

	/**
	 * 确认对话框：取消（R.id.cancel_btn）与确定（R.id.commit_btn）两个按钮都交给 listener，由它按 id 区分并关闭对话框。
	 */
	public static Dialog createConfirmDialog(Context context, View.OnClickListener listener) {
		Dialog dialog = new Dialog(context);
		dialog.setContentView(R.layout.dialog_confirm);
		dialog.findViewById(R.id.cancel_btn).setOnClickListener(listener);
		dialog.findViewById(R.id.commit_btn).setOnClickListener(listener);
		// Returned without show; the caller must show it, and the listener must dismiss it since
		// nothing here does.
		return dialog;
	}
}

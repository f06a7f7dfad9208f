/*
 * Forwards a tap on a report-reason item to ArticleReportActivity.
 */
package com.cn21.android.news.activity;

import android.widget.ImageView;

import com.cn21.android.news.view.ReportOptionItem;

/**
 * 点击举报原因：选中或取消这一项。
 */
class OptionClickListener implements ReportOptionItem.OnOptionClickListener {

	private final ArticleReportActivity activity;

	OptionClickListener(ArticleReportActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onOptionClick(int position, ImageView icon) {
		// Only the position is passed on; toggleOption owns the selection state, and the icon
		// argument is not used here.
		activity.toggleOption(position);
	}
}

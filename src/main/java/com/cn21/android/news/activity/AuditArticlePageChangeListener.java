/*
 * Refreshes the audit page's author, title bar and related details for the position of each newly
 * selected page.
 */
package com.cn21.android.news.activity;

import android.support.v4.view.ViewPager;

/**
 * 翻到另一篇待审核文章时，更新页面上这篇文章的作者、标题栏等信息。
 */
class AuditArticlePageChangeListener extends ViewPager.SimpleOnPageChangeListener {

	private final AuditArticleDetailActivity activity;

	AuditArticlePageChangeListener(AuditArticleDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageSelected(int position) {
		activity.updateArticleView(position);
	}
}

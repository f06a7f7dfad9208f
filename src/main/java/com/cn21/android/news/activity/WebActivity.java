/*
 * Rewrites old-style extras into the keys the parent page uses, and leaves all other behaviour to
 * the parent.
 */
package com.cn21.android.news.activity;

import android.content.Intent;
import android.os.Bundle;

/**
 * 旧版入口的网页页面：以 "webTitle"、"outUrl" 传标题和地址，由 ui.main.WebActivity 显示。
 */
public class WebActivity extends com.cn21.android.news.ui.main.WebActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		// Callers that already pass key_browser_url are left untouched. The intent is changed
		// before super.onCreate runs.
		if (intent != null && !intent.hasExtra("key_browser_url")) {
			intent.putExtra("key_browser_title", intent.getStringExtra("webTitle"));
			intent.putExtra("key_browser_url", intent.getStringExtra("outUrl"));
		}
		super.onCreate(savedInstanceState);
	}
}

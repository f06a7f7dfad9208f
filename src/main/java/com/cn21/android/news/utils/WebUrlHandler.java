/*
 * Hands a web-page link to Android as an ACTION_VIEW intent started from the held activity, and
 * reports false when no app accepts it.
 */
package com.cn21.android.news.utils;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.cn21.android.news.base.PayBaseActivity;

/**
 * 网页里既不是 http 也不是应用内（kanjian）的链接，如 tel:、mailto:、其他应用的协议，交给系统中能打开它的应用。
 */
public class WebUrlHandler {

	private final PayBaseActivity activity;

	public WebUrlHandler(PayBaseActivity activity) {
		this.activity = activity;
	}

	/** 有应用打开了这个链接时为 true */
	public boolean handle(WebView view, String url) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			// NEW_TASK lets the other app open in its own task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			Logger.info("WebUrlHandler", "no app for " + url);
			return false;
		}
	}
}

/*
 * Handles ad clicks and closes for StartActivity. In both cases it removes pending message 101
 * from the activity's handler before leaving for the ad page or moving on, so the queued message
 * cannot also fire.
 */
package com.cn21.android.news.activity;

import android.content.Intent;
import android.text.TextUtils;

import com.cn21.android.news.ui.main.WebActivity;
import com.corp21cn.ads.listener.AdViewListener;

/**
 * 启动页广告的回调：点击带地址的广告时停下启动计时并打开广告页，广告页关闭时以结果码 102 回到启动页；
 * 关闭广告时直接进入下一页。
 */
class StartAdScreenListener extends AdViewListener {

	/** 打开广告页的请求码 */
	static final int REQUEST_AD_PAGE = 111;

	private final StartActivity activity;

	StartAdScreenListener(StartActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClickAd(int mode, String url) {
		super.onClickAd(mode, url);
		// Only mode 1 with a non-empty url opens the ad page. Any other click gets the superclass
		// handling alone.
		if (1 == mode && !TextUtils.isEmpty(url)) {
			activity.handler.removeMessages(101);
			Intent intent = new Intent(activity, WebActivity.class);
			intent.putExtra("key_browser_title", "广告");
			intent.putExtra("key_browser_url", url);
			activity.startActivityForResult(intent, REQUEST_AD_PAGE);
		}
	}

	@Override
	public void onCloseAd() {
		super.onCloseAd();
		activity.handler.removeMessages(101);
		activity.launchNextPage();
	}
}

package com.cn21.android.news.service;

import android.content.Intent;

import com.cn21.android.news.client.NewsAppClient;
import com.cn21.android.news.client.listener.ClientGetSplashImageListener;
import com.cn21.android.news.utils.Log;
import com.google.gson.JsonObject;

/**
 * 下载启动画面: asks the server for the splash images once per start, then stops itself.
 */
public class DownloadSplashService extends NewsServiceBase {

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		if (NewsAppClient.getInstance().GetSplashImgs(new ClientGetSplashImageListener() {
			@Override
			public void onGetSlpashImageResponse(JsonObject object, NewsAppClient.Client_Error error) {
				Log.d("DownloadSplashService", "get splash images result:" + error);
				stopSelf(startId);
			}
		}) == null) {
			stopSelf(startId);
		}
		return START_NOT_STICKY;
	}
}

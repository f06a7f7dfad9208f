/*
 * Started once per request: it asks NewsAppClient for the splash list and queues one image
 * download task per entry. The service stops when the request cannot be issued, when the list is
 * missing or empty, or when every download has reported finished. Downloads are counted down by a
 * shared counter in the listener.
 */
package com.cn21.android.news.service;

import android.content.Intent;

import com.cn21.android.news.base.task.ClientTaskBase;
import com.cn21.android.news.base.task.ClientTaskFactory;
import com.cn21.android.news.base.task.ClientTaskManager;
import com.cn21.android.news.client.ClientUtil;
import com.cn21.android.news.client.NewsAppClient;
import com.cn21.android.news.client.listener.ClientDownloadImageListener;
import com.cn21.android.news.client.listener.ClientGetSplashImageListener;
import com.cn21.android.news.helper.DownloadFiles;
import com.cn21.android.news.utils.Log;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;

/**
 * 下载启动画面: asks the server for the splash images once per start, saves each image (by the
 * file name of its URL) into ClientUtil.getSplashCacheImageDir, then stops itself.
 */
public class DownloadSplashService extends NewsServiceBase {

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		// A null return means the request was never issued, so the service stops immediately.
		if (NewsAppClient.getInstance().GetSplashImgs(new ClientGetSplashImageListener() {
			@Override
			public void onGetSlpashImageResponse(JsonObject object, NewsAppClient.Client_Error error) {
				Log.d("DownloadSplashService", "get splash images result:" + error);
				// Handles both a failed call with a null object and a response without a "list"
				// array.
				JsonArray list = object != null && object.has("list") ? object.getAsJsonArray("list") : null;
				if (list == null || list.size() == 0) {
					// stopSelf(startId) stops the service only if no newer start has arrived
					// since.
					stopSelf(startId);
					return;
				}
				downloadImages(list, startId);
			}
		}) == null) {
			stopSelf(startId);
		}
		// START_NOT_STICKY keeps the system from restarting the service after it is killed.
		return START_NOT_STICKY;
	}

	/** Downloads every imgUrl of the list; the service stops once the last one has finished. */
	private void downloadImages(JsonArray list, final int startId) {
		// An array so the anonymous listener can change the count; it starts at the number of
		// images.
		final int[] left = {list.size()};
		ClientDownloadImageListener listener = new ClientDownloadImageListener() {
			@Override
			public void onProgressChange(NewsAppClient.Params inParams, int downloadProgress) {
			}

			@Override
			public void onDownloadFinish(NewsAppClient.Params inParams, boolean result) {
				// Locking makes each decrement and zero check atomic, so exactly one finish
				// triggers the stop.
				synchronized (left) {
					// With 3 images, the count goes 2, 1, 0 and the service stops after the third
					// finish, whether each download succeeded or failed.
					if (--left[0] == 0) {
						stopSelf(startId);
					}
				}
			}
		};
		File dir = ClientUtil.getSplashCacheImageDir(this);
		for (JsonElement item : list) {
			// Each entry must be an object with a string "imgUrl"; otherwise Gson throws here.
			String url = item.getAsJsonObject().get("imgUrl").getAsString();
			DownloadFiles.DownloadObject object = new DownloadFiles.DownloadObject();
			object.fileDownUrl = url;
			object.bAbsolute = true;
			object.savePath = new File(dir, url.substring(url.lastIndexOf("/") + 1)).getAbsolutePath();
			NewsAppClient.Params params = new NewsAppClient.Params();
			params.put("downloadObject", object);
			ClientTaskManager.getInstance().execute(ClientTaskFactory.getClientTask(
					ClientTaskBase.ClientTaskId.NEWS_CLIENT_TASK_DOWNLOAD_IMAGE, params, listener));
		}
	}
}

/*
 * Download callback that reports integer progress per request Params and, on completion, a
 * Client_Error together with the originating Params.
 */
package com.cn21.android.news.client.listener;

import com.cn21.android.news.client.NewsAppClient;

public interface ClientDownloadListener {

	public void onProgressChange(NewsAppClient.Params inParams, int downloadProgress);

	public void onProgressFinish(NewsAppClient.Client_Error error, NewsAppClient.Params inParams);
}

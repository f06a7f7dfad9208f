/*
 * Image download callback keyed by the request's NewsAppClient.Params, giving integer progress
 * updates and a final boolean result.
 */
package com.cn21.android.news.client.listener;

import com.cn21.android.news.client.NewsAppClient;

/**
 * 下载图片接口
 *
 */
public interface ClientDownloadImageListener {

    void onProgressChange(NewsAppClient.Params inParams, int downloadProgress);
    void onDownloadFinish(NewsAppClient.Params inParams, boolean result);
    
}
